/*
 * Stand-in for the phone's keys on form items, which MicroEmulator 2.0.4 lacks: it never focuses
 * a CustomItem (the rows a MIDlet draws itself) nor a StringItem button or link, and it drops an
 * item's default command (Item.setDefaultCommand keeps it unlisted and nothing fires it). The
 * PhoneUser commands act on the form on screen as the phone's keys do:
 * "focus TEXT" moves the focus to the custom row whose text holds TEXT (the row left gets
 * traverseOut, the row entered traverse with no direction, both are repainted);
 * "item TEXT" presses the select key on the item whose label or text holds TEXT: its default
 * command, else its first command, goes to its ItemCommandListener. MicroEmulator also reports
 * every StringItem as PLAIN, so a MIDlet that gives only its HYPERLINK items a listener leaves
 * them without one there: a string item with a default command and no listener is taken for such
 * a link, and its command goes to the form's listener when that is an ItemCommandListener.
 */
package stub;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.microemu.MIDletBridge;

public final class FormItems {
    private static CustomItem focused;

    private FormItems() {
    }

    public static synchronized String focus(String text) throws Exception {
        Form form = currentForm();
        for (int i = 0; i < form.size(); i++) {
            Item item = form.get(i);
            if (item instanceof CustomItem && text(item).indexOf(text) != -1) {
                if (focused != null && focused != item) {
                    call(focused, "traverseOut", new Class[0]);
                    call(focused, "repaint", new Class[0]);
                }
                focused = (CustomItem) item;
                call(focused, "traverse", new Class[] { int.class, int.class, int.class, int[].class },
                        0, form.getWidth(), form.getHeight(), new int[4]);
                call(focused, "repaint", new Class[0]);
                return "focus on " + text(item);
            }
        }
        return "no row " + text;
    }

    public static String item(String text) throws Exception {
        Form form = currentForm();
        for (int i = 0; i < form.size(); i++) {
            Item item = form.get(i);
            String label = item.getLabel() == null ? "" : item.getLabel();
            if ((label + " " + text(item)).indexOf(text) != -1) {
                Command command = (Command) field(item, "defaultCommand");
                Vector commands = (Vector) field(item, "commands");
                if (command == null && !commands.isEmpty()) {
                    command = (Command) commands.elementAt(0);
                }
                Object listener = field(item, "commandListener");
                if (listener == null && item instanceof StringItem && field(item, "defaultCommand") != null) {
                    listener = field(form, "listener");
                }
                if (command != null && listener instanceof ItemCommandListener) {
                    ((ItemCommandListener) listener).commandAction(command, item);
                    return command.getLabel() + " on " + (label + " " + text(item)).trim();
                }
            }
        }
        return "no item " + text + " with a command";
    }

    private static Form currentForm() {
        return (Form) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    /** The text an item shows: a string item's or text field's, or a custom row's getText(). */
    private static String text(Item item) throws Exception {
        if (item instanceof StringItem) {
            return String.valueOf(((StringItem) item).getText());
        }
        if (item instanceof TextField) {
            return ((TextField) item).getString();
        }
        try {
            return String.valueOf(item.getClass().getMethod("getText").invoke(item));
        } catch (NoSuchMethodException e) {
            return "";
        }
    }

    /** A field of an Item, or of a Displayable (a form's command listener). */
    private static Object field(Object of, String name) throws Exception {
        Field f = (of instanceof Item ? Item.class : Displayable.class).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(of);
    }

    private static void call(CustomItem item, String name, Class[] types, Object... args) throws Exception {
        Method m = CustomItem.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        m.invoke(item, args);
    }
}
