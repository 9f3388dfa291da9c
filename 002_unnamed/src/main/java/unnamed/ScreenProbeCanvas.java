/*
 * Canvas that paints nothing; Settings creates one to measure the full-screen size.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class ScreenProbeCanvas extends Canvas {

	ScreenProbeCanvas(Settings settings) {
	}

	protected final void paint(Graphics graphics) {
	}
}
