/*
 * Lets an item report an integer type code through getType.
 */
package com.fentedex.news.adapter;

public interface TypedItem {
    int getType();
}
