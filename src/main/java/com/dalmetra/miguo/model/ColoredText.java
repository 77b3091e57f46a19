package com.dalmetra.miguo.model;

import java.io.Serializable;

/**
 * A tag text of a task row. Highlighted tags are drawn in colour; setColor sets the colour (for
 * example grey on finished tasks).
 */
public class ColoredText implements Serializable {

    private String text;
    private boolean highlight;
    private int color;

    public ColoredText(String text) {
        this.text = text;
    }

    public ColoredText(String text, boolean highlight) {
        this.text = text;
        this.highlight = highlight;
    }

    public String getText() {
        return text;
    }

    public boolean isHighlight() {
        return highlight;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
