/*
 * Lazily builds and hands out eleven shared UI commands, labelled from LocalizedStrings and
 * fetched by a fixed index. release drops them, so the next getInstance builds fresh ones with the
 * current labels.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public final class CommandSet {
	/**
	 * volatile lets the double-checked locking in getInstance and release see a fully constructed
	 * instance.
	 */
	private static volatile CommandSet instance;
	private Command[] commands;
	private static final Object lock = new Object();

	private CommandSet() {
		this.commands = new Command[11];
		this.commands[0] = new Command(LocalizedStrings.getInstance().getString(
				17), Command.ITEM, 0);
		this.commands[1] = new Command(LocalizedStrings.getInstance().getString(
				0), Command.BACK, 1);
		// MIDP treats a larger priority number as less important, so this back command ranks after
		// index 6, which uses MAX_VALUE - 1.
		this.commands[2] = new Command(LocalizedStrings.getInstance().getString(
				3), Command.BACK, Integer.MAX_VALUE);
		this.commands[3] = new Command(LocalizedStrings.getInstance().getString(
				18), Command.ITEM, 0);
		this.commands[10] = new Command(LocalizedStrings.getInstance()
				.getString(2), Command.BACK, 0);
		this.commands[4] = new Command(LocalizedStrings.getInstance().getString(
				0), Command.BACK, 0);
		this.commands[5] = new Command(LocalizedStrings.getInstance().getString(
				6), Command.OK, 0);
		this.commands[6] = new Command(LocalizedStrings.getInstance().getString(
				7), Command.BACK, Integer.MAX_VALUE - 1);
		this.commands[7] = new Command(LocalizedStrings.getInstance().getString(
				15), Command.ITEM, 0);
		this.commands[8] = new Command(LocalizedStrings.getInstance().getString(
				16), Command.SCREEN, 0);
		// The label is a single byte decoded with the platform default encoding.
		this.commands[9] = new Command(new String(new byte[] { (byte) 160 }),
				Command.ITEM, 0);
	}

	public static CommandSet getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new CommandSet();
				}
			}
		}
		return instance;
	}

	public static void release() {
		if (instance != null) {
			synchronized (lock) {
				if (instance != null) {
					// Nulling the array makes getCommand on a reference kept from before release
					// throw NullPointerException, so callers should not cache the instance.
					instance.commands = null;
					instance = null;
				}
			}
		}
	}

	public final Command getCommand(int commandId) {
		// Valid ids are 0 to 10; any other id returns null.
		if ((commandId >= 0) && (commandId < this.commands.length)) {
			return this.commands[commandId];
		}
		return null;
	}
}
