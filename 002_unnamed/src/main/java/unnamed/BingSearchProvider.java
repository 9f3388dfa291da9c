/*
 * Supplies the Bing search provider on top of BaseSearchProvider: a fixed display name, logo,
 * banner and icon paths, a numeric id, and a search URL made by placing the encoded query into a
 * fixed template. Text lookups go through getString, which serves the name directly and the legal
 * notice from a per-locale table, retrying with English when no entry is found. The constructor
 * hands the base class the table of mobile country codes. The icon path is the logo path, so
 * ActiveStandbyHandler.open loads "/msn_logo.png" when this provider is the selected module.
 */
package unnamed;

/**
 * A SearchProvider implementation that uses the Bing mobile web site for making searches.
 */
public final class BingSearchProvider extends BaseSearchProvider {

   /**
    * Mobile country codes handed to the base provider.
    */
   private static final int[] codes = {
      0x000, 0x0E8, 0x0CE, 0x0EE, 0x0F4, 0x0D0, 0x106, 0x110,
      0x0DE, 0x0CC, 0x0F2, 0x0D6, 0x0F0, 0x0E4, 0x11E, 0x0EB,
      0x0EA, 0x2D2, 0x2D4, 0x12E, 0x2DA, 0x14E, 0x136, 0x137,
      0x138, 0x139, 0x13A, 0x13B, 0x13C, 0x2DE, 0x25B, 0x25A,
      0x19F, 0x25C, 0x28F, 0x25D, 0x1F9, 0x194, 0x1FE, 0x1B9,
      0x1B8, 0x1F6, 0x212, 0x20D, 0x1CD, 0x1CC, 0x1C6, 0x1D2,
      0x1AA, 0x1A2, 0x1A0, 0x1A3, 0x1A6, 0x1AB, 0x1A4, 0x1A5,
      0x1A8, 0x1AE, 0x1AF, 0x19C, 0x114, 0x0D5, 0x11B, 0x190,
      0x101, 0x2E0, 0x0DA, 0x11C, 0x2DC, 0x2C8, 0x0DB, 0x118,
      0x0E6, 0x172, 0x2E4, 0x2C2, 0x0F8, 0x11A, 0x10A, 0x0CA,
      0x122, 0x2C0, 0x2C4, 0x0D8, 0x112, 0x195, 0x1A9, 0x191,
      0x1B5, 0x0F7, 0x0F6, 0x10E, 0x126, 0x116, 0x269, 0x103,
      0x2C6, 0x19A, 0x2CA, 0x2CC, 0x203, 0x104, 0x14A, 0x0E2,
      0x0FA, 0x0DC, 0x0E7, 0x125, 0x1B4, 0x280, 0x208, 0x1B6,
      0x0FF, 0x1B2, 0x1C4
   };

   /** Legal notice texts, one per locale. */
   private static final String[][] localeTexts = {
      // English (default if no locale match found)
      { "en", "\u00A9 2009 Microsoft Corp. \n\nAll rights Reserved.\n\nTerms of use (http://mid.live.com/terms.aspx) \n\nPrivacy Policy (http://mid.live.com/privacy.aspx)" },
      // DK
      { "da-DK", "\u00A9 2009 Microsoft Corp. \n\nAlle rettigheder forbeholdes. \n\nVilkår for anvendelse (http://mid.live.com/terms.aspx) \n\nErklæring om beskyttelse af personlige oplysninger (http://mid.live.com/privacy.aspx)" },
      // DE
      { "de", "\u00A9 2009 Microsoft Corp. \n\nAlle Rechte vorbehalten. \n\nNutzungsbedingungen (http://mid.live.com/terms.aspx) \n\nDatenschutzrichtlinie (http://mid.live.com/privacy.aspx)" },
      // ES
      { "es-ES", "\u00A9 2009 Microsoft Corp. \n\nReservados todos los derechos. \n\nCondiciones de uso (http://mid.live.com/terms.aspx) \n\nPolítica de privacidad (http://mid.live.com/privacy.aspx)" },
      // FI
      { "fi-FI", "\u00A9 2009 Microsoft Corp. \n\nKaikki oikeudet pidätetään. \n\nKäyttöehdot (http://mid.live.com/terms.aspx) \n\nTietosuojakäytäntö (http://mid.live.com/privacy.aspx)" },
      // FR-CA
      { "fr-CA", "\u00A9 2009 Microsoft Corp. \n\nTous droits réservés. \n\nConditions d'utilisation (http://mid.live.com/terms.aspx) \n\nDéclaration de confidentialité (http://mid.live.com/privacy.aspx)" },
      // FR-FR
      { "fr-FR", "\u00A9 2009 Microsoft Corp. \n\nTous droits réservés. \n\nConditions d'utilisation (http://mid.live.com/terms.aspx) \n\nDéclaration de confidentialité (http://mid.live.com/privacy.aspx)" },
      // IT
      { "it", "\u00A9 2009 Microsoft Corp. \n\nTutti i diritti riservati. \n\nTermini di utilizzo (http://mid.live.com/terms.aspx) \n\nInformativa sulla privacy (http://mid.live.com/privacy.aspx)" },
      // NO
      { "no-NO", "\u00A9 2009 Microsoft Corp. \n\nMed enerett. \n\nVilkår for bruk (http://mid.live.com/terms.aspx) \n\nPersonvernerklæring (http://mid.live.com/privacy.aspx)" },
      // NL
      { "nl-NL", "\u00A9 2009 Microsoft Corp. \n\nAlle rechten voorbehouden. \n\nGebruiksrechtovereenkomst (http://mid.live.com/terms.aspx) \n\nPrivacybeleid (http://mid.live.com/privacy.aspx)" },
      // PT
      { "pt-BR", "\u00A9 2009 Microsoft Corp. \n\nTodos os direitos reservados. \n\nTermos de uso (http://mid.live.com/terms.aspx) \n\nPolítica de Privacidade (http://mid.live.com/privacy.aspx)" },
      // SE
      { "sv", "\u00A9 2009 Microsoft Corp. \n\nMed ensamrätt. \n\nVillkor för användning (http://mid.live.com/terms.aspx) \n\nSekretesspolicy (http://mid.live.com/privacy.aspx)" },
      // TR
      { "tr-TR", "\u00A9 2009 Microsoft Corp. \n\nTüm hakları saklıdır. \n\nKullanım Koşulları (http://mid.live.com/terms.aspx) \n\nGizlilik İlkesi (http://mid.live.com/privacy.aspx)" },
      // KR
      { "ko-KR", "\u00A9 2009 Microsoft Corp. \n\nAll rights reserved. \n\n서비스 계약 (http://g.live.com/0TO_/kokr) \n\n개인 정보 보호 정책 (http://g.live.com/0PR_/kokr)" },
      // TW
      { "zh-TW", "\u00A9 2009 Microsoft Corp. \n\nAll rights Reserved. \n\n使用規定 (http://g.msn.com.tw/0TO_/zhtw) \n\n隱私權聲明 (http://g.msn.com.tw/0PR_/zhtw)" },
      // HK
      { "zh-HK", "\u00A9 2009 Microsoft Corp. \n\nAll rights Reserved. \n\n使用規定 (http://g.msn.com.hk/0TO_/zhhk) \n\n私隱權聲明 (http://g.msn.com.hk/0PR_/zhhk)" },
      // CN
      { "zh-CN", "\u00A9 2009 Microsoft Corp. \n\n保留所有权利。\n\n使用条款 (http://g.msn.com/0TO_/zhcn) \n\n隐私声明 (http://g.msn.com/0PR_/zhcn)" },
      // JP
      { "ja-JP", "\u00A9 2009 Microsoft Corp. \n\nAll rights Reserved. \n\n使用条件 (http://mid.live.com/terms.aspx) \n\nプライバシー (http://mid.live.com/privacy.aspx)" }
   };

   /**
    * Looks up the text for the locale, falling back to English when none is found.
    */
   protected final String findLocalized(final String locale, final String[][] texts) {
      // Asks the base class for the entry matching the given locale in the table.
      String result = super.findLocalized(locale, texts);
      // A null result means no match, so the lookup is repeated with the "en" key, which is the
      // first row of localeTexts.
      while(result ==  null) {
         result = super.findLocalized("en", texts);
      }
      return result;
   }

   /**
    * Answers a fixed set of labels and returns null for a null label or any other label.
    */
   public final String getString(final String label) {
      if(label == null)
         return null;
      // Without a provider locale the base class default is used, so "local_about" still resolves
      // to some text.
      String locale = getLocale();
      if(locale == null)
         locale = BaseSearchProvider.getDefaultLocale();
      // Both title labels share the same fixed name and do not depend on the locale.
      if(label.equals("live_search") || label.equals("local_about_title"))
         return "Bing";
      else if(label.equals("local_about"))
         return findLocalized(locale, localeTexts);
      // Labels not listed above, such as "local_about_title" in other casing, get null because the
      // comparison is case-sensitive.
      return null;
   }

   /**
    * Builds the results page address for one query.
    */
   public final String buildSearchUrl(final String query) {
      final String template = "http://m.bing.com/Search/Results.aspx?mid=3009&go=GO&q={searchTerms}";
      // Only the first "{searchTerms}" is replaced, and the template holds exactly one; the two
      // boolean flags are ignored by replaceToken. If encodeQuery returns "foo+bar", the result
      // ends in "&q=foo+bar".
      return ClientId.replaceToken(template, "{searchTerms}", encodeQuery(query), false, false);
   }

   public final int getId() {
      return 0x2001F3AF;
   }

   public final String getLogoPath() {
      return "/msn_logo.png";
   }

   /**
    * The banner path is separate from the logo path, which the icon also uses.
    */
   public final String getBannerPath() {
      return "/msn_banner.png";
   }

   /**
    * Returning the logo path means the Active Standby icon and the logo are the same image.
    */
   public final String getIconPath() {
      return getLogoPath();
   }

   public final String getName() {
      // Resolves to the fixed title that getString returns for "live_search".
      return getString("live_search");
   }

   /**
    * The category text comes from the shared LocalizedStrings table at index 14, not from this
    * provider's own texts, so it follows the application language.
    */
   public final String getCategory() {
      return LocalizedStrings.getInstance().getString(14);
   }

   /**
    * The static codes array is assigned itself rather than copied, so every instance of this class
    * shares the same array.
    */
   public BingSearchProvider() {
      countryCodes = codes;
   }
}
