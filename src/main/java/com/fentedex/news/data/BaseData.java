/*
 * A common base for list items that adds an id accessor; it returns an empty string unless a
 * subclass overrides it.
 */
package com.fentedex.news.data;

import com.fentedex.news.adapter.TypedItem;

public abstract class BaseData implements TypedItem {
    /**
     * 获取新闻id
     *
     * @return 如子类未设定ID参数 返回""
     */
    public String getId() {
        return "";
    }
}
