/*
 * Alert that shows a message over another screen until it is hidden, optionally with a running
 * indefinite gauge. showOverCurrent or showOver records the screen to return to, and hideWaitAlert
 * switches back to it; hiding before showing throws. The cancel command either stops the current
 * screen or starts a RequestThread, depending on the alert's text.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;

import com.nokia.mid.appl.isuite.AppController;

public final class WaitAlert extends Alert implements CommandListener {

  private Displayable previousDisplayable;

  private Command dismissCommand;

  private Command cancelCommand;

  WaitAlert(final String text, final boolean showGauge, final boolean canCancel) {
    super(LocalizedStrings.getInstance().getString(25), text, null,
        AlertType.INFO);
    // The alert stays up until a command is used.
    setTimeout(Alert.FOREVER);
    this.dismissCommand = new Command("", Command.CANCEL, 0);
    this.cancelCommand = new Command(LocalizedStrings.getInstance()
        .getString(1), Command.CANCEL, 1);
    // canCancel selects which single command is shown: the blank one or the localized cancel command.
    if (!canCancel) {
      addCommand(this.dismissCommand);
    }
    else {
      addCommand(this.cancelCommand);
    }
    setCommandListener(this);
    if (showGauge) {
      setIndicator(new Gauge(null, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING));
    }
  }

  final void showOverCurrent() {
    // Remembers the screen shown now so hideWaitAlert can return to it.
    this.previousDisplayable = AppController.getInstance()
        .getCurrentDisplayable();
    AppController.getInstance();
    AppController.showDisplayable(this, true);
  }

  final void showOver(final Displayable previousDisplayable) {
    // A null screen falls back to the one currently shown.
    if (previousDisplayable == null) {
      showOverCurrent();
    }
    else {
      this.previousDisplayable = previousDisplayable;
      AppController.getInstance();
      AppController.showDisplayable(this, true);
    }
  }

  final void hideWaitAlert() {
    if (this.previousDisplayable == null) {
      throw new RuntimeException(
          "Wait alert cannot be hidden without being shown first");
    }
    // Only switches when the remembered screen is not already current.
    if (AppController.getInstance().getCurrentDisplayable() != this.previousDisplayable) {
      AppController.getInstance();
      AppController.showDisplayable(this.previousDisplayable, true);
    }
  }

  public final void commandAction(final Command command,
      final Displayable displayable) {
    // Only the cancel command reacts here; the blank command does nothing in this listener.
    if (command == this.cancelCommand) {
      if (displayable instanceof WaitAlert) {
        final String string;
        // When the alert text equals localized string 10, cancel stops the current screen instead
        // of starting a request.
        if ((string = ((WaitAlert) displayable).getString()) != null
            && string.equals(LocalizedStrings.getInstance()
                .getString(10))) {
          AppController.getInstance().stopScreen();
          return;
        }
      }
      // Every other cancel starts a RequestThread, given this alert as both arguments.
      new RequestThread(this, this).start();
    }
  }
}
