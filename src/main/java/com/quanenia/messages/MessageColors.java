package com.quanenia.messages;

import android.graphics.Color;

/**
 * The avatar colours of the message list and the message detail: a message's list position picks
 * its colour, so a message keeps the same colour on both screens. Each colour is dark enough for
 * the white initial drawn on it.
 */
public final class MessageColors {

    public static final MessageColors PALETTE = new MessageColors(new int[]{
            Color.parseColor("#1565C0"), Color.parseColor("#2E7D32"), Color.parseColor("#AD1457"),
            Color.parseColor("#EF6C00"), Color.parseColor("#6A1B9A"), Color.parseColor("#00838F"),
            Color.parseColor("#C62828"), Color.parseColor("#4E342E")});

    private final int[] colors;

    private MessageColors(int[] colors) {
        this.colors = colors;
    }

    /** The colour for a list position; positions past the palette's end start it over. */
    public int pickColor(int position) {
        return colors[Math.abs(position) % colors.length];
    }
}
