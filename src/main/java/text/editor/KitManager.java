/*
 * Static registries of open text editor panels and HTML panels, used to find an editor by file
 * path, check names of new files, and refresh, save or close all panels at once. Closing goes
 * through Kit: docked panels are removed as tabs, while floating panels are asked directly and
 * their frames closed.
 */
package text.editor;

import java.util.ArrayList;

public class KitManager {

	final static ArrayList<TxtEditorTabPanel> editors = new ArrayList<TxtEditorTabPanel>();

	final static ArrayList<HtmlPanel> htmls = new ArrayList<HtmlPanel>();

	public static void clear() {
		editors.clear();
		htmls.clear();
	}

	public static void addEditor(TxtEditorTabPanel edt) {
		// Adding the same editor twice leaves a single entry.
		if (!editors.contains(edt)) {
			editors.add(edt);
		}
	}

	public static void removeEditor(TxtEditorTabPanel edt) {
		if (editors.contains(edt)) {
			editors.remove(edt);
		}
	}

	public static TxtEditorTabPanel getTextEditor(String filePath) {
		// Backslashes become slashes before the exact, case-sensitive match: "C:\a\b.txt" is
		// compared as "C:/a/b.txt".
		String fp = filePath.replace("\\", "/");
		for (TxtEditorTabPanel ed : editors) {
			if (ed.getFilePath().equals(fp)) {
				return ed;
			}
		}
		return null;
	}

	public static boolean containsNewFile(String nm) {
		for (TxtEditorTabPanel ed : editors) {
			// Only editors whose mode is 1 are compared by panel title.
			if (ed.mode == 1
					&& ed.getPanelTitle().equals(nm)) {
				return true;
			}
		}
		return false;
	}

	public static void refresh() {
		for (TxtEditorTabPanel ed : editors) {
			ed.refresh();
		}
	}

	public static void saveAll() {
		for (TxtEditorTabPanel ed : editors) {
			// Saves only edited editors for which writeCheckTimeStamp returns true.
			if (ed.isEdited && ed.writeCheckTimeStamp()) {
				ed.saveSilent();
			}
		}
	}

	public static void closeAll() {
		closeAllEditor();
		closeAllHtml();
		// Both lists are emptied right away, whatever each panel answered, and docked tabs close
		// later on the event thread.
		clear();
	}

	private static void closeAllEditor() {
		ArrayList<TxtEditorTabPanel> dels = new ArrayList<TxtEditorTabPanel>();
		for (TxtEditorTabPanel ed : editors) {
			if (Kit.isDockTab(ed)) {
				Kit.removeTab(ed);
			} else {
				dels.add(ed);
			}
		}
		for (TxtEditorTabPanel ed : dels) {
			if (ed.tabClose()) {
				Kit.closeFrame(ed);
			}
		}
	}

	private static void closeAllHtml() {
		ArrayList<HtmlPanel> dels = new ArrayList<HtmlPanel>();
		for (HtmlPanel pg : htmls) {
			if (Kit.isDockTab(pg)) {
				Kit.removeTab(pg);
			} else {
				dels.add(pg);
			}
		}
		for (HtmlPanel pg : dels) {
			if (pg.tabClose()) {
				Kit.closeFrame(pg);
			}
		}
	}

}
