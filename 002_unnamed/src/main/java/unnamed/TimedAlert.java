package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

final class TimedAlert extends Alert {
	TimedAlert(String title, String text, int timeout) {
		this(title, text, timeout, AlertType.INFO);
	}

	private TimedAlert(String title, String text, int timeout,
			AlertType type) {
		super(title, text, null, type);

		// Zero and negative values other than FOREVER would make setTimeout throw, so those keep
		// the default timeout.
		if ((timeout > 0) || (timeout == Alert.FOREVER))
			setTimeout(timeout);
	}
}
