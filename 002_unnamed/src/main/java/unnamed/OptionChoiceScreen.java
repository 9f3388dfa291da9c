/*
 * Form presenting five mutually exclusive options in a medium plain system font; it reports the
 * chosen index and handles one command itself, passing all others to ItemEditForm.
 */
package unnamed;

import com.nokia.mid.appl.isuite.AppController;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

public final class OptionChoiceScreen extends ItemEditForm
{
    private ChoiceGroup choiceGroup = null;
    private StringItem infoItem = null;

    /**
     * options needs at least five entries; only the first five are used, and a shorter array
     * throws ArrayIndexOutOfBoundsException.
     */
    public OptionChoiceScreen(int moduleId, String title, Image icon, String[] options)
    {
        super(moduleId, title, icon, 3);
        // Exactly one option is selected at a time.
        this.choiceGroup = new ChoiceGroup("", Choice.EXCLUSIVE);

        this.choiceGroup.append(options[0], null);
        this.choiceGroup.append(options[1], null);
        this.choiceGroup.append(options[2], null);
        this.choiceGroup.append(options[3], null);
        this.choiceGroup.append(options[4], null);

        for (int i = 0; i < this.choiceGroup.size(); i++)
        {
            this.choiceGroup.setFont(i, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        }

        append(this.choiceGroup);
    }

    /**
     * After release the choice group is null, so selectedIndex must not be called again.
     */
    public void release(boolean full)
    {
        super.release(full);

        if (this.choiceGroup != null)
        {
            this.choiceGroup.deleteAll();

            this.choiceGroup = null;
        }
    }

    public int selectedIndex()
    {
        return this.choiceGroup.getSelectedIndex();
    }

    /**
     * Command 7 from CommandSet opens a telephone URL and is not passed on; every other command
     * goes to the superclass.
     */
    public void commandAction(Command c, Item item)
    {
        if (c.equals(CommandSet.getInstance().getCommand(7)))
        {
            AppController.getInstance().openUrl("tel:+15555550100");

            return;
        }

        super.commandAction(c, item);
    }
}
