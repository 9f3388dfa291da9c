/*
 * Stand-in for the phone's user where the phone, not the MIDlet, acts (a text message arriving,
 * time passing, the home screen, the phone's language, the search field, the keys on form items
 * the emulator lacks): reads one command per line from standard input, in the terminal that
 * started the emulator, and hands it to the stand-in that acts on it.
 * "help" lists the commands. Tests call perform() directly.
 */
package stub;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public final class PhoneUser implements Runnable {
    private static final String HELP = "commands: help\n"
            + "  home              show the home screen and the MIDlet's entry on it\n"
            + "  type WORDS        type the words in the MIDlet's home-screen entry\n"
            + "  option N          pick option N (from 1) of the home-screen entry\n"
            + "  key NAME          press a key (MSK, LSK, ...) on the home-screen entry\n"
            + "  language LOCALE   change the phone's language, e.g. de-DE\n"
            + "  providers         open the search field: its search providers\n"
            + "  setdefault ID     set the search field's default provider\n"
            + "  search WORDS      search from the search field\n"
            + "  abouttexts        the search field's about texts\n"
            + "  focus TEXT        focus on the form row holding TEXT\n"
            + "  item TEXT         press the select key on the form item holding TEXT";

    /** Starts reading commands, unless -Dstub.user=false (the tests set it). */
    static void start() {
        if (!"false".equals(System.getProperty("stub.user"))) {
            Thread thread = new Thread(new PhoneUser(), "phone user");
            thread.setDaemon(true);
            thread.start();
        }
    }

    @Override
    public void run() {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        try {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                int space = line.indexOf(' ');
                String command = space < 0 ? line : line.substring(0, space);
                String argument = space < 0 ? "" : line.substring(space + 1).trim();
                try {
                    System.out.println(perform(command, argument));
                } catch (Exception e) {
                    System.out.println(command + ": " + e);
                }
            }
        } catch (Exception e) {
            System.out.println("phone user: " + e);
        }
    }

    /** Performs one command and returns what the phone shows of it. */
    public static String perform(String command, String argument) throws Exception {
        switch (command) {
        case "home": return HomeScreen.INSTANCE.show();
        case "type": return HomeScreen.INSTANCE.type(argument);
        case "option": return HomeScreen.INSTANCE.option(Integer.parseInt(argument));
        case "key": return HomeScreen.INSTANCE.key(argument);
        case "language": return HomeScreen.INSTANCE.watch(() -> UiStatus.INSTANCE.setLanguage(argument));
        case "providers": return SearchField.providers();
        case "setdefault": return SearchField.setDefault(Integer.parseInt(argument));
        case "search": return SearchField.search(argument);
        case "abouttexts": return SearchField.aboutTexts();
        case "focus": return FormItems.focus(argument);
        case "item": return FormItems.item(argument);
        default: return HELP;
        }
    }
}
