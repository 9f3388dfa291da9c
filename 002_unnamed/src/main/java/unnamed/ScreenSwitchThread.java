/*
 * Shows the owner's notify alert and polls every 75 ms until the alert is no longer shown or the
 * timeout passes, then switches screens. With a target it shows the target. Without one it goes
 * back to the screen that was current at the start, unless the owner is still notifying, in which
 * case it only clears that flag.
 */
package unnamed;

import com.nokia.mid.appl.isuite.AppController;

import javax.microedition.lcdui.Displayable;

final class ScreenSwitchThread extends Thread {
	private final Displayable target;
	private final int timeoutMs;
	private final DisplayController owner;

	ScreenSwitchThread(DisplayController owner, Displayable next,
			int timeoutMs) {
		this.owner = owner;

		this.target = next;
		this.timeoutMs = timeoutMs;
	}

	public final void run() {
		Displayable restoreTarget = null;
		if (this.target == null) {
			restoreTarget = AppController.getInstance().getDisplay().getCurrent();
		}

		AppController.getInstance().showDisplayable(
				DisplayController.getNotifyAlert(this.owner), true);

		long startTime = System.currentTimeMillis();
		// A timeout of zero or less waits only for the alert to close.
		boolean timeLimited = timeoutMs > 0;
		boolean runFlag = true;

		while (runFlag) {
			boolean timedOut = false;
			if (timeLimited) {
				long elapsed = System.currentTimeMillis() - startTime;
				if (elapsed >= this.timeoutMs) {
					timedOut = true;
				}
			}

			runFlag = DisplayController.getNotifyAlert(this.owner).isShown() && !timedOut;
			try {
				sleep(75L);
			} catch (InterruptedException ignored) {
			}
		}

		if ((DisplayController.isNotifying(this.owner)) && (this.target == null)) {
			DisplayController.clearNotifying(this.owner, false);
		} else if (this.target == null) {
			AppController.getInstance().showDisplayable(restoreTarget, true);
		} else
			AppController.getInstance().showDisplayable(this.target, true);
	}
}
