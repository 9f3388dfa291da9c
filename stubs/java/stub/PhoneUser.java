/*
 * Stand-in for the phone's user where the phone, not the MIDlet, acts (a text message arriving,
 * time passing, the home screen, the phone's language, the keys on form items the emulator lacks): reads one command per line from standard
 * input, in the terminal that started the emulator, and hands it to the stand-in that acts on it.
 * "help" lists the commands. Tests call perform() directly.
 */
package stub;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public final class PhoneUser implements Runnable {
    private static final String HELP = "commands: help, focus TEXT (focus on the row holding TEXT), item TEXT (select key on the item holding TEXT)";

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
        if (command.equals("focus")) {
            return FormItems.focus(argument);
        }
        if (command.equals("item")) {
            return FormItems.item(argument);
        }
        return HELP;
    }
}
