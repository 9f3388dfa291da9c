/*
 * Stand-in for the phone platform's com.nokia.mid.ui.DirectUtils (not in any package registry):
 * wraps a Graphics in a DirectGraphics. MIDP draws opaque, so setARGBColor sets the RGB part of
 * the colour on the wrapped Graphics and drops the alpha.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            @Override
            public void setARGBColor(int argb) {
                g.setColor(argb & 0xffffff);
            }
        };
    }
}
