/*
 * Serializable value holder pairing a color string with a name, with both fields replaceable
 * through setters and no validation.
 */
package com.quanenia.robomateplus.common;

import java.io.Serializable;

/**
 * Color with a name
 */

public class ColorName implements Serializable {
    private String color;
    private String name;

    public ColorName(String color, String name) {
        this.color = color;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getColor() {
        return color;
    }

    public void setName(String name) {
        this.name = name;
    }
}
