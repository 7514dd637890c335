/*
 * A plain name-and-logo holder; ListVideo parcels these two fields by hand.
 */
package com.fentedex.news.data;

public class PublisherData {
    public String name;
    public String logo;//发布者的头像
}
