/*
 * Focusable form item that paints a translucent highlight while selected and draws labels that
 * mirror under right-to-left settings. Every size query resolves to getPreferredWidth or
 * getPreferredHeight. The preferred width is the width of an empty Form, cached after it is first
 * measured. UP and DOWN traversal move focus through the Display to the nearest other NavItem in
 * the current Form, wrapping at either end.
 */
package unnamed;

import com.nokia.mid.appl.isuite.AppController;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;

public class NavItem extends CustomItem {
	private boolean selected;
	private int cachedWidth = 0;

	public NavItem() {
		super(null);
	}

	protected int getMinContentHeight() {
		return getPreferredHeight();
	}

	protected int getMinContentWidth() {
		return getPreferredWidth();
	}

	protected int getPrefContentHeight(int w) {
		return getPreferredHeight();
	}

	protected int getPrefContentWidth(int h) {
		return getPreferredWidth();
	}

	protected void paint(Graphics g, int w, int h) {
		if (selected) {
			DirectGraphics dg = DirectUtils.getDirectGraphics(g);
			// getColor returns 0x00RRGGBB, so subtracting 1610612736 (0x60000000) sets the alpha
			// byte to 0xA0, about 63% opaque, and leaves the RGB as it is.
			dg
					.setARGBColor(AppController.getInstance().getDisplay()
							.getColor(Display.COLOR_HIGHLIGHTED_BORDER)
							- 1610612736);
			// w - 3 leaves a 3-pixel strip at the right unpainted.
			g.fillRoundRect(0, 0, w - 3, h, 5, 5);
		}

	}

	protected final void drawLabel(Graphics g, String string, int x, int y,
			int w, int h, int anchor) {
		// Whatever anchor is passed, this draws with 20 (TOP | LEFT) and offset 0.
		drawLabel(g, string, x, y, w, h, 20, 0);
	}

	protected final void drawLabel(Graphics g, String string, int x, int y,
			int w, int h, int anchor, int o) {
		if (this.selected) {
			g.setColor(AppController.getInstance().getDisplay().getColor(Display.COLOR_HIGHLIGHTED_FOREGROUND));
		} else {
			g.setColor(AppController.getInstance().getDisplay().getColor(Display.COLOR_FOREGROUND));
		}

		// mirrored layout: clip from the right edge and swap LEFT/RIGHT anchors
		if (AppController.getInstance().getSettings().isRightToLeft()) {
			// Example: preferred width 240, x 10 and w 100 give a clip starting at x 130, the same
			// band measured from the right.
			g.setClip(this.getPreferredWidth() - w - x, y, w, h);
			if ((anchor & Graphics.LEFT) == Graphics.LEFT) {
				// With LEFT 4 and RIGHT 8, TOP | LEFT (20) becomes TOP | RIGHT (24).
				anchor = anchor - Graphics.LEFT + Graphics.RIGHT;
			} else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
				anchor = anchor - Graphics.RIGHT + Graphics.LEFT;
			}
			// The offset o moves the text the opposite way from the left-to-right branch, which
			// draws at x - o.
			g.drawString(string, this.getPreferredWidth() - x - 20 + o, y,
					anchor);
		} else {
			g.setClip(x, y, w, h);
			g.drawString(string, x - o, y, anchor);
		}
	}

	protected boolean traverse(int dir, int vW, int vH, int vis[]) {
		if (dir == NONE) {
			// NONE arrives when focus enters the item; a BannerForm is also told which item is
			// current.
			this.selected = true;
			Displayable disp = AppController.getInstance()
					.getCurrentDisplayable();
			if (disp instanceof BannerForm) {
				((BannerForm) disp).setCurrentItem(this);
			}
		} else {
			Displayable disp = AppController.getInstance()
					.getCurrentDisplayable();
			if (disp instanceof Form) {
				Form f = (Form) disp;
				int size = f.size();
				// If this item is not found, pos stays 0.
				int pos = 0;
				for (int i = 0; i < size; i++) {
					if (f.get(i).equals(this)) {
						pos = i;
						break;
					}
				}

				// Example: NavItems at 1 and 3 in a five-item form; DOWN from 3 finds none below
				// and wraps to 1. With a single NavItem, focus stays on it.
				if (dir == Canvas.DOWN) {
					boolean moved = false;
					if (pos < size - 1) {
						for (int i = pos + 1; i < size; i++) {
							if (f.get(i) instanceof NavItem) {
								AppController.getInstance().getDisplay()
										.setCurrentItem(f.get(i));
								moved = true;
								break;
							}
						}
					}
					if (!moved) {
						for (int i = 0; i < size; i++) {
							if (f.get(i) instanceof NavItem) {
								AppController.getInstance().getDisplay()
										.setCurrentItem(f.get(i));
								break;
							}
						}
					}
				}
				if (dir == Canvas.UP) {
					boolean moved = false;
					if (pos > 0) {
						for (int i = pos - 1; i >= 0; i--) {
							if (f.get(i) instanceof NavItem) {
								AppController.getInstance().getDisplay()
										.setCurrentItem(f.get(i));
								moved = true;
								break;
							}
						}
					}
					if (!moved) {
						for (int i = size - 1; i >= 0; i--) {
							if (f.get(i) instanceof NavItem) {
								AppController.getInstance().getDisplay()
										.setCurrentItem(f.get(i));
								break;
							}
						}
					}
				}
			}
		}
		// Returning true reports the traversal as handled inside the item, so focus changes only
		// through the setCurrentItem calls above.
		return true;
	}

	protected void traverseOut() {
		this.selected = false;
		super.traverseOut();
	}

	public int getPreferredWidth() {
		if (this.cachedWidth == 0) {
			// If the Form reports a width of 0, the measurement repeats on every call.
			Form f = new Form(null);
			this.cachedWidth = f.getWidth();
		}
		return this.cachedWidth;
	}

	public final boolean isSelected() {
		return this.selected;
	}

}
