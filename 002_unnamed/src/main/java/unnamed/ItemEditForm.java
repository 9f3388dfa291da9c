/*
 * Builds a form that shows an image, a text field and a button. When command 3 fires on either
 * item, the typed text goes to the list manager's search together with this form's id. The other
 * screen commands are routed to help, about, menu or stopping the screen. The text field and
 * button are static and reused by every form; release clears this form and, when asked, drops them
 * so the next constructor creates new ones.
 */
package unnamed;

import com.nokia.mid.appl.isuite.AppController;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class ItemEditForm extends Form implements CommandListener, ItemCommandListener
{
  // Shared by all instances, created on first use
  private static TextField inputField;
  private static StringItem searchButton;
  private int itemId;
  private Image image;
  private ImageItem imageItem;
  private Item[] items;
  
  public ItemEditForm(int id, String title, Image image, int flag)
  {
    super(title);
    itemId = id;
    this.image = image;
    imageItem = new ImageItem(null, this.image, Item.LAYOUT_DEFAULT, null);
    
    // Both labels use localized string 18, and the field accepts up to 1000 characters.
    if (inputField == null)
      inputField = new TextField(LocalizedStrings.getInstance().getString(18), "", 1000, TextField.ANY);
    if (searchButton == null)
      searchButton = new StringItem("", LocalizedStrings.getInstance().getString(18), Item.BUTTON);
    
    // Only one of commands 4 and 10 is added, chosen by the prompt setting; commandAction treats
    // both the same way.
    if (AppController.getInstance().getSettings().isPromptEnabled()) {
      addCommand(CommandSet.getInstance().getCommand(4));
    } else {
      addCommand(CommandSet.getInstance().getCommand(10));
    }
    addCommand(CommandSet.getInstance().getCommand(6));
    addCommand(CommandSet.getInstance().getCommand(8));
    
    setCommandListener(this);
    if (searchButton != null)
    {
      // Command 3 on either shared item reaches commandAction(Command, Item), which runs the
      // search.
      searchButton.addCommand(CommandSet.getInstance().getCommand(3));
      searchButton.setLayout(Item.LAYOUT_CENTER);
      searchButton.setItemCommandListener(this);
    }
    if (inputField != null)
    {
      inputField.setDefaultCommand(CommandSet.getInstance().getCommand(3));
      inputField.setItemCommandListener(this);
    }
    addCommand(CommandSet.getInstance().getCommand(2));
    items = new Item[] { imageItem, inputField, searchButton };
    deleteAll();
    for (int i = 0; i < items.length; i++) {
      append(items[i]);
    }
  }
  
  /**
   * With clearShared false the shared field and button stay for later forms; with true they are
   * dropped, and the next constructor recreates them.
   */
  public void release(boolean clearShared)
  {
    deleteAll();
    if (imageItem != null)
    {
      imageItem.setImage(null);
      imageItem = null;
      image = null;
    }
    if ((clearShared) && (inputField != null))
    {
      inputField.setDefaultCommand(null);
      inputField = null;
    }
    if ((clearShared) && (searchButton != null))
    {
      searchButton.setDefaultCommand(null);
      searchButton = null;
    }
  }
  
  public void commandAction(Command command, Item item)
  {
    if (command.equals(CommandSet.getInstance().getCommand(3))) {
      // Searches with this form's id and the field's current text.
      AppController.getInstance().getListManager().search(itemId, inputField.getString());
    }
  }
  
  public void commandAction(Command command, Displayable displayable)
  {
    if (command.equals(CommandSet.getInstance().getCommand(2)))
    {
      AppController.getInstance().getListManager().showHelp(-1);
    }
    else if (command.equals(CommandSet.getInstance().getCommand(6)))
    {
      AppController.getInstance().getListManager().showAbout();
    }
    else if ((command.equals(CommandSet.getInstance().getCommand(4))) || (command.equals(CommandSet.getInstance().getCommand(10))))
    {
      AppController.getInstance().stopScreen();
    }
    else if (command.equals(CommandSet.getInstance().getCommand(8)))
    {
      AppController.getInstance().getListManager().showMenu(true);
    }
  }
  
  public final int getItemId() {
    return itemId;
  }
}
