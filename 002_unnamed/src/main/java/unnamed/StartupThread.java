/*
 * Waits about a second, ignoring an interrupted sleep. It then stops the screen if the app
 * controller reports a pending state, and otherwise shows the list screen for the target
 * provider's id.
 */
package unnamed;

import com.nokia.mid.appl.isuite.AppController;

final class StartupThread extends Thread {
	private final BaseSearchProvider target;

	StartupThread(BaseSearchProvider provider) {
		target = provider;
	}

	public final void run() {
		try {
			Thread.sleep(1000L);
		} catch (Exception exception) {
		}
		if (AppController.getInstance().isPending()) {
			AppController.getInstance().stopScreen();
		} else {
			AppController.getInstance().getListManager()
					.showScreen(target.getId());
		}
	}
}
