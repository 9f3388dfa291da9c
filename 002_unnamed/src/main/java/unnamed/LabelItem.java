/*
 * A StringItem that displays the localized label text and holds both that label and a separate
 * value string, each looked up once by id; getText returns the value, not the displayed text.
 */
package unnamed;

import javax.microedition.lcdui.StringItem;

final class LabelItem extends StringItem {
    private String label;
    private String value;

    public LabelItem(AboutScreens parent, int labelStringId, int valueStringId, int appearance) {
        super("", LocalizedStrings.getInstance().getString(labelStringId), appearance);
        this.label = LocalizedStrings.getInstance().getString(labelStringId);
        this.value = LocalizedStrings.getInstance().getString(valueStringId);
    }

    public final String getTitle() {
        return this.label;
    }

    public final String getText() {
        return this.value;
    }
}
