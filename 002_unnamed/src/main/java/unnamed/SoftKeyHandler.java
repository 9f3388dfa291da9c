/*
 * Callback contract for soft-key and scroll-key presses, activation and named commands, with
 * display names for six keys.
 */
package unnamed;

public interface SoftKeyHandler {
    final static String keyNames[] = {"MSK", "LSK", "LeftScrollKey", "RightScrollKey",
        "UpScrollKey", "DownScrollKey"
    };

    void onActivated();

    void onKeyPressed(int keyId);

    void onCommand(String commandId);
}
