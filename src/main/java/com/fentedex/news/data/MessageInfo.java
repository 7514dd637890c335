package com.fentedex.news.data;

import java.util.List;

/**
 * Who sent a message, when, its text (ctt), the reply text and the images it shows.
 */
public class MessageInfo {
    public String name;
    public String avatar;
    public long displayTime;
    public String ctt;
    public String reply;
    public List<String> url;
}
