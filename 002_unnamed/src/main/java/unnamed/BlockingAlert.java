package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import com.nokia.mid.appl.isuite.AppController;

/**
 * A blocking alert (pops up a message and waits for user to press ok).
 */
public final class BlockingAlert extends Alert implements CommandListener {

   /** This is the ok command we set for this alert. */
   private Command okCommand = new Command(
           LocalizedStrings.getInstance().getString(4),
           Command.OK, 0);

   /** This boolean defines the return status of {@link #showAndWait()}. */
   private boolean accepted = false;

   /**
    * This boolean defines when {@link #showAndWait()} can return.
    */
   private volatile boolean dismissed = false;

   /**
    * Create a new alert.
    *
    * @param title the title of the alert. This can be null.
    * @param text The text of the alert. This can be null or empty.
    * @param img ignored; the alert is created without an icon.
    * @param type The type of the alert.
    */
   public BlockingAlert(final String title, final String text, final Image img, final AlertType type) {
      super(title, text, null, type);
      // FOREVER keeps the alert up until a command is chosen.
      setTimeout(Alert.FOREVER);
      setCommandListener(this);

      addCommand(okCommand);
   }

   /**
    * Listens to alert commands.
    *
    * @param c The command to act to.
    * @param d ignored.
    */
   public void commandAction(final Command c, final Displayable d) {
      // Only the ok command ends the wait. Other commands leave the alert open.
      if (c == okCommand) {
         accepted = true;
         dismissed = true;
      }
   }

   /**
    * Shows the alert, waits until the user presses ok and then shows the previous displayable again.
    *
    * @return {@code true} once the user pressed Ok.
    */
   public boolean showAndWait() {
      // The current displayable is saved first so it can be restored after the alert is dismissed.
      final Displayable current = AppController.getInstance().getCurrentDisplayable();
      AppController.getInstance().showDisplayable(this, true);

      // Wait until ok was pressed.
      while(!dismissed) {
         try {
            // This polls every 75 ms. It must not run on the thread that delivers commandAction,
            // or dismissed never becomes true.
            Thread.sleep(75);
         } catch (InterruptedException ignore) {}
      }

      // Show the previous displayable after the alert has been accepted.
      AppController.getInstance().showDisplayable(current, true);
      // This is always true when reached, since only Ok ends the wait.
      return accepted;
   }
}
