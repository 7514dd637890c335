/*
 * Stateless RxJava filter, shared through INSTANCE, that keeps only articles whose title and id
 * are both non-empty.
 */
package com.fentedex.news.adapter;

import android.text.TextUtils;

import com.fentedex.news.data.ListArticle;

final class ArticleValidator implements io.reactivex.functions.Predicate {
    static final io.reactivex.functions.Predicate INSTANCE = new ArticleValidator();

    private ArticleValidator() {
    }

    @Override
    public final boolean test(Object article) {
        article = (ListArticle)article;
        boolean valid;
        // TextUtils.isEmpty counts null as empty, so an article missing either field is dropped.
        boolean empty1 = TextUtils.isEmpty(((ListArticle) article).title);
        boolean empty2 = TextUtils.isEmpty(((ListArticle) article).id);
        if(empty1 || empty2) {
             valid = false;
        } else {
            valid = true;
        }
        return valid;
    }
}
