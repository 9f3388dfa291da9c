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
            + "  item TEXT         press the select key on the form item holding TEXT\n"
            + "  sms NUMBER[:PORT] TEXT   a text message from NUMBER reaches the phone (for PORT)\n"
            + "  sent                     the text messages the phone sent\n"
            + "  hold on|off              the service number holds back its replies, or replies at once\n"
            + "  reply [broken]           the service number sends the replies it held (broken: bad signature)\n"
            + "  alarm                    time passes to the alarms set: each starts its MIDlet if closed\n"
            + "  start                    the user starts the suite's MIDlet from the phone's menu\n"
            + "  service NAME on|off      the phone's service localmsg://NAME becomes reachable or not\n"
            + "  settings                 the phone's settings that nokia.phone-status keeps";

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
        default: break;
        }
        String[] words = argument.split(" ", 2);
        if (command.equals("sms") && words.length == 2) {
            int colon = words[0].indexOf(':');
            return SmsConnector.deliver(colon < 0 ? words[0] : words[0].substring(0, colon),
                    colon < 0 ? null : words[0].substring(colon + 1), words[1]);
        } else if (command.equals("sent")) {
            return SmsConnector.sent();
        } else if (command.equals("hold") && (argument.equals("on") || argument.equals("off"))) {
            return ServiceNumber.hold(argument.equals("on"));
        } else if (command.equals("reply") && (argument.isEmpty() || argument.equals("broken"))) {
            return ServiceNumber.release(argument.equals("broken"));
        } else if (command.equals("alarm")) {
            return Push.fireAlarms();
        } else if (command.equals("start")) {
            return Push.start(Push.firstMidlet());
        } else if (command.equals("service") && words.length == 2 && (words[1].equals("on") || words[1].equals("off"))) {
            return LocalService.setReachable(words[0], words[1].equals("on"));
        } else if (command.equals("settings")) {
            return PhoneStatusService.settings();
        }
        return HELP;
    }
}
