/*
 * Banner item that paints one bold line of text over the NavItem background, with padding chosen
 * once from the screen width.
 */
package unnamed;

import com.nokia.mid.appl.isuite.AppController;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextBannerItem extends NavItem
{
    private int preferredHeight;
    private String text;
    private Font font;
    private int[] textBounds = { 0, 0, 0, 0 };

    public TextBannerItem(String title)
    {
        this.text = title;
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

        int[] size = AppController.getInstance().getSettings().getScreenSize();

        // A 240-pixel-wide screen gets tighter padding: with font height 20 the height is 24 and
        // text starts at x 3, y 0; other widths give 26 and x 4, y 3.
        if (size[0] == 240)
        {
            this.preferredHeight = (this.font.getHeight() + 4);
            this.textBounds = new int[] { 3, 0, getPreferredWidth() - 6, this.preferredHeight };
        }
        else
        {
            this.preferredHeight = (this.font.getHeight() + 6);
            this.textBounds = new int[] { 4, 3, getPreferredWidth() - 8, this.preferredHeight };
        }
    }

    public void paint(Graphics g, int w, int h)
    {
        super.paint(g, w, h);

        // With a null title only the background is painted.
        if (this.text != null)
        {
            g.setFont(this.font);

            drawLabel(g, this.text, this.textBounds[0], this.textBounds[1],
                    this.textBounds[2], this.textBounds[3], Graphics.TOP | Graphics.LEFT);
        }
    }

    public int getPreferredHeight()
    {
        return this.preferredHeight;
    }
}
