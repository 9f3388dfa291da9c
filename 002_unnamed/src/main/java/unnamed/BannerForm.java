/*
 * Builds a selection form that shows a bold caption, a dotted one-pixel separator line and a set
 * of commands, then routes those commands to the application controller, list manager and standby
 * handler. setCurrentItem offers command 5 only while a TextCard is current, and commandAction
 * reads that item to store the selection and then either show a screen or run the pending search.
 * Which back-style command the form offers depends on the screen shown while it is built and on
 * whether a selection is already stored. reset empties the form and detaches it as listener.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

import com.nokia.mid.appl.isuite.AppController;

public final class BannerForm extends Form implements CommandListener {
    /**
     * Last non-null item passed to setCurrentItem; command 5 reads the selected card's index and
     * text from it.
     */
    private Item currentItem;
    private Image banner;

    public BannerForm(String title) {
        super(title);

        StringItem description = new StringItem(null, LocalizedStrings.getInstance().getString(27));
        description.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        append(description);

        // One pixel per column, ten less than the form width; the form must be at least 10 pixels
        // wide or the allocation throws.
        int[] bannerData = new int[getWidth() - 10];
        // ORing in 0xff000000 makes every lit pixel fully opaque, whatever alpha the display color
        // reports.
        int fgColor = (AppController.getInstance().getDisplay().getColor(Display.COLOR_FOREGROUND) | 0xff000000);
        for (int i = 0; i < bannerData.length; i++) {
            // Even columns stay 0, which is fully transparent, and odd ones take the color, giving
            // a dotted line: a width of 16 gives six pixels [0, fg, 0, fg, 0, fg].
            bannerData[i] = i % 2 == 0 ? 0 : fgColor;
        }

        // processAlpha is true so the transparent gaps stay see-through instead of being drawn
        // black.
        banner = Image.createRGBImage(bannerData, bannerData.length, 1, true);
        append(banner);

        // The form is still being built, so getCurrent is the screen being left: from an
        // ItemEditForm only command 1 is offered, otherwise 4 when a selection is stored (not -1)
        // and 10 when none is.
        if (AppController.getInstance().getDisplay().getCurrent() instanceof ItemEditForm) {
            addCommand(CommandSet.getInstance().getCommand(1));
        } else {
            if (AppController.getInstance().getSettings().getSelectedItem() != -1) {
                addCommand(CommandSet.getInstance().getCommand(4));
            } else {
                addCommand(CommandSet.getInstance().getCommand(10));
            }
        }

        addCommand(CommandSet.getInstance().getCommand(2));
        addCommand(CommandSet.getInstance().getCommand(6));

        setCommandListener(this);
    }

    /**
     * Removes all items, drops both references and unregisters the listener, so commands issued
     * after reset no longer reach commandAction.
     */
    public final void reset() {
        deleteAll();
        currentItem = null;
        banner = null;

        setCommandListener(null);
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Commands 4 and 10 end the screen the same way; the constructor adds only one of them.
        if (command.equals(CommandSet.getInstance().getCommand(4)) || command.equals(CommandSet.getInstance().getCommand(10))) {
            AppController.getInstance().stopScreen();
        } else if (command.equals(CommandSet.getInstance().getCommand(1))) {
            // With a pending request, command 1 stops the screen like 4 and 10; otherwise it only
            // pops back to the previous screen.
            if (AppController.getInstance().isPending()) {
                AppController.getInstance().stopScreen();
            } else {
                AppController.getInstance().getDialogHelper().popScreen();
                return;
            }
        } else if (command.equals(CommandSet.getInstance().getCommand(5))) {
            // Does nothing unless the current item is a TextCard, the only case in which
            // setCurrentItem adds command 5.
            if (this.currentItem != null && (this.currentItem instanceof TextCard)) {
                int itemId = ((TextCard)this.currentItem).getIndex();

                // The stored selection is read back just below, so it must be set before the
                // module lookup and the search.
                AppController.getInstance().getSettings().setSelectedItem(itemId);
                // The standby image is updated with the module's icon and the card text only when
                // AI is supported and a module matches the id.
                if (AppController.isAiSupported()) {
                    BaseSearchProvider moduleInfo = ModuleManager.getInstance().findModule(AppController.getInstance().getSettings().getSelectedItem());
                    if (moduleInfo != null) {
                        ActiveStandbyHandler.getInstance().updateImage(moduleInfo.getIconPath(), ((TextCard)this.currentItem).getText());
                    }
                }

                // Without a pending request the chosen list is shown. With one, an active standby
                // only stops the screen; otherwise the pending payload is searched with the new
                // selection and then cleared so it does not run again.
                if (!AppController.getInstance().isPending()) {
                    AppController.getInstance().getListManager().showScreen(itemId);
                } else {
                    if (ActiveStandbyHandler.getInstance().isActive()) {
                        AppController.getInstance().stopScreen();
                    } else {
                        AppController.getInstance().getListManager().search(AppController.getInstance().getSettings().getSelectedItem(), ActiveStandbyHandler.getInstance().getPendingPayload());
                        ActiveStandbyHandler.getInstance().clearPendingPayload(null);
                    }
                }
            }

            return;
        } else if (command.equals(CommandSet.getInstance().getCommand(2))) {
            AppController.getInstance().getListManager().showHelp(-1);
            return;
        } else {
            if (command.equals(CommandSet.getInstance().getCommand(6))) {
                AppController.getInstance().getListManager().showAbout();
            }
        }
    }

    /**
     * A null argument is ignored and the previous item is kept; any other item replaces it, and
     * command 5 is added for a TextCard and removed for anything else.
     */
    public final void setCurrentItem(Item newItem) {
        if (newItem == null) {
            return;
        }

        this.currentItem = newItem;
        if (this.currentItem == null || !(this.currentItem instanceof TextCard)) {
            removeCommand(CommandSet.getInstance().getCommand(5));
        } else {
            addCommand(CommandSet.getInstance().getCommand(5));
        }
    }
}
