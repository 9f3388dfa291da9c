/*
 * Builds search URLs for one web portal and supplies its localized labels and resource paths.
 * getBanner lazily creates an OptionChoiceScreen from a banner image and five labels fetched
 * through getString. buildSearchUrl reads that screen's selected index to pick the endpoint, so
 * the banner is created on the first query if none exists. getString resolves each label by
 * locale, with simplified and traditional Chinese forms and English for any other locale.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class BaiduPortal extends BaseSearchProvider {
	/**
	 * Assigned by reference in the constructor, so the inherited countryCodes field and this array
	 * are the same object.
	 */
	private static final int[] codes = { 460, 461, 454 };

	public BaiduPortal() {

		this.countryCodes = codes;
	}

	public final String buildSearchUrl(String string) {
		String s = null;
		// The index follows the label order set in getBanner: 1 baidu_news, 2 baidu_images, 3
		// baidu_community, 4 all_iknow; 0 (baidu_web) and any other value use the default URL,
		// which has no st parameter. For example, choosing the images label with query q gives the
		// st=103041 URL ending in the encoded q.
		switch (((OptionChoiceScreen) this.getBanner()).selectedIndex()) {
		case 1:
			s = new StringBuffer()
					.append(
							"http://wap.baidu.com/s?vit=union&from=128h&st=104041&bd_page_type=1&word=")
					.append(encodeQuery(string)).toString();
			break;
		case 2:
			s = new StringBuffer()
					.append(
							"http://wap.baidu.com/s?vit=union&from=128h&st=103041&bd_page_type=1&word=")
					.append(encodeQuery(string)).toString();
			break;
		case 3:
			s = new StringBuffer().append(
					"http://wapp.baidu.com/f?from=128h&kw=").append(
					encodeQuery(string)).toString();
			break;
		case 4:
			s = new StringBuffer()
					.append(
							"http://wapiknow.baidu.com/index?ptid=17&pword=ikaslist&rn=10&from=128h&iksearch=1&word=")
					.append(encodeQuery(string)).toString();
			break;
		default:
			s = new StringBuffer().append(
					"http://wap.baidu.com/s?vit=union&from=128h&bd_page_type=1&word=")
					.append(encodeQuery(string)).toString();
		}
		return s;
	}

	/**
	 * Uses one fixed endpoint whatever the banner selection is.
	 */
	public final String getFengyunUrl(String query) {
		return new StringBuffer().append(
				"http://wap.baidu.com/fengyun/nokia_c2a.jsp?ct=10&from=128i&word=")
				.append(encodeQuery(query)).toString();
	}

	/**
	 * Rebuilt when there is no banner or its id differs from getId, so a banner left by
	 * another provider is replaced.
	 */
	public final ItemEditForm getBanner() {
		// The literal must stay equal to getId(); if they differ, the banner is rebuilt on every
		// call.
		if ((this.banner == null)
				|| (this.banner.getItemId() != 536998829)) {
			Image image = null;
			// A missing or unreadable image only prints a trace; the screen is still built, with a
			// null image.
			try {
				image = Image.createImage("/baidu_banner.jpg");
			} catch (Exception e) {
				e.printStackTrace();
			}
			String title = getTitle();
			// Array positions become the choice indices that buildSearchUrl switches on, so
			// reordering them changes which URL each choice opens.
			String labels[] = new String[5];
			labels[0] = getString("baidu_web");
			labels[1] = getString("baidu_news");
			labels[2] = getString("baidu_images");
			labels[3] = getString("baidu_community");
			labels[4] = getString("all_iknow");
			this.banner = new OptionChoiceScreen(536998829, title, image, labels);
		}
		return this.banner;
	}

	public final String getBannerPath() {
		return "/baidu_banner.jpg";
	}

	public final int getId() {
		return 536998829;
	}

	public final String getString(String key) {
		if (key == null) {
			return null;
		}

		// A null provider locale falls back to the shared default before any key is matched.
		String locale = this.getLocale();
		if (locale == null) {
			locale = BaseSearchProvider.getDefaultLocale();
		}

		// Keys are tried in turn. zh-TW and zh-HK share the traditional forms, and any other
		// locale, including a bare zh, gets English. An unknown key returns null.
		if (key.equals("baidu_search_terms")) {
			if (locale.equals("zh-CN")) {
				return "搜索网页";
			}
			if (locale.equals("zh-TW") || locale.equals("zh-HK")) {
				return "搜索網頁";
			}
			return "Search the web";
		}

		if (key.equals("baidu_about") || key.equals("local_about_title")) {
			if (locale.equals("zh-CN")) {
				return "百度";
			}
			if (locale.equals("zh-TW") || locale.equals("zh-HK")) {
				return "百度";
			}
			return "Baidu";
		}

		// The notice text is the same for every locale.
		if (key.equals("local_about")) {
			return "Copyright (c) 2005 Baidu Inc All right reserved. More information: http://www.baidu.com/duty/  http://www.baidu.com/duty/copyright.html";
		}

		if (key.equals("baidu_about_txt")) {
			return "Copyright (c) 2005 Baidu Inc All right reserved. More information: http://www.baidu.com/duty/  http://www.baidu.com/duty/copyright.html";
		}

		if (key.equals("baidu_web")) {
			if (locale.equals("zh-CN")) {
				return "网页";
			}
			if (locale.equals("zh-TW") || locale.equals("zh-HK")) {
				return "網頁";
			}
			return "Web";
		}

		if (key.equals("baidu_images")) {
			if (locale.equals("zh-CN")) {
				return "图片";
			}
			if (locale.equals("zh-TW") || locale.equals("zh-HK")) {
				return "圖片";
			}
			return "Images";
		}

		if (key.equals("baidu_news")) {
			if (locale.equals("zh-CN")) {
				return "资讯";
			}
			if (locale.equals("zh-TW") || locale.equals("zh-HK")) {
				return "資訊";
			}
			return "News";
		}

		if (key.equals("baidu_community")) {
			if (locale.equals("zh-CN")) {
				return "社区";
			}
			if (locale.equals("zh-TW") || locale.equals("zh-HK")) {
				return "社區";
			}
			return "Community";
		}

		if (key.equals("all_iknow")) {
			if (locale.equals("zh-CN")) {
				return "知道";
			}
			if (locale.equals("zh-TW") || locale.equals("zh-HK")) {
				return "知道";
			}
			return "iKnow";
		}
		if (key.equals("category")) {
			if (locale.equals("zh-CN") || locale.equals("zh-TW")
					|| locale.equals("zh-HK")) {
				return "百度一下，你就知道";
			}
			return "Anytime Can Baidu";
		}
		return null;
	}

	public final String getName() {
		return getString("baidu_about");
	}

	public final String getLogoPath() {
		return "/baidu_logo.png";
	}

	public final String getCategory() {
		return getString("category");
	}

	public final String getIconPath() {
		return "/baidu_ai_logo.png";
	}
}
