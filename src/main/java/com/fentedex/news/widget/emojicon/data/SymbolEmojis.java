/*
 * Holds one shared array of sixteen symbol emojis, each built once when the class loads.
 */
package com.fentedex.news.widget.emojicon.data;

/**
 * Fixed emoji set of symbols (hearts, marks, stars).
 */
public final class SymbolEmojis {
    /**
     * Characters inside the basic plane are built with fromChar as a single char, and code points
     * above U+FFFF with fromCodePoint as a two-char pair.
     */
    public static final Emoji[] emojis = {
            Emoji.fromChar('\u2764'),
            Emoji.fromCodePoint(0x1F494),
            Emoji.fromCodePoint(0x1F495),
            Emoji.fromCodePoint(0x1F496),
            Emoji.fromCodePoint(0x1F4AF),
            Emoji.fromChar('\u2705'),
            Emoji.fromChar('\u274C'),
            Emoji.fromChar('\u2753'),
            Emoji.fromChar('\u2757'),
            Emoji.fromChar('\u2B50'),
            Emoji.fromCodePoint(0x1F525),
            Emoji.fromCodePoint(0x1F4A5),
            Emoji.fromCodePoint(0x1F44D),
            Emoji.fromCodePoint(0x1F44E),
            Emoji.fromCodePoint(0x1F197),
            Emoji.fromCodePoint(0x1F195),
    };
}
