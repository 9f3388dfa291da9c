/*
 * Subscribes to the language setting at construction; on a change, it clears cached localized
 * strings and refreshes the standby display.
 */
package unnamed;

public final class ProfileLanguageListener implements SelectionListener {

  public ProfileLanguageListener() {
    openProfile(this);
  }

  /**
   * Failures while creating or subscribing are logged and yield null; the constructor does not
   * keep the returned connection.
   */
  private static SettingsConnection openProfile(
      final SelectionListener selectionListener) {
    try {
      final SettingsConnection connection;
      (connection = SettingsConnection.create()).subscribe(
          "language", selectionListener);
      return connection;
    }
    catch (Exception ex) {

      Log.debug("Exception in opening connection to profile");
      return null;
    }
  }

  public final void onSelection(final String property,
      final String[] array) {
    if (property.equalsIgnoreCase("language")) {
      String locale;
      // For example, [en, US] gives en_US, and [en] or [en, empty] gives en; the built locale only
      // serves as a non-null check.
      if (array.length > 0 && array[0] != null) {
        if (array.length == 1
            || array[1] == null
            || array[1].length() == 0) {
          locale = array[0];
        }
        else {
          final StringBuffer sb;
          (sb = new StringBuffer(5)).append(array[0]);
          sb.append('_');
          sb.append(array[1]);
          locale = sb.toString();
        }
      }
      else {
        locale = null;
      }
      if (locale != null) {
        LocalizedStrings.getInstance().clear();
        ActiveStandbyHandler.getInstance().update();
      }
    }
  }
}
