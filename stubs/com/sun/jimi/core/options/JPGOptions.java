/*
 * Stand-in for the Jimi image library's JPEG options: the quality, 0 to 100.
 */
package com.sun.jimi.core.options;

public class JPGOptions {

    private int quality = 75;

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public int getQuality() {
        return quality;
    }
}
