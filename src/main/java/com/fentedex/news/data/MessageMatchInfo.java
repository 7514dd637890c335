package com.fentedex.news.data;

/**
 * Path of the post a message belongs to; the app reads none of its fields.
 */
public class MessageMatchInfo {
}
