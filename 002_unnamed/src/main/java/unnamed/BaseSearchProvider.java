package unnamed;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Image;

import com.nokia.mid.appl.isuite.AppController;

/**
 * Parent of the search providers. Each provider gives its id, texts, images and search URL; the
 * row of the main list, the search screen and the search itself are built here from them.
 */
public abstract class BaseSearchProvider {
	private static final String HEX = "0123456789ABCDEF";

	/**
	 * The one search screen, shared by all providers; its item id tells whose it is.
	 */
	protected static ItemEditForm banner;

	/**
	 * The mobile country codes in which the provider is offered.
	 */
	protected int[] countryCodes;

	public abstract int getId();

	public abstract String getName();

	public abstract String getCategory();

	public abstract String getBannerPath();

	public abstract String getLogoPath();

	public abstract String getIconPath();

	public abstract String getString(String key);

	public abstract String buildSearchUrl(String query);

	/**
	 * Offered when one of its country codes is the MCC of a SIM.
	 */
	public boolean isAvailable() {
		return AppController.getSettings().matchesMcc(countryCodes);
	}

	public boolean hasAboutTexts() {
		return getString("local_about") != null;
	}

	/**
	 * The row of the main list: name, category text, icon, and the provider id as its index.
	 */
	public TextCard createItem() {
		Image icon = null;
		try {
			icon = Image.createImage(getIconPath());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new TextCard(getName(), getCategory(), icon, getId());
	}

	public String getTitle() {
		return getName();
	}

	/**
	 * The search screen, built again when there is none or it belongs to another provider.
	 */
	public ItemEditForm getBanner() {
		if (banner == null || banner.getItemId() != getId()) {
			Image image = null;
			try {
				image = Image.createImage(getBannerPath());
			} catch (Exception e) {
				e.printStackTrace();
			}
			banner = new ItemEditForm(getId(), getTitle(), image, 0);
		}
		return banner;
	}

	/**
	 * Searches for the text: its search URL is opened, and a second later the screen is stopped
	 * when a home-screen request is pending, or the search screen is shown again.
	 */
	public void search(String text) {
		AppController.getInstance().openUrl(buildSearchUrl(text));
		new StartupThread(this).start();
	}

	/**
	 * Lets go of the search screen when it is this provider's; all also drops the input items the
	 * search screens share.
	 */
	public void release(boolean all) {
		if (banner != null && banner.getItemId() == getId()) {
			banner.release(all);
			banner = null;
		}
	}

	/**
	 * Another provider's screen is about to be built: this one's gives up the shared items.
	 */
	public void clearState() {
		release(false);
	}

	/**
	 * The title of a shown search screen follows the current language.
	 */
	public void refresh() {
		if (banner != null && banner.getItemId() == getId()) {
			banner.setTitle(getTitle());
		}
	}

	/**
	 * UTF-8 bytes of the query for a URL: letters, digits and "-_.*" stay, a space becomes "+",
	 * every other byte becomes %XX.
	 */
	protected static String encodeQuery(String query) {
		byte[] bytes;
		try {
			bytes = query.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			bytes = query.getBytes();
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xff;
			if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')
					|| b == '-' || b == '_' || b == '.' || b == '*') {
				sb.append((char) b);
			} else if (b == ' ') {
				sb.append('+');
			} else {
				sb.append('%').append(HEX.charAt(b >> 4)).append(HEX.charAt(b & 15));
			}
		}
		return sb.toString();
	}

	/**
	 * The phone's locale, e.g. "en-US"; null when the phone gives none.
	 */
	protected String getLocale() {
		return System.getProperty("microedition.locale");
	}

	protected static String getDefaultLocale() {
		return "en";
	}

	/**
	 * The text of the row whose key is the locale, or null when there is none.
	 */
	protected String findLocalized(String locale, String[][] table) {
		for (int i = 0; i < table.length; i++) {
			if (table[i][0].equals(locale)) {
				return table[i][1];
			}
		}
		return null;
	}

	/**
	 * The text of the first row whose key begins the locale ("de" for "de-DE"), or null when there
	 * is none or no locale.
	 */
	protected String lookupLocaleWithPrefix(String locale, String[][] table) {
		for (int i = 0; locale != null && i < table.length; i++) {
			if (locale.startsWith(table[i][0])) {
				return table[i][1];
			}
		}
		return null;
	}
}
