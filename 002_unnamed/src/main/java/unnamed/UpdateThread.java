/*
 * Marks the owning card active, then scrolls and repaints its text bounds every 25 ms until the
 * card is deactivated or animateScroll returns false; any exception is printed and ends the
 * thread.
 */
package unnamed;

final class UpdateThread extends Thread {
	private final TextCard owner;

	UpdateThread(TextCard owner) {
		this.owner = owner;
	}

	public final void run() {
		try {
			TextCard.setActivated(this.owner, true);

			while ((TextCard.isActivated(this.owner))
					&& (owner.animateScroll())) {
				TextCard.repaintArea(this.owner, owner.textBounds[0], owner.textBounds[1], owner.textBounds[2], owner.textBounds[3]);
				Thread.sleep(25L);
			}
			
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
