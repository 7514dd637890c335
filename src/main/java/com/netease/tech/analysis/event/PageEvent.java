/*
 * Plain holder of a page name with start and end times in public fields, printed by toString as
 * "name (start,end)".
 */
package com.netease.tech.analysis.event;

//页面事件
public class PageEvent {
    public String pageName;         //页面名称
    public long startTime;          //页面开始时间
    public long endTime;            //页面结束时间

    @Override
    public String toString() {
        String info = "PageEvent:{";
        info += pageName + " (" + startTime + "," + endTime + ") ";
        info += "}\r\n";
        return info;
    }
}
