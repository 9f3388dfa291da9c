package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

final class TimedAlert2 extends Alert
{
  TimedAlert2(String title, String message, int timeout)
  {
    this(title, message, timeout, AlertType.INFO);
  }

  private TimedAlert2(String title, String message, int flags, AlertType bitmap)
  {
    super(title, message, null, bitmap);
    if ((flags > 0) || (flags == -2)) {
      setTimeout(flags);
    }
  }
}
