package unnamed;

import javax.microedition.lcdui.Command;

public final class Commands {
    public static final Command OK_ALT_COMMAND = new Command(StringTable.get(9), 4, 1);
    public static final Command OK_COMMAND = new Command(StringTable.get(11), 4, 0);
    public static final Command BACK_COMMAND = new Command(StringTable.get(1), 2, 0);
    public static final Command EXIT_COMMAND = new Command(StringTable.get(4), 7, 0);
    public static final Command BLANK_COMMAND = new Command("\u00A0", 4, 0);
    
    private Commands() {
    }
}
