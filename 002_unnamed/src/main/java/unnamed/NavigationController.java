/*
 * Drives the main menu form and the panels opened from it. The main BannerForm is built lazily and
 * filled either with caller-supplied items or with items from ModuleManager, then shown through
 * the dialog helper with focus moved to the card matching the saved selection. Panels, about and
 * help screens open on request, and currentIndex remembers the last panel or search index so the
 * about screen can refer to it. release and reset drop the cached screens so the next call
 * rebuilds them.
 */
package unnamed;

import com.nokia.mid.appl.isuite.AppController;
import javax.microedition.lcdui.Item;

public final class NavigationController
{
    private BannerForm mainForm;
    private ItemEditForm currentScreen;
    private AboutScreens menuBuilder;
    /**
     * -1 means no panel is current.
     */
    private int currentIndex = -1;

    public void release()
    {
        if (this.currentScreen != null)
        {
            this.currentScreen.release(false);
            this.currentScreen = null;
        }

        if (this.menuBuilder != null)
        {
            this.menuBuilder.clearItems();
            this.menuBuilder = null;
        }

        if (this.mainForm != null)
        {
            this.mainForm.reset();
            this.mainForm = null;
        }
    }

    /**
     * Appends to the existing form without clearing it, so repeated calls accumulate items; a null
     * or empty array just shows the form as it is.
     */
    public void setItems(Item[] items)
    {
        if (this.mainForm == null)
        {
            this.mainForm = new BannerForm(
                    LocalizedStrings.getInstance().getString(25));
        }

        if ((items != null) && (items.length > 0))
        {
            for (int i = 0; i < items.length; i++)
            {
                this.mainForm.append(items[i]);
            }
        }

        focusMatchingItem();

        AppController.getInstance().getDialogHelper().setScreen(this.mainForm);

        // Reset because the main form, not a panel, is now showing.
        this.currentIndex = -1;
    }

    public void showMenu(boolean back)
    {
        if (this.mainForm != null)
        {
            // Because the form is emptied here, the size check below passes for an existing form
            // too, so the menu is rebuilt from ModuleManager on every call.
            this.mainForm.deleteAll();
        }

        Item[] items = null;

        if ((this.mainForm == null) || (this.mainForm.size() == 0))
        {
            if (this.mainForm == null)
            {
                this.mainForm = new BannerForm(
                        LocalizedStrings.getInstance().getString(25));
            }

            if ((items = ModuleManager.getInstance().buildItems()) != null)
            {
                for (int i = 0; i < items.length; i++)
                {
                    this.mainForm.append(items[i]);
                }
            }
        }

        AppController.getInstance().getDialogHelper().pushScreen(this.mainForm, true);

        focusMatchingItem();
    }

    /**
     * Index 0 is skipped, so at least two items are needed. Example: saved id 4 with items
     * [banner, card 2, card 4] checks i=1, matches at i=2 and focuses that card; only the first
     * match counts, and -1 means no saved selection.
     */
    private void focusMatchingItem()
    {
        AppController appCtrl = AppController.getInstance();

        int id = appCtrl.getSettings().getSelectedItem();

        if ((this.mainForm != null) && (id != -1) &&
                (this.mainForm.size() > 1))
        {
            int i = 1;
            for (int count = this.mainForm.size(); i < count; i++)
            {
                Item item = this.mainForm.get(i);

                if (((item instanceof TextCard)) &&
                        (((TextCard)item).getIndex() == id))
                {
                    appCtrl.getDisplay().setCurrentItem(item);

                    this.mainForm.setCurrentItem(item);

                    break;
                }
            }
        }
    }

    public void showScreen(int id)
    {
        // Recorded even when openPanel returns null and nothing is shown.
        this.currentIndex = id;

        this.currentScreen = ModuleManager.getInstance().openPanel(id);

        if (this.currentScreen != null)
        {
            AppController.getInstance().getDialogHelper().setScreen(this.currentScreen);
        }
    }

    public void showAbout()
    {
        if (this.menuBuilder == null)
        {
            this.menuBuilder = new AboutScreens();
        }

        AppController appCtrl = AppController.getInstance();

        // While the main form is current the about screen gets -1 instead of the last panel index.
        appCtrl.getDialogHelper().pushScreen(
                this.menuBuilder.createAboutScreen((appCtrl.getDisplay().getCurrent() instanceof BannerForm) ?
                        -1 :
                        this.currentIndex), true);
    }

    public void showHelp(int id)
    {
        if (this.menuBuilder == null)
        {
            this.menuBuilder = new AboutScreens();
        }

        AppController appCtrl = AppController.getInstance();

        appCtrl.getDialogHelper().pushScreen(this.menuBuilder.getScreen(id), true);
    }

    public void search(int index, String query)
    {
        this.currentIndex = index;

        AppController.getInstance().search(index, query);
    }

    /**
     * The form is dropped after refreshing modules so the next setItems or showMenu rebuilds it.
     */
    public void reset()
    {
        ModuleManager.getInstance().refreshModules();

        if (this.mainForm != null)
        {
            this.mainForm.reset();
            this.mainForm = null;
        }
    }
}
