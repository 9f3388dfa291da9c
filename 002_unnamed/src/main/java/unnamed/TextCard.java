/*
 * List card for a navigation view that draws a bold title, a one-line label and an icon, and
 * scrolls the label sideways while selected if it is too wide. The constructor fixes all layout
 * boxes from the screen width and text direction and truncates the label for the unselected state.
 * animateScroll advances the scroll position and traverseOut resets it; paint shows the truncated
 * or the scrolled full label depending on selection. The first NONE traversal while the card is
 * not activated starts an UpdateThread on it.
 */
package unnamed;

import com.nokia.mid.appl.isuite.AppController;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextCard extends NavItem {

  private int preferredHeight;
  private String text;
  private String label;
  private String visibleText;
  private Image icon;
  private Font titleFont;
  private Font textFont;
  private int index = -1;
  /**
   * Pixels by which the label overflows its text box; 0 when it fits.
   */
  private int scrollLimit;
  private int scrollOffset;
  /**
   * Time until which scrolling pauses; 0 means no pause is running.
   */
  private long scrollTime;
  private boolean activated;
  /**
   * Each bounds array holds x, y, width and height.
   */
  private int[] titleBounds = { 0, 0, 0, 0 };
  protected int[] textBounds = { 0, 0, 0, 0 };
  private int[] iconBounds = { 0, 0, 0, 0 };

  public TextCard(final String text, final String label, final Image icon,
      final int index) {
    this.text = text;
    this.label = label;
    this.icon = icon;

    this.titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    this.textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    AppController.getInstance();
    final int[] screenSize;
    // A 240-pixel-wide screen gets the compact 50-pixel layout; every other width gets the
    // 64-pixel layout, which has no right-to-left variant.
    if ((screenSize = AppController.getSettings().getScreenSize())[0] == 240) {
      this.preferredHeight = 50;
      this.titleBounds = new int[] { 4, 2,
          getPreferredWidth() - 62, this.titleFont.getHeight() };
      this.textBounds = new int[] { 4, 27,
          getPreferredWidth() - 62, this.textFont.getHeight() };
      AppController.getInstance();
      if (AppController.getSettings().isRightToLeft()) {
        // Right-to-left moves the label box to x 30 and the icon to the preferred width minus 46;
        // the title box stays as in left-to-right.
        this.iconBounds = new int[] { getPreferredWidth() - 46, 25, 44,
            44 };
        this.titleBounds = new int[] { 4, 2,
            getPreferredWidth() - 62, this.titleFont.getHeight() };
        this.textBounds = new int[] { 30, 27,
            getPreferredWidth() - 62, this.textFont.getHeight() };
      }
      else {
        this.iconBounds = new int[] { getPreferredWidth() - 60, 25, 44,
            44 };
      }
    }
    else {
      this.preferredHeight = 64;
      this.titleBounds = new int[] { 6, 4,
          getPreferredWidth() - 72, this.titleFont.getHeight() };
      this.textBounds = new int[] { 6, 37,
          getPreferredWidth() - 72, this.textFont.getHeight() };
      this.iconBounds = new int[] { getPreferredWidth() - 60, 32, 62,
          62 };
    }
    final int width;
    // For example, a 200-pixel label in a 178-pixel box is shown truncated with an ellipsis when
    // unselected and gets scrollLimit 22.
    if ((width = this.textFont.stringWidth(label)) > this.textBounds[2]) {
      this.visibleText = ClientId.truncateWithEllipsis(label,
          this.textFont, this.textBounds[2], true, false);
      this.scrollLimit = width - this.textBounds[2];
    }
    else {
      this.visibleText = label;
    }
    this.index = index;
  }

  public final void clear() {
    // After clear, paint draws only what the base class draws, since icon, text and label are
    // null.
    this.activated = false;
    this.text = null;
    this.label = null;
    this.visibleText = null;
    this.icon = null;
    this.titleFont = null;
    this.textFont = null;
    this.titleBounds = null;
    this.textBounds = null;
    this.iconBounds = null;
  }

  public final void paint(final Graphics graphics, final int w,
      final int h) {
    super.paint(graphics, w, h);
    if (this.icon != null) {
      final Image image = this.icon;
      final int x = this.iconBounds[0];
      final int y = this.iconBounds[1];
      final int[] size = { this.iconBounds[2], this.iconBounds[3] };
      AppController.getInstance();
      if (AppController.getSettings().isRightToLeft()) {
        // mirrored layout: positions are measured from the right edge
        if (image != null) {
          graphics.drawImage(image, getPreferredWidth() - x, y,
              10);
        }
        else if (size != null && size.length == 2) {
          // Placeholder box centred vertically on y: a white fill with a black one-pixel outline.
          final int top = y - size[1] / 2;
          graphics.setColor(16777215);
          graphics.fillRect(getPreferredWidth() - size[0] - x,
              top, size[0], size[1]);
          graphics.setColor(0);
          graphics.drawRect(getPreferredWidth() - size[0] - x,
              top, size[0] - 1, size[1] - 1);
        }
      }
      else if (image != null) {
        graphics.drawImage(image, x, y, 6);
      }
      else if (size != null && size.length == 2) {
        final int top = y - size[1] / 2;
        graphics.setColor(16777215);
        graphics.fillRect(x, top, size[0], size[1]);
        graphics.setColor(0);
        graphics.drawRect(x, top, size[0] - 1, size[1] - 1);
      }
    }
    if (this.text != null) {
      graphics.setFont(this.titleFont);
      drawLabel(graphics, this.text, this.titleBounds[0],
          this.titleBounds[1], this.titleBounds[2],
          this.titleBounds[3], 20);
    }
    if (this.label != null) {
      graphics.setFont(this.textFont);
      // Unselected cards show the truncated text; a selected card draws the full label shifted by
      // scrollOffset.
      if (!isSelected()) {
        drawLabel(graphics, this.visibleText, this.textBounds[0],
            this.textBounds[1], this.textBounds[2],
            this.textBounds[3], 20);
        return;
      }
      drawLabel(graphics, this.label, this.textBounds[0],
          this.textBounds[1], this.textBounds[2], this.textBounds[3],
          20, this.scrollOffset);
    }
  }

  public final int getPreferredHeight() {
    return this.preferredHeight;
  }

  public final String getText() {
    return this.text;
  }

  public final int getIndex() {
    return this.index;
  }

  public final boolean animateScroll() {
    // Returns false when the label was not truncated or the card is not selected, so no further
    // frames are needed.
    if (this.label != null && this.label.equals(this.visibleText)) {
      return false;
    }
    if (!isSelected()) {
      return false;
    }
    // A one-second pause starts at each end of the scroll range.
    if (this.scrollTime == 0
        && (this.scrollOffset == 0 || this.scrollOffset == this.scrollLimit)) {
      this.scrollTime = System.currentTimeMillis() + 1000L;
    }
    if (this.scrollTime > System.currentTimeMillis()) {
      return true;
    }
    this.scrollTime = 0L;
    // Moves 3 pixels per call and clamps at the limit; from the limit it jumps back to 0. With
    // scrollLimit 22 the sequence is 0, pause, 3, 6, up to 21, then 22, pause, 0, pause.
    if (this.scrollOffset < this.scrollLimit) {
      this.scrollOffset += 3;
      if (this.scrollOffset > this.scrollLimit) {
        this.scrollOffset = this.scrollLimit;
      }
    }
    else {
      this.scrollOffset = 0;
    }
    return true;
  }

  protected final void traverseOut() {
    super.traverseOut();
    this.activated = false;
    // Resets scrolling so the next selection starts at the left with a fresh pause.
    this.scrollOffset = 0;
    this.scrollTime = 0L;
    repaint();
  }

  protected final boolean traverse(final int dir, final int vW,
      final int vH, final int[] vis) {
    // A NONE traversal on an already selected card is consumed without asking the base class.
    if (isSelected() && dir == NONE) {
      return true;
    }
    final boolean handled = super.traverse(dir, vW, vH, vis);
    // traverseOut and clear reset activated, so re-entering the card can start another
    // UpdateThread.
    if (!this.activated && dir == NONE) {
      new UpdateThread(this).start();
    }
    return handled;
  }

  // Always marks the card as activated, whatever value is passed.
  static boolean setActivated(final TextCard textCard,
      final boolean activated) {
    textCard.activated = true;
    return true;
  }

  /**
   * Give other classes in the package read access to activated and to an area repaint.
   */
  static boolean isActivated(final TextCard textCard) {
    return textCard.activated;
  }

  static void repaintArea(final TextCard textCard, final int x,
      final int y, final int width, final int height) {
    textCard.repaint(x, y, width, height);
  }
}
