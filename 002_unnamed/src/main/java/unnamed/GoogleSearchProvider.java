/*
 * Supplies a search provider that sends queries to the Google mobile search page and gives the app
 * this provider's name, label, about text and image paths. buildSearchUrl fills a URL template
 * with three values: the encoded query, an hl language code picked from LANGUAGE_MAP through
 * lookupLocaleWithPrefix, and a .cn or .com host suffix chosen from the two network codes in the
 * app settings. getString answers text keys from the current locale, or from the base default when
 * that is null, and resolves localized rows through findLocalized. Both lookup overrides call the
 * base class version first and add their own fallbacks only when it returns null.
 */
package unnamed;

import com.nokia.mid.appl.isuite.AppController;

/**
 * The class is final and so is every public accessor below, so behaviour changes have to be made
 * in these methods and in the three tables, not in a subclass.
 */
public final class GoogleSearchProvider extends BaseSearchProvider {

    /**
     * This is the shared empty value assigned to countryCodes in the constructor.
     */
    private static final int[] NO_CODES = new int[0];

    /**
     * Holds three brace tokens, each filled by buildSearchUrl: {domain} receives the host suffix,
     * {searchTerms} the encoded query and {language} a value from LANGUAGE_MAP. The remaining
     * query parameters are fixed text that is sent unchanged with every search.
     */
    private static final String SEARCH_URL_TEMPLATE =
            "http://www.google{domain}/m?q={searchTerms}&client=ms-nokia&cof=nsp&channel=s40&hl={language}";

    /**
     * Maps a locale key in the left column to the hl value in the right column that goes into the
     * search URL. Keys ending in "*" have the same form that lookupLocaleWithPrefix builds from a
     * locale's first two letters. For example, "he-IL" has no exact row, so the lookup builds
     * "he*" and gets "iw". The "en*" row is the target of the last fallback step, so removing it
     * leaves locales that match nothing without a value.
     */
    private static final String[][] LANGUAGE_MAP = new String[][] {
        {"en*",     "en"     },
        {"sq",      "sq"     },
        {"ar*",     "ar"     },
        {"zh-TW",   "zh-TW"  },
        {"zh-HK",   "zh-TW"  },
        {"zh-CN",   "zh-CN"  },
        {"bg-BG",   "bg"     },
        {"ru-RU",   "ru"     },
        {"sr-YU",   "sr"     },
        {"uk-UA",   "uk"     },
        {"hi-IN",   "hi"     },
        {"el-GR",   "el"     },
        {"he*",     "iw"     },
        {"ja-JP",   "ja"     },
        {"hr-HR",   "hr"     },
        {"cs-CZ",   "cs"     },
        {"hu-HU",   "hu"     },
        {"lv-LV",   "lv"     },
        {"lt-LT",   "lt"     },
        {"ms-MY",   "ms"     },
        {"ro-RO",   "ro"     },
        {"sk-SK",   "sk"     },
        {"sl-SI",   "sl"     },
        {"tr-TR",   "tr"     },
        {"vi-VN",   "vi"     },
        {"da-DK",   "da"     },
        {"nl-NL",   "nl"     },
        {"et-EE",   "et"     },
        {"fi-FI",   "fi"     },
        {"fr-BE",   "fr"     },
        {"fr-LU",   "fr"     },
        {"fr-CA",   "fr"     },
        {"fr-FR",   "fr"     },
        {"de",      "de"     },
        {"is-IS",   "is"     },
        {"id-ID",   "id"     },
        {"it",      "it"     },
        {"no-NO",   "no"     },
        {"no-NO-NY","no"     },
        {"pt-PT",   "pt-PT"  },
        {"es-ES",   "es"     },
        {"sv",      "sv"     },
        {"tl-PH",   "tl"     },
        {"th-TH",   "th"     },
        {"th-TH-TH","th"     },
        {"fr-CA",   "fr"     },
        {"pt-BR",   "pt-BR"  },
        {"es-AR",   "es"     },
        {"es*",     "es"     },
        {"es-CL",   "es"     },
        {"es-CO",   "es"     },
        {"es-CR",   "es"     },
        {"es-DO",   "es"     },
        {"es-EC",   "es"     },
        {"es-SV",   "es"     },
        {"es-GT",   "es"     },
        {"es-HN",   "es"     },
        {"es-MX",   "es"     },
        {"es-NI",   "es"     },
        {"es-PA",   "es"     },
        {"es-PY",   "es"     },
        {"es-PE",   "es"     },
        {"es-PR",   "es"     },
        {"es-UY",   "es"     },
        {"es-VE",   "es"     },
        {"fr",      "fr"     }
    };

    /**
     * About-screen notice per language, returned by getString("local_about"). Keys are matched
     * through findLocalized, with "en" as the fallback row. Removing that row makes languages
     * without their own entry fall through to the base result for "en".
     */
    private static final String[][] TRADEMARK_NOTICES = new String[][] {
        {
            "ar",
            "\u062a\u0639\u062a\u0628\u0631 Google \u0648 \u0634\u0639\u0627\u0631 Google  \u0639\u0644\u0627\u0645\u0627\u062a \u062a\u062c\u0627\u0631\u064a\u0629 \u0644\u0634\u0631\u0643\u0629 Google. \u0642\u062f \u062a\u0643\u0648\u0646 \u062c\u0645\u064a\u0639 \u0623\u0633\u0645\u0627\u0621 \u0627\u0644\u0634\u0631\u0643\u0627\u062a \u0648\u0627\u0644\u0645\u0646\u062a\u062c\u0627\u062a \u0627\u0644\u0623\u062e\u0631\u0649 \u0639\u0644\u0627\u0645\u0627\u062a \u062a\u062c\u0627\u0631\u064a\u0629 \u0644\u0644\u0634\u0631\u0643\u0627\u062a \u0627\u0644\u0645\u0627\u0644\u0643\u0629 \u0644\u0647\u0627."
        },

        {
            "pt-BR",
            "Google e Logotipo do Google s\u00e3o marcas registradas da Google Inc. Todos os demais nomes de empresas e produtos podem ser marcas registradas das respectivas empresas com as quais est\u00e3o associados."
        },

        {
            "bg-BG",
            "Google \u0438 \u041b\u043e\u0433\u043e \u043d\u0430 Google \u0441\u0430 \u0442\u044a\u0440\u0433\u043e\u0432\u0441\u043a\u0438 \u043c\u0430\u0440\u043a\u0438 \u043d\u0430 Google Inc. \u0412\u0441\u0438\u0447\u043a\u0438 \u0434\u0440\u0443\u0433\u0438 \u043d\u0430\u0438\u043c\u0435\u043d\u043e\u0432\u0430\u043d\u0438\u044f \u043d\u0430 \u043f\u0440\u043e\u0434\u0443\u043a\u0442\u0438 \u0438 \u043d\u0430 \u043a\u043e\u043c\u043f\u0430\u043d\u0438\u0438 \u043c\u043e\u0433\u0430\u0442 \u0434\u0430 \u0431\u044a\u0434\u0430\u0442 \u0442\u044a\u0440\u0433\u043e\u0432\u0441\u043a\u0438 \u043c\u0430\u0440\u043a\u0438 \u043d\u0430 \u0440\u0435\u0441\u043f\u0435\u043a\u0442\u0438\u0432\u043d\u0438\u0442\u0435 \u043a\u043e\u043c\u043f\u0430\u043d\u0438\u0438, \u0441 \u043a\u043e\u0438\u0442\u043e \u0442\u0435 \u0441\u0430 \u0441\u0432\u044a\u0440\u0437\u0430\u043d\u0438."
        },

        {
            "fr-CA",
            "Google et Google Logo sont des marques commerciales de Google Inc. Tous les autres noms de soci\u00e9t\u00e9s et de produits peuvent \u00eatre des marques commerciales des soci\u00e9t\u00e9s auxquelles ils sont associ\u00e9s."
        },

        {
            "zh-HK",
            "Google \u548c Google  \u6a19\u8a8c\u662f Google Inc. \u7684\u5546\u6a19\uff0c\u800c\u6240\u6709\u5176\u4ed6\u516c\u53f8\u548c\u7522\u54c1\u7684\u540d\u7a31\u53ef\u80fd\u662f\u5404\u76f8\u95dc\u516c\u53f8\u6240\u64c1\u6709\u4e4b\u5546\u6a19\u3002"
        },

        {
            "zh-CN",
            "Google \u548c Google \u5fbd\u6807\u662f Google Inc. \u7684\u5546\u6807\u3002\u5176\u4ed6\u6240\u6709\u516c\u53f8\u548c\u4ea7\u54c1\u540d\u79f0\u53ef\u80fd\u662f\u5404\u81ea\u76f8\u5173\u516c\u53f8\u7684\u5546\u6807\u3002"
        },

        {
            "zh-TW",
            "Google \u548c Google  \u6a19\u8a8c\u662f Google Inc. \u7684\u5546\u6a19\uff0c\u800c\u6240\u6709\u5176\u4ed6\u516c\u53f8\u548c\u7522\u54c1\u7684\u540d\u7a31\u53ef\u80fd\u662f\u5404\u76f8\u95dc\u516c\u53f8\u6240\u64c1\u6709\u4e4b\u5546\u6a19\u3002"
        },

        {
            "hr-HR",
            "Google i Google logotip su za\u0161titni znakovi tvrtke Google Inc. Svi drugi nazivi tvrtki i proizvoda mogu biti za\u0161titni znakovi tvrtki s kojima su povezani."
        },

        {
            "cs-CZ",
            "Google a Logo Google jsou obchodn\u00ed zna\u010dky Google Inc. V\u0161echny ostatn\u00ed n\u00e1zvy firem a v\u00fdrobk\u016f mohou b\u00fdt obchodn\u00edmi zna\u010dkami p\u0159\u00edslu\u0161n\u00fdch spole\u010dnost\u00ed, se kter\u00fdmi jsou spojeny."
        },

        {
            "da-DK",
            "Google og Google-logo er varem\u00e6rker tilh\u00f8rende Google Inc. Alle andre virksomheds- og produktnavne kan v\u00e6re varem\u00e6rker tilh\u00f8rende de respektive virksomheder."
        },

        {
            "nl-NL",
            "Google en Google-logo zijn handelsmerken van Google Inc. Alle andere bedrijfs- en productnamen zijn mogelijk handelsmerken van de bedrijven waarmee ze in verband worden gebracht."
        },

        {
            "en",
            "Google and the Google Logo are trademarks of Google Inc."
        },

        {
            "et-EE",
            "Google ja Google\u2019i logo on Google Inc. kaubam\u00e4rgid. K\u00f5ik muud ettev\u00f5tte- ja tootenimed v\u00f5ivad olla vastavate nendega seotud ettev\u00f5tete kaubam\u00e4rgid."
        },

        {
            "fi-FI",
            "Google ja Google-logo ovat Google Inc:n tavaramerkkej\u00e4. Kaikki muut yritysten ja tuotteiden nimet voivat olla vastaavien yritysten tavaramerkkej\u00e4."
        },

        {
            "fr",
            "Google et Logo Google sont des marques commerciales de Google Inc. Tous les autres noms de soci\u00e9t\u00e9s et de produits peuvent \u00eatre des marques commerciales des soci\u00e9t\u00e9s auxquelles ils sont associ\u00e9s."
        },

        {
            "de",
            "Google und Google-Logo sind Marken von Google, Inc. Bei allen anderen Firmen- und Produktnamen handelt es sich m\u00f6glicherweise um Marken der betreffenden Unternehmen."
        },

        {
            "el-GR",
            "\u03a4\u03b1 Google \u03ba\u03b1\u03b9 \u039b\u03bf\u03b3\u03cc\u03c4\u03c5\u03c0\u03bf Google \u03b1\u03c0\u03bf\u03c4\u03b5\u03bb\u03bf\u03cd\u03bd \u03b5\u03bc\u03c0\u03bf\u03c1\u03b9\u03ba\u03ac \u03c3\u03ae\u03bc\u03b1\u03c4\u03b1 \u03c4\u03b7\u03c2 Google Inc. \u038c\u03bb\u03b1 \u03c4\u03b1 \u03ac\u03bb\u03bb\u03b1 \u03bf\u03bd\u03cc\u03bc\u03b1\u03c4\u03b1 \u03b5\u03c4\u03b1\u03b9\u03c1\u03b5\u03b9\u03ce\u03bd \u03ba\u03b1\u03b9 \u03c0\u03c1\u03bf\u03ca\u03cc\u03bd\u03c4\u03c9\u03bd \u03b5\u03af\u03bd\u03b1\u03b9 \u03c3\u03ae\u03bc\u03b1\u03c4\u03b1 \u03ba\u03b1\u03c4\u03b1\u03c4\u03b5\u03b8\u03ad\u03bd\u03c4\u03b1 \u03c0\u03bf\u03c5 \u03b1\u03bd\u03ae\u03ba\u03bf\u03c5\u03bd \u03c3\u03c4\u03bf\u03c5\u03c2 \u03b1\u03bd\u03c4\u03af\u03c3\u03c4\u03bf\u03b9\u03c7\u03bf\u03c5\u03c2 \u03ba\u03b1\u03c4\u03cc\u03c7\u03bf\u03c5\u03c2 \u03c4\u03bf\u03c5\u03c2."
        },

        {
            "he-IL",
            "Google \u05d5  \u05d4\u05dc\u05d5\u05d2\u05d5 \u05e9\u05dc Google \u05d4\u05dd \u05e1\u05d9\u05de\u05e0\u05d9\u05dd \u05de\u05e1\u05d7\u05e8\u05d9\u05d9\u05dd \u05e9\u05dc Google Inc.. \u05db\u05dc \u05e9\u05de\u05d5\u05ea \u05d4\u05d7\u05d1\u05e8\u05d5\u05ea \u05d5\u05e9\u05de\u05d5\u05ea \u05d4\u05de\u05d5\u05e6\u05e8\u05d9\u05dd \u05d4\u05d0\u05d7\u05e8\u05d9\u05dd \u05e2\u05e9\u05d5\u05d9\u05d9\u05dd \u05dc\u05d4\u05d9\u05d5\u05ea \u05e1\u05d9\u05de\u05e0\u05d9\u05dd \u05de\u05e1\u05d7\u05e8\u05d9\u05d9\u05dd \u05e9\u05dc \u05d4\u05d7\u05d1\u05e8\u05d5\u05ea \u05d0\u05dc\u05d9\u05d4\u05df \u05d4\u05dd \u05e7\u05e9\u05d5\u05e8\u05d9\u05dd."
        },

        {
            "hi-IN",
            "Google \u0914\u0930 Google \u0932\u094b\u0917\u094b Google Inc \u0915\u0947 \u091f\u094d\u0930\u0947\u0921\u092e\u093e\u0930\u094d\u0915 \u0939\u0948\u0902. \u0905\u0928\u094d\u092f \u0938\u092d\u0940 \u0915\u0902\u092a\u0928\u0940 \u0935 \u092a\u094d\u0930\u0949\u0921\u0915\u094d\u091f \u0928\u093e\u092e \u0915\u094d\u0930\u092e\u0936\u0903 \u0909\u0928 \u0915\u0902\u092a\u0928\u093f\u092f\u094b\u0902 \u0915\u0947 \u091f\u094d\u0930\u0947\u0921\u092e\u093e\u0930\u094d\u0915 \u0939\u094b \u0938\u0915\u0924\u0947 \u0939\u0948\u0902 \u091c\u093f\u0928\u0915\u0947 \u0938\u093e\u0925 \u0935\u0947 \u091c\u0941\u0921\u093c\u0947 \u0939\u0941\u090f \u0939\u0948\u0902."
        },

        {
            "hu-HU",
            "A(z) Google \u00e9s a(z) Google embl\u00e9maa Google Inc. v\u00e9djegyei. Minden egy\u00e9b c\u00e9g- \u00e9s term\u00e9kn\u00e9v a megfelel\u0151 c\u00e9g v\u00e9djegye lehet."
        },

        {
            "is-IS",
            "Google og Google l\u00f3g\u00f3 eru v\u00f6rumerki Google Inc. \u00d6ll \u00f6nnur fyrirt\u00e6kja- og v\u00f6ruheiti kunna a\u00f0 vera v\u00f6rumerki \u00feeirra fyrirt\u00e6kja sem \u00feau eru tengd vi\u00f0."
        },

        {
            "id-ID",
            "Google dan Logo Google adalah merek dagang dari Google Inc. Nama produk dan perusahaan lain mungkin adalah merek dagang dari perusahaan yang bersangkutan."
        },

        {
            "it",
            "Google e Logo Google sono marchi di Google Inc. Tutti gli altri nomi di societ\u00e0 e prodotti possono essere marchi delle rispettive societ\u00e0 a cui sono associati."
        },

        {
            "ja-JP",
            "Google \u3068 Google\u30ed\u30b4\u306f\u3001Google Inc. \u306e\u5546\u6a19\u3067\u3059\u3002\u305d\u306e\u4ed6\u3059\u3079\u3066\u306e\u793e\u540d\u304a\u3088\u3073\u88fd\u54c1\u540d\u306f\u3001\u305d\u308c\u305e\u308c\u8a72\u5f53\u3059\u308b\u4f01\u696d\u306e\u5546\u6a19\u3067\u3042\u308b\u53ef\u80fd\u6027\u304c\u3042\u308a\u307e\u3059\u3002"
        },

        {
            "es-US",
            "Google y Logotipo de Google son marcas comerciales de Google Inc. Los dem\u00e1s nombres de productos y compa\u00f1\u00edas pueden ser marcas comerciales de las compa\u00f1\u00edas respectivas a las que est\u00e1n asociados."
        },

        {
            "lv-LV",
            "Google un Google z\u012bmolsir Google Inc pre\u010du z\u012bmes. Visi p\u0101r\u0113jie uz\u0146\u0113mumu un produktu nosaukumi var b\u016bt atbilsto\u0161o saist\u012bto uz\u0146\u0113mumu pre\u010du z\u012bmes."
        },

        {
            "lt-LT",
            "Google ir Google logotipas yra \u201eGoogle Inc.\u201c prek\u0117s \u017eenklai. Kiti \u012fmoni\u0173 ir produkt\u0173 pavadinimai gali b\u016bti atitinkam\u0173 su jais susijusi\u0173 \u012fmoni\u0173 prek\u0117s \u017eenklai."
        },

        {
            "ms-MY",
            "Google and the Google Logo are trademarks of Google Inc."
        },

        {
            "no-NO",
            "Google og Google-logo er varemerker for Google Inc. Alle andre selskaps- og produktnavn kan v\u00e6re varemerker for de respektive selskaper de er tilknyttet."
        },

        {
            "pt-PT",
            "Google e Log\u00f3tipo do Google s\u00e3o marcas registadas da Google Inc. Todos os outros nomes de produtos e de empresas poder\u00e3o ser marcas comerciais das respectivas empresas \u00e0s quais est\u00e3o associadas."
        },

        {
            "ro-RO",
            "Google \u015fi Emblem\u0103 Google sunt m\u0103rci comerciale ale Google. Toate celelalte nume de companii \u015fi produse pot fi m\u0103rci comerciale ale companiilor respective cu care acestea sunt asociate."
        },

        {
            "ru-RU",
            "Google \u0438 \u041b\u043e\u0433\u043e\u0442\u0438\u043f Google \u044f\u0432\u043b\u044f\u044e\u0442\u0441\u044f \u0442\u043e\u0432\u0430\u0440\u043d\u044b\u043c\u0438 \u0437\u043d\u0430\u043a\u0430\u043c\u0438 \u043a\u043e\u0440\u043f\u043e\u0440\u0430\u0446\u0438\u0438 Google. \u041b\u044e\u0431\u044b\u0435 \u0434\u0440\u0443\u0433\u0438\u0435 \u043d\u0430\u0437\u0432\u0430\u043d\u0438\u044f \u043a\u043e\u043c\u043f\u0430\u043d\u0438\u0439 \u0438 \u043f\u0440\u043e\u0434\u0443\u043a\u0442\u043e\u0432 \u043c\u043e\u0433\u0443\u0442 \u0431\u044b\u0442\u044c \u0442\u043e\u0432\u0430\u0440\u043d\u044b\u043c\u0438 \u0437\u043d\u0430\u043a\u0430\u043c\u0438 \u0441\u043e\u043e\u0442\u0432\u0435\u0442\u0441\u0442\u0432\u0443\u044e\u0449\u0438\u0445 \u0432\u043b\u0430\u0434\u0435\u043b\u044c\u0446\u0435\u0432."
        },

        {
            "sr-YU",
            "Google \u0438 Google \u043b\u043e\u0433\u043e\u0442\u0438\u043f \u0441\u0443 \u0437\u0430\u0448\u0442\u0438\u045b\u0435\u043d\u0438 \u0437\u043d\u0430\u043a\u043e\u0432\u0438 \u043a\u043e\u043c\u043f\u0430\u043d\u0438\u0458\u0435 Google Inc. \u0421\u0432\u0438 \u043e\u0441\u0442\u0430\u043b\u0438 \u043d\u0430\u0437\u0438\u0432\u0438 \u043a\u043e\u043c\u043f\u0430\u043d\u0438\u0458\u0430 \u0438 \u043f\u0440\u043e\u0438\u0437\u0432\u043e\u0434\u0430 \u043c\u043e\u0433\u0443 \u0431\u0438\u0442\u0438 \u0437\u0430\u0448\u0442\u0438\u045b\u0435\u043d\u0438 \u0437\u043d\u0430\u043a\u043e\u0432\u0438 \u043e\u0434\u0433\u043e\u0432\u0430\u0440\u0430\u0458\u0443\u045b\u0438\u0445 \u043a\u043e\u043c\u043f\u0430\u043d\u0438\u0458\u0430 \u0441\u0430 \u043a\u043e\u0458\u0438\u043c\u0430 \u0441\u0443 \u043f\u043e\u0432\u0435\u0437\u0430\u043d\u0438."
        },

        {
            "sk-SK",
            "Google a Logo spolo\u010dnosti Google s\u00fa ochrann\u00e9 zn\u00e1mky spolo\u010dnosti Google Inc. V\u0161etky ostatn\u00e9 n\u00e1zvy spolo\u010dnost\u00ed a produktov m\u00f4\u017eu by\u0165 ochrann\u00fdmi zn\u00e1mkami spolo\u010dnost\u00ed, s ktor\u00fdmi s\u00fa spojen\u00e9."
        },

        {
            "sl-SI",
            "Google in Logotip Google sta blagovni znamki podjetja Google Inc. Vsa druga imena podjetij in izdelkov so morda blagovne znamke podjetij, s katerimi so povezana."
        },

        {
            "es-ES",
            "Google y Logotipo de Google son marcas comerciales de Google Inc. Los dem\u00e1s nombres de productos y compa\u00f1\u00edas pueden ser marcas comerciales de las compa\u00f1\u00edas respectivas a las que est\u00e1n asociados."
        },

        {
            "sv",
            "Google och Google- logotyp \u00e4r varum\u00e4rken som tillh\u00f6r Google Inc. Alla andra f\u00f6retag och produktnamn kan vara varum\u00e4rken som tillh\u00f6r respektive f\u00f6retag som de f\u00f6rknippas med."
        },

        {
            "tl-PH",
            "Ang Google at Google Logo ay mga trademark ng Google Inc. Ang lahat ng iba pang mga pangalan ng kumpanya at produkto ay maaaring mga trademark ng mga kaukulang kumpanya kung saan sila kaugnay."
        },

        {
            "th-TH",
            "Google \u0e41\u0e25\u0e30 \u0e42\u0e25\u0e42\u0e01\u0e49 Google \u0e40\u0e1b\u0e47\u0e19\u0e40\u0e04\u0e23\u0e37\u0e48\u0e2d\u0e07\u0e2b\u0e21\u0e32\u0e22\u0e01\u0e32\u0e23\u0e04\u0e49\u0e32\u0e02\u0e2d\u0e07 Google Inc \u0e0a\u0e37\u0e48\u0e2d\u0e1a\u0e23\u0e34\u0e29\u0e31\u0e17\u0e41\u0e25\u0e30\u0e1c\u0e25\u0e34\u0e15\u0e20\u0e31\u0e13\u0e11\u0e4c\u0e2d\u0e37\u0e48\u0e19\u0e46 \u0e17\u0e31\u0e49\u0e07\u0e2b\u0e21\u0e14\u0e2d\u0e32\u0e08\u0e40\u0e1b\u0e47\u0e19\u0e40\u0e04\u0e23\u0e37\u0e48\u0e2d\u0e07\u0e2b\u0e21\u0e32\u0e22\u0e01\u0e32\u0e23\u0e04\u0e49\u0e32\u0e02\u0e2d\u0e07\u0e1a\u0e23\u0e34\u0e29\u0e31\u0e17\u0e17\u0e35\u0e48\u0e40\u0e1b\u0e47\u0e19\u0e40\u0e08\u0e49\u0e32\u0e02\u0e2d\u0e07"
        },

        {
            "tr-TR",
            "Google ve Google Logosu, Google Inc. \u015firketine ait ticari markalard\u0131r. Di\u011fer t\u00fcm \u015firket ve \u00fcr\u00fcn adlar\u0131 ili\u015fkili olduklar\u0131 \u015firketlerin ticari markalar\u0131 olabilir."
        },

        {
            "uk-UA",
            "Google \u0456 \u041b\u043e\u0433\u043e\u0442\u0438\u043f  Google \u0454 \u0442\u043e\u0432\u0430\u0440\u043d\u0438\u043c\u0438 \u0437\u043d\u0430\u043a\u0430\u043c\u0438 \u043a\u043e\u0440\u043f\u043e\u0440\u0430\u0446\u0456\u0457 Google Inc. \u0423\u0441\u0456 \u0456\u043d\u0448\u0456 \u043d\u0430\u0437\u0432\u0438 \u043a\u043e\u043c\u043f\u0430\u043d\u0456\u0439 \u0442\u0430 \u043f\u0440\u043e\u0434\u0443\u043a\u0442\u0456\u0432 \u043c\u043e\u0436\u0443\u0442\u044c \u0431\u0443\u0442\u0438 \u0442\u043e\u0432\u0430\u0440\u043d\u0438\u043c\u0438 \u0437\u043d\u0430\u043a\u0430\u043c\u0438 \u0432\u0456\u0434\u043f\u043e\u0432\u0456\u0434\u043d\u0438\u0445 \u043a\u043e\u043c\u043f\u0430\u043d\u0456\u0439."
        },

        {
            "vi-VN",
            "Google va\u00f8 Bi\u1ec3u t\u01b0\u1ee3ng c\u1ee7a Google la\u00f8 nh\u1eefng th\u01b0\u01a1ng hie\u00e4u cu\u00fba Google Inc. Ta\u00e1t ca\u00fb mo\u00efi co\u00e2ng ty va\u00f8 te\u00e2n sa\u00fbn pha\u00e5m \u0111e\u00e0u co\u00f9 the\u00e5 la\u00f8 nh\u1eefng th\u01b0\u01a1ng hie\u00e4u cu\u00fba ca\u00f9c co\u00e2ng ty t\u01b0\u01a1ng \u01b0\u00f9ng ma\u00f8 ho\u00ef lie\u00e2n ke\u00e1t."
        }
    };

    /**
     * Holds the search label that getString("category") returns, and so also what getCategory
     * returns. These keys have no "*" form because the table is read through findLocalized, which
     * has no two-letter prefix step. When the base lookup returns null for a locale, findLocalized
     * retries with "en" and the result is "Search".
     */
    private static final String[][] SEARCH_LABELS = new String[][] {
        {"ar",    "البحث"},
        {"pt-BR", "Pesquisar"},
        {"bg-BG", "Търсене"},
        {"fr-CA", "Rechercher"},
        {"zh-HK", "搜尋"},
        {"zh-CN", "搜索"},
        {"zh-TW", "搜尋"},
        {"hr-HR", "Traži"},
        {"cs-CZ", "Prohledat"},
        {"da-DK", "Søg"},
        {"nl-NL", "Zoek"},
        {"en",    "Search"},
        {"et-EE", "Otsi"},
        {"fi-FI", "Haku"},
        {"fr",    "Rechercher"},
        {"de",    "Suche"},
        {"el-GR", "Αναζήτηση"},
        {"he-IL", "חפש"},
        {"hi-IN", "खोजें"},
        {"hu-HU", "Keresés"},
        {"is-IS", "Leita"},
        {"id-ID", "Telusuri"},
        {"it",    "Cerca"},
        {"ja-JP", "検索"},
        {"es-US", "Búsqueda"},
        {"lv-LV", "Mekl\u0113t"},
        {"lt-LT", "Ie\u0161koti"},
        {"ms-MY", "Cari"},
        {"no-NO", "Søk"},
        {"pt-PT", "Pesquisar"},
        {"ro-RO", "Caut\u0103"},
        {"ru-RU", "Искать"},
        {"sr-YU", "Тражи"},
        {"sk-SK", "Hľadaj"},
        {"sl-SI", "Išči po"},
        {"es-ES", "Búsqueda"},
        {"sv",    "Sök"},
        {"tl-PH", "Maghanap"},
        {"th-TH", "ค้นหา"},
        {"tr-TR", "Ara"},
        {"uk-UA", "Пошук"},
        {"vi-VN", "Tìm kiếm"}
    };

    /**
     * Runs the base constructor first and then sets the inherited countryCodes field to the shared
     * zero-length array. As a result, this provider carries no country codes, and the field is not
     * null once the constructor returns.
     */
    public GoogleSearchProvider() {
        super();
        this.countryCodes = NO_CODES;
    }

    /**
     * Always gives "Google" whatever the locale is, because getString answers the "google" key
     * with a literal before any table lookup.
     */
    public final String getName() {
        return getString("google");
    }

    /**
     * Returns the localized label from SEARCH_LABELS. For example, it gives "Suche" when the
     * locale lookup lands on the "de" row, and "Search" when the lookup falls back to "en".
     */
    public final String getCategory() {
        return getString("category");
    }

    /**
     * This is the same resource path that getIconPath returns. Change both together if the
     * image moves.
     */
    public final String getLogoPath() {
        return "/google_logo.png";
    }

    /**
     * Returns a fixed integer that is the same for every instance. Nothing in this class computes
     * it or reads it back.
     */
    public final int getId() {
        return 536998830;
    }

    /**
     * Resource path of the banner image. This is a different file from the logo image that
     * getLogoPath and getIconPath both return.
     */
    public final String getBannerPath() {
        return "/google_banner.png";
    }

    /**
     * Builds the mobile search URL by filling the three template tokens. Unlike getString, there
     * is no default-language fallback here, so getLocale() must return a non-null value at least
     * two characters long, or the prefix step in lookupLocaleWithPrefix throws.
     */
    public final String buildSearchUrl(String query) {
        // Strings are immutable, so each replaceToken result is assigned back to result, and the
        // next step works on the partly filled URL. The three tokens are filled in order: query,
        // then language, then domain.
        String result = SEARCH_URL_TEMPLATE;
        // The raw query is passed through encodeQuery before it is substituted, so the template
        // receives the encoded form and never the text as the user typed it.
        result = ClientId.replaceToken(result, "{searchTerms}", encodeQuery(query), false, false);
        // The hl value is found in LANGUAGE_MAP in three steps: first the exact locale, then its
        // two-letter prefix with "*", then "en*". For example, "en-GB" has no row of its own, but
        // its prefix "en*" does, so hl=en.
        result = ClientId.replaceToken(result, "{language}",
                lookupLocaleWithPrefix(getLocale(), LANGUAGE_MAP), false, false);

        // Both network codes are read from the app settings before the host is chosen. The
        // decision below uses only these two integers.
        AppController controller = AppController.getInstance();
        int mcc1 = controller.getSettings().getMcc1();
        controller = AppController.getInstance();
        int mcc2 = controller.getSettings().getMcc2();

        // Codes 460/461 (China) select the .cn domain
        String domainSuffix;
        // A match on either code is enough. For example, mcc1 = 262 with mcc2 = 460 still gives
        // ".cn", while 262 with 310 gives ".com".
        if (mcc1 == 460 || mcc1 == 461 || mcc2 == 460 || mcc2 == 461) {
            domainSuffix = ".cn";
        } else {
            domainSuffix = ".com";
        }

        // The domain token is filled last. For example, with locale "ja-JP" matching its exact row
        // and codes 262 and 310, the final URL has the .com host, q set to the encoded query and
        // hl=ja.
        result = ClientId.replaceToken(result, "{domain}", domainSuffix, false, false);
        return result;
    }

    public final String getString(String key) {
        // A null key returns null straight away, before the locale is read, so callers get the
        // same result as for an unknown key.
        if (key == null) {
            return null;
        }

        // Only this method replaces a null locale with the base default. The locale-based lookups
        // below it therefore receive a non-null language as long as getDefaultLocale returns one.
        String language = getLocale();
        if (language == null) {
            language = BaseSearchProvider.getDefaultLocale();
        }

        // Both keys get the same literal, and no table is consulted, so the about-screen title and
        // the provider name always match in every language.
        if (key.equals("google") || key.equals("local_about_title")) {
            return "Google";
        }
        // The about-screen notice comes from TRADEMARK_NOTICES. A locale with its own row, such as
        // "fr-CA", gets that row. A locale for which the base lookup returns null gets the English
        // notice through the "en" retry in findLocalized.
        if (key.equals("local_about")) {
            return findLocalized(language, TRADEMARK_NOTICES);
        }
        // "category" is answered from SEARCH_LABELS, so the category text is the localized word
        // for search, e.g. "Zoek" for "nl-NL".
        if (key.equals("category")) {
            return findLocalized(language, SEARCH_LABELS);
        }

        // Any other key, such as "title", returns null. Callers must handle a null result for keys
        // this provider does not define.
        return null;
    }

    /**
     * Wraps the base lookup with a single fallback: when the base returns null for the given
     * language, the lookup runs again with "en". Both tables passed in by getString contain an
     * "en" row. If a table without an "en" row were passed, both attempts could return null, and
     * so would getString.
     */
    protected final String findLocalized(String language, String[][] table) {
        String result = super.findLocalized(language, table);
        if (result != null) {
            return result;
        }
        // This is the second attempt. The language is replaced outright with "en" rather than
        // shortened to a prefix, so "fr-BE" goes to "en" here unless the base lookup already
        // matched a row for it.
        return super.findLocalized("en", table);
    }

    /**
     * Tries up to three keys in turn and stops at the first non-null result: the full locale, its
     * first two characters followed by "*", and finally "en*". For example, "he-IL" stops at the
     * second step with "iw". For LANGUAGE_MAP, a locale whose prefix has no row, such as "pt-AO"
     * with "pt*", reaches the last step and gets "en".
     */
    protected final String lookupLocaleWithPrefix(String language, String[][] table) {
        String result = super.lookupLocaleWithPrefix(language, table);
        if (result != null) {
            return result;
        }

        // The prefix step is reached only when the exact lookup returns null. At that point, a
        // null language throws NullPointerException and a language shorter than two characters
        // throws StringIndexOutOfBoundsException. Locales of the usual "xx-YY" or "xx" form are at
        // least two characters long, so substring(0, 2) takes the language letters.
        String prefix = new StringBuffer().append(language.substring(0, 2)).append("*").toString();
        result = super.lookupLocaleWithPrefix(prefix, table);
        if (result != null) {
            return result;
        }

        // This is the last resort. With LANGUAGE_MAP it returns "en" from the "en*" row. It can
        // still return null only if the table passed in has no row that the base lookup matches
        // for "en*".
        return super.lookupLocaleWithPrefix("en*", table);
    }

    /**
     * This is the same path as getLogoPath. Keep the two in step.
     */
    public final String getIconPath() {
        return "/google_logo.png";
    }
}
