/*
 * Holds one fixed category of emoji as a shared static array of 34 entries, built once when the
 * class is loaded. Most entries come from Emoji.fromCodePoint with a value above U+FFFF. The two
 * entries that fit in a single Java char use Emoji.fromChar.
 */
package com.fentedex.news.widget.emojicon.data;

public final class EmojiconActivities{
    /**
     * The reference is final but the elements are not, so any caller that writes to an index
     * changes what every other reader sees. Entries keep the order written here.
     */
    public static final Emoji[] emojis = {
            Emoji.fromCodePoint(0x1F393),
            Emoji.fromCodePoint(0x1F47B),
            Emoji.fromCodePoint(0x1F385),
            Emoji.fromCodePoint(0x1F381),
            Emoji.fromCodePoint(0x1F389),
            Emoji.fromCodePoint(0x1F4F1),
            Emoji.fromCodePoint(0x1F4A3),
            Emoji.fromCodePoint(0x1F4B0),
            Emoji.fromCodePoint(0x1F4B5),
            Emoji.fromCodePoint(0x1F0CF),
            Emoji.fromCodePoint(0x1F3B2),
            Emoji.fromCodePoint(0x1F3C0),
            Emoji.fromChar('\u26bd'),
            Emoji.fromChar('\u26be'),
            Emoji.fromCodePoint(0x1F3BE),
            Emoji.fromCodePoint(0x1F3B1),
            Emoji.fromCodePoint(0x1F3C9),
            Emoji.fromCodePoint(0x1F3C1),
            Emoji.fromCodePoint(0x1F3C7),
            Emoji.fromCodePoint(0x1F3C6),
            Emoji.fromCodePoint(0x1F3C2),
            Emoji.fromCodePoint(0x1F3CA),
            Emoji.fromCodePoint(0x1F3C4),
            Emoji.fromCodePoint(0x1F37C),
            Emoji.fromCodePoint(0x1F37B),
            Emoji.fromCodePoint(0x1F377),
            Emoji.fromCodePoint(0x1F355),
            Emoji.fromCodePoint(0x1F354),
            Emoji.fromCodePoint(0x1F356),
            Emoji.fromCodePoint(0x1F366),
            Emoji.fromCodePoint(0x1F382),
            Emoji.fromCodePoint(0x1F34A),
            Emoji.fromCodePoint(0x1F349),
            Emoji.fromCodePoint(0x1F34C),
    };
}
