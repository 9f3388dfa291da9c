/*
 * Builds a form titled with the operator name, showing the operator's promotion text and icon when
 * the configuration provides them. The text item is added only when both the name and the
 * promotion text exist. On small screens the icon is resampled to 40x40 pixels; on larger screens
 * it is shown at its own size.
 */
package unnamed;

import control.ConfigurationManager;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

/**
 * This class is a generic device information form which shows the 
 * operator introduction text and icon if found.
 */
public final class DeviceInfoForm extends Form
{
	/**
	 * Class constructor.
	 */
	public DeviceInfoForm()
	{
		super(ConfigurationManager.getInstance().getOperatorName());
		ConfigurationManager cm = ConfigurationManager.getInstance();
		String operatorName = cm.getOperatorName();
		String promotedService = cm.getOperatorPromotionText();
		int horizontalAlignment;
		
		if (operatorName != null 
				&& promotedService != null)
		{
			// The string-table entry is formatted with the operator name and the promoted service
			// as its two arguments.
			StringItem item = new StringItem(null, StringTable.get(78, new String[] {operatorName, promotedService}));
			horizontalAlignment = Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_CENTER;
			
			item.setLayout(horizontalAlignment);
			append(item);
		}
		
		Image result = null;
		Image operatorImage = MiscUtils.loadImage(cm.getOperatorIcon());
		
		// Scaling applies only when the form is narrower than 130 and shorter than 160 pixels;
		// otherwise the else branch below shows the unscaled icon.
		if (operatorImage != null
				&& getWidth() < 130
				&& getHeight() < 160)
		{
				int[] pixels;

				pixels = new int[operatorImage.getWidth() * operatorImage.getHeight()];
				// The scan length equals the image width, so the array holds the pixels row by row
				// with no padding, which is the layout the resampling call expects.
				operatorImage.getRGB(pixels, 0, operatorImage.getWidth(), 0, 0, operatorImage.getWidth(), operatorImage.getHeight());
				pixels = MiscUtils.resamplePixels(pixels, operatorImage.getWidth(), operatorImage.getHeight(), 40, 40);

				// Passing true keeps the alpha channel, so transparent icon areas stay transparent
				// after scaling.
				result = Image.createRGBImage(pixels, 40, 40, true);
		}
		
		if (result != null)
		{
			ImageItem image = new ImageItem(null, result, ImageItem.LAYOUT_CENTER, null);
			horizontalAlignment = Item.LAYOUT_2 | Item.LAYOUT_CENTER;
			
			image.setLayout(horizontalAlignment);
			append(image);
		}
		
		else if (operatorImage != null)
		{
			ImageItem image = new ImageItem(null, operatorImage, ImageItem.LAYOUT_CENTER, null);
			horizontalAlignment = Item.LAYOUT_2 | Item.LAYOUT_CENTER;
			
			image.setLayout(horizontalAlignment);
			append(image);
		}
	}
}
