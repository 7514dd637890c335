/*
 * Pairs an int type tag with a payload whose class depends on that tag.
 */
package com.fentedex.news.saved;

public final class ListItem<T> {
    public int type;
    public T data;
}
