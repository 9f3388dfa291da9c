/*
 * Stand-in for the phone platform's com.nokia.mid.ui.DirectGraphics (not in any package
 * registry): extra drawing calls on a Graphics, obtained from DirectUtils.
 */
package com.nokia.mid.ui;

public interface DirectGraphics {

    /** Sets the colour, given as 0xAARRGGBB, for the following drawing. */
    void setARGBColor(int argb);
}
