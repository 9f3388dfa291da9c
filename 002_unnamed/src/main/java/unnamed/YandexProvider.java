/*
 * Search provider with a fixed id, image paths, country codes and a search URL template. Text
 * lookups go through getString, which picks English or Russian texts by the provider's locale or
 * the default locale. When the requested locale has no entry in a table, it falls back to the
 * Russian text.
 */
package unnamed;

public final class YandexProvider extends BaseSearchProvider {
    /**
     * Country codes handed to BaseSearchProvider through countryCodes in the constructor.
     */
    private static final int[] codes = { 283, 400, 257, 282, 248, 401, 437, 246, 247, 259, 250, 436, 434, 255 };

    private static final String[][] aboutTexts = {
        { "en", "The content of Yandex is protected by the copyright legislation and international agreements" },
        { "ru-RU", "Поисковая система \"Яндекс\", торговый знак \"Яндекс\" защищены российскими и международными законами об охране интеллектуальной собственности." }
    };

    private static final String[][] categoryTexts = {
        { "en", "Search the web" },
        { "ru-RU", "Поиск Яндекса по интернету" }
    };

    public YandexProvider() {
        countryCodes = codes;
    }

    public final String buildSearchUrl(String word) {
        // ClientId.replaceToken receives the template, the search-terms token and the keyword as
        // encodeQuery returns it.
        return ClientId.replaceToken("http://yandex.ru/msearch?text=(searchTerms)&clid=CLID_PLACEHOLDER", "(searchTerms)", encodeQuery(word), false, false);
    }

    public final String getBannerPath() {
        return "/yandex_banner.png";
    }

    public final int getId() {
        return 536998828;
    }

    public final String getString(String key) {
        if (key == null) {
            return null;
        }

        // A provider without its own locale uses the default one.
        String locale = getLocale();
        if (locale == null) {
            locale = BaseSearchProvider.getDefaultLocale();
        }

        if (key.equals("yandex") || key.equals("local_about_title")) {
            // Only the exact locale "en" gets the Latin name; any other, such as "de" or "ru-RU",
            // gets the Cyrillic one.
            return locale.equals("en") ? "Yandex" : "Яндекс";
        }
        if (key.equals("local_about")) {
            return findLocalized(locale, aboutTexts);
        }
        if (key.equals("category")) {
            return findLocalized(locale, categoryTexts);
        }

        // Unknown keys give null.
        return null;
    }

    protected final String findLocalized(String locale, String[][] table) {
        String result = super.findLocalized(locale, table);
        // Retries with "ru-RU" whenever the requested locale gives null.
        while (result == null) {
            result = super.findLocalized("ru-RU", table);
        }

        return result;
    }

    public final String getLogoPath() {
        return "/yandex_logo.png";
    }

    public final String getName() {
        return this.getString("yandex");
    }

    public final String getCategory() {
        return getString("category");
    }

    public final String getIconPath() {
        return "/yandex_logo.png";
    }
}
