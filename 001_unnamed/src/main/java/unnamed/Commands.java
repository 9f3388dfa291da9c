/*
 * Holds shared soft-key commands that several screens reuse, so handlers can recognise them by
 * reference equality.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public final class Commands {
    public static final Command OK_ALT_COMMAND = new Command(StringTable.get(9), Command.OK, 1);
    public static final Command OK_COMMAND = new Command(StringTable.get(11), Command.OK, 0);
    public static final Command BACK_COMMAND = new Command(StringTable.get(1), Command.BACK, 0);
    public static final Command EXIT_COMMAND = new Command(StringTable.get(4), Command.EXIT, 0);
    /**
     * A single non-breaking space gives a key that looks blank but still has a non-empty label.
     */
    public static final Command BLANK_COMMAND = new Command("\u00A0", Command.OK, 0);
    
    private Commands() {
    }
}
