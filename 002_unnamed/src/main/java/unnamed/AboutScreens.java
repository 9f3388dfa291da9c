/*
 * Builds the help and about screens and handles their commands. getScreen creates three LabelItem
 * entries in menuItems on first use. Ids 0 to 2 open one entry as a small-font text form, and -1
 * builds an implicit List of the entry titles; selecting a row fires command 5, which shows help
 * for that row. createAboutScreen builds a form from the version text and the about texts of one
 * module or of every available module, and routes hyperlink pieces to commandAction(Command, Item)
 * to be opened as URLs. Command 1 is added to every screen built here and pops back to the
 * previous screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import com.nokia.mid.appl.isuite.AppController;

public final class AboutScreens implements CommandListener, ItemCommandListener {
	/**
	 * Index k holds the entry for screen id k and for list row k. It is null before the first
	 * getScreen call and again after clearItems, so the next getScreen call rebuilds it.
	 */
	private LabelItem[] menuItems;

	public final void clearItems() {
		if (menuItems != null) {
			for (int i = 0; i < menuItems.length; i++)
				menuItems[i] = null;

			menuItems = null;
		}
	}

	public final void commandAction(Command command,
			Displayable displayable) {
		// Command 1 detaches this listener and returns to the screen before.
		if (command.equals(CommandSet.getInstance().getCommand(1))) {
			displayable.setCommandListener(null);
			AppController.getInstance().getDialogHelper().popScreen();
		}
		// Rows were appended in menuItems order, so the selected index is also the entry index; an
		// empty list would give -1.
		if (displayable instanceof List) {
			int i = ((List) displayable).getSelectedIndex();
			if (command.equals(CommandSet.getInstance().getCommand(5)))
				AppController.getInstance().getListManager().showHelp(i);
		}
	}

	public final void commandAction(Command command, Item item) {
		if (command.equals(CommandSet.getInstance().getCommand(0)) && item instanceof StringItem) {
			// The last piece of an about text carries a newline for the layout: the URL is trimmed.
			String s = ((StringItem) item).getText().trim();
			if (s.startsWith("www."))
				s = (new StringBuffer("http://")).append(s).toString();
			AppController.getInstance().openUrl(s);
		}
	}

	/**
	 * Kind 1 is the about Form titled by string 8, and kind 2 is the implicit topic List whose
	 * select command is command 5; any other kind returns null.
	 */
	private Displayable createForm(int i) {
		Displayable screen = null;
		switch (i) {
		case 1:
			screen = new Form(LocalizedStrings.getInstance().getString(8));
			break;

		case 2:
			screen = new List(LocalizedStrings.getInstance().getString(3),
					List.IMPLICIT);
			((List) screen).setSelectCommand(CommandSet.getInstance()
					.getCommand(5));
			break;
		}
		if (screen != null) {
			screen.addCommand(CommandSet.getInstance().getCommand(1));
			screen.setCommandListener(this);
		}
		return screen;
	}

	/**
	 * Ids 0, 1 and 2 show that entry's title and text, -1 shows the topic list, and any other id
	 * returns null.
	 */
	public final Displayable getScreen(int screenId) {

		if (menuItems == null)
			menuItems = (new LabelItem[] {
					new LabelItem(this, 19, 20, 0),
					new LabelItem(this, 23, 24, 0),
					new LabelItem(this, 21, 22, 0) });

		Displayable disp = null;
		switch (screenId) {

		case 0:
			disp = createTextScreen(menuItems[0].getTitle(),
					menuItems[0].getText());
			break;

		case 1:
			disp = createTextScreen(menuItems[1].getTitle(),
					menuItems[1].getText());
			break;

		case 2:
			disp = createTextScreen(menuItems[2].getTitle(),
					menuItems[2].getText());
			break;

		// Each pass adds command 0 to the entry and appends its title as a row, so row i matches
		// menuItems[i].
		case -1:
			if ((disp = createForm(2)) != null) {
				for (int i = 0; menuItems != null && i < menuItems.length; i++) {
					menuItems[i]
							.addCommand(CommandSet.getInstance().getCommand(0));
					((List) disp).append(menuItems[i].getTitle(), null);
				}

			}
			break;
		}
		return disp;

	}

	/**
	 * moduleId is a module id, or -1 for every available module. Returns null when the module id is
	 * unknown. Fonts are system plain, medium and small.
	 */
	public final Displayable createAboutScreen(int moduleId) {
		Displayable about = createForm(1);
		if (about == null)
			return about;
		Font normalFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		String browserId = AppController.getInstance().getSettings().getBrowserId();
		String vstr = LocalizedStrings.getInstance().getStringWithArgs(9,
				new String[] { AppController.getInstance().getSettings()
						.getVersion() });
		// With a browser id set, the formatted version text is trimmed and the suffix _OM is
		// appended, so "1.2 " becomes "1.2_OM".
		if (browserId != null)
			vstr = (new StringBuffer()).append(vstr.trim()).append("_OM")
					.toString();
		StringItem items[] = ClientId.fixClosingParens(vstr, normalFont, "www.");
		for (int k = 0; k < items.length; k++) {
			// Hyperlink items route their commands to
			// commandAction(Command, Item).
			if (items[k].getAppearanceMode() == Item.HYPERLINK)
				items[k].setItemCommandListener(this);
			((Form) about).append(items[k]);
		}
		((Form) about).append(" \n\n");
		if (moduleId != -1) {
			BaseSearchProvider module = ModuleManager.getInstance()
					.findModule(moduleId);
			if (module == null)
				return null;
			appendAboutEntry(module, (Form) about, normalFont,smallFont);
		} else {
			// Records whether an entry has been added yet, so the blank-line separator goes only
			// between entries and never before the first.
			boolean appended = false;

			BaseSearchProvider modules[] = ModuleManager.getInstance().getModules();
			for (int k = 0; k < modules.length; k++) {
				if (modules[k].isAvailable()) {
					if (k != 0 && appended)
						((Form) about).append(" \n\n");
					appended = true;
					appendAboutEntry(modules[k], (Form) about, normalFont,smallFont);
				}
			}
		}
		return about;
	}

	private void appendAboutEntry(BaseSearchProvider module, Form form,
			Font normalFont, Font smallFont) {

		String title = module.getString("local_about_title");
		String description = module.getString("local_about");

		StringItem stringItemTitle = new StringItem("",trimTrailingSpaces(title));
		stringItemTitle.setFont(normalFont);
		form.append(stringItemTitle);
		form.append(" \n");


		StringItem items[] = ClientId.fixClosingParens(description, smallFont, "http://");
		for (int l = 0; l < items.length; l++) {
			if (items[l].getAppearanceMode() == Item.HYPERLINK)
				items[l].setItemCommandListener(this);

			// The last piece loses its trailing spaces and newlines and then ends with exactly one
			// newline, so it is never empty and the check below always appends it.
			if (l == items.length - 1) {
				items[l].setText((new StringBuffer())
						.append(trimTrailingSpaces(items[l].getText()))
						.append("\n").toString());
			}

			// Earlier pieces with empty text are skipped, along with their line break.
			if (items[l].getText().length() > 0) {
				form.append(items[l]);
				form.append("\n");
			}
		}
	}

	/**
	 * Removes spaces and newlines from the end one character at a time; tabs and leading blanks
	 * stay. "ab \n " becomes "ab", and an all-blank string becomes empty.
	 */
	private static String trimTrailingSpaces(String s) {
		for (; s.endsWith(" ") || s.endsWith("\n"); s = s.substring(0,
				s.length() - 1))
			;

		return s;
	}

	private Displayable createTextScreen(String title, String text) {
		Form form = new Form(title);
		StringItem stringitem = new StringItem("", text);
		stringitem.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		form.append(stringitem);
		form.addCommand(CommandSet.getInstance().getCommand(1));
		form.setCommandListener(this);
		return form;
	}
}
