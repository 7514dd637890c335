package com.fentedex.news.widget.emojicon.data;

/**
 * One emoji as the text it puts into an edit field.
 */
public final class Emoji {

    public final String value;

    private Emoji(String value) {
        this.value = value;
    }

    /**
     * A code point above U+FFFF becomes its two-char surrogate pair.
     */
    public static Emoji fromCodePoint(int codePoint) {
        return new Emoji(new String(Character.toChars(codePoint)));
    }

    public static Emoji fromChar(char ch) {
        return new Emoji(Character.toString(ch));
    }
}
