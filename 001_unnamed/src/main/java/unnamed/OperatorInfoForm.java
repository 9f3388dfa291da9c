/*
 * Builds a form with the configured promotion icon, if any, and a line of text chosen by the
 * promotion name. The icon is scaled down to 40 by 40 pixels on small screens and shown as loaded
 * otherwise. The text comes from the string table, through the service code that
 * ConfigurationManager gives for that name.
 */
package unnamed;

import control.ConfigurationManager;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

public final class OperatorInfoForm extends Form {
    public OperatorInfoForm() {
        super(StringTable.get(107));
        deleteAll();
        Image iconImage = null;
        Image resizedImage = null;
        ConfigurationManager configInst = ConfigurationManager.getInstance();
        if (configInst.getPromotionIcon() != null) {
            iconImage = MiscUtils.loadImage(configInst.getPromotionIcon());
            // Only screens narrower than 130 and shorter than 160 pixels get the scaled copy; a
            // 176 by 208 screen shows the icon at full size.
            if (iconImage != null && getWidth() < 130 && getHeight() < 160) {
                int pixels[] = new int[iconImage.getWidth() * iconImage.getHeight()];
                iconImage.getRGB(pixels, 0, iconImage.getWidth(), 0, 0, iconImage.getWidth(), iconImage.getHeight());
                pixels = MiscUtils.resamplePixels(pixels, iconImage.getWidth(), iconImage.getHeight(), 40, 40);
                // True keeps the alpha channel read by getRGB, so transparent icon pixels stay
                // transparent.
                resizedImage = Image.createRGBImage(pixels, 40, 40, true);
            }
        }
        if (resizedImage != null) {
            ImageItem item = new ImageItem(null, resizedImage, ImageItem.LAYOUT_CENTER, null);
            item.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_CENTER);
            append(item);
        } else if (iconImage != null) {
            ImageItem item = new ImageItem(null, iconImage, ImageItem.LAYOUT_CENTER, null);
            item.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_CENTER);
            append(item);
        }
        String promotionText = configInst.getPromotionText();
        Integer operatorKey = null;
        String operatorText;
        if (promotionText != null) {
            operatorKey = ConfigurationManager.getInstance().getServiceCode(promotionText);
            // A promotion name with no service code still appends an item, with null text.
            if (operatorKey != null)
                operatorText = StringTable.get(operatorKey.intValue());
            else
                operatorText = null;
            StringItem item = new StringItem(null, operatorText);
            item.setLayout(Item.LAYOUT_2 | Item.LAYOUT_CENTER);
            append(item);
        }
    }
}
