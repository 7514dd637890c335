package com.fentedex.news.data;

/**
 * Newest app version offered by the server: version name, update type, apk url and its md5.
 */
public class VersionData {
    public String version;
    public int updateType;
    public String url;
    public String md5;
    public String description;
}
