/*
 * Static helpers shared by the editor: they keep the main frame and working-directory path, and
 * wrap one tab pane so that panels can be added, selected, retitled, floated into their own window
 * and docked back. They also provide option dialogs, a file chooser, cached classpath icons, a
 * wait cursor, and small tree, colour and frame helpers. The pane and frame live in static fields
 * set through setCostomTab and setMainFrame, and every public tab method returns quietly while no
 * pane is set. Adding, removing, selecting and most retitling are deferred with
 * SwingUtilities.invokeLater, so they take effect on the event thread after the caller returns.
 */
package text.editor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * ユーティリティ
 * 
 */
public class Kit {

	/**
	 * Working-area path, assigned by initialize.
	 */
	public static String HOME; // 作業領域

	public static JFrame mainFrame = null;

	/**
	 * Path chosen in the last open dialog; selectFile starts there when it is given a null path in
	 * open mode.
	 */
	private static String selFile = null;

	// -------- main

	public static void setMainFrame(JFrame mf) {
		mainFrame = mf;
	}

	public static JFrame getMainFrame() {
		return mainFrame;
	}

	/**
	 * HOME is assigned before the config, highlight and history initializers run.
	 */
	public static void initialize(String homepath) {
		HOME = homepath;
		EditorConfig.initialize();
		HighLightControler.initialize();
		UserHistory.initilaize();
	}

	// -------- tab control

	private static CustomTabPane middleTab = null;

	public static void setCostomTab(CustomTabPane tabpane) {
		middleTab = tabpane;
	}

	public static void addTab(final String title, final JComponent c) {
		if (middleTab == null) {
			return;
		}
		// Deferred, so addTabSub reads the tab count only at the moment the tab is inserted.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				addTabSub(title, c);
			}
		});
	}

	private static void addTabSub(String title, JComponent c) {
		// addTab appends at the end, so the count taken beforehand is the new tab's index: with 3
		// tabs the new one is index 3.
		int idx = middleTab.getTabCount();
		middleTab.addTab(title, c);
		middleTab.setSelectedIndex(idx);
		c.requestFocus();
	}

	public static void dockReleaseTab(JComponent c) {
		if (middleTab == null) {
			return;
		}
		int idx = middleTab.indexOfComponent(c);
		if (idx == -1) {
			return;
		}
		// The tab header is expected to be a TabOfTab, and its label text becomes the floating
		// window's title.
		TabOfTab tt = (TabOfTab) middleTab.getTabComponentAt(idx);
		middleTab.removeTabAt(idx);
		final String title = tt.label.getText();
		final JFrame fm = new JFrame(title);
		if (getMainFrame() != null) {
			fm.setIconImage(getMainFrame().getIconImage());
		}
		fm.getContentPane().add(c);
		fm.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		// Closing the floating window puts the component back as a tab with its old title and
		// disposes of the window.
		fm.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				Kit.dockTab(fm, c, title);
			}
		});
		// The pane's top-left corner in screen coordinates, so the floating window opens over the
		// pane at the pane's size.
		Point pt = new Point(0, 0);
		SwingUtilities.convertPointToScreen(pt, middleTab);
		fm.setSize(middleTab.getSize());
		fm.setLocation(pt);
		fm.setVisible(true);
		// Focus is requested only after the newly shown window has been realized.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				fm.requestFocus();
			}
		});
	}

	/**
	 * The component is detached from the floating frame's content pane first, then re-added as a
	 * tab through the deferred addTab.
	 */
	public static void dockTab(JFrame fm, JComponent s, String title) {
		if (middleTab == null) {
			return;
		}
		fm.getContentPane().remove(s);
		addTab(title, s);
	}

	public static void removeTab(final JComponent c) {
		if (middleTab == null) {
			return;
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				removeTabSub(c);
			}
		});
	}

	/**
	 * The component must implement ISyncCloseable, and its tab is removed only when tabClose
	 * returns true, so the panel can refuse to close.
	 */
	private static void removeTabSub(JComponent c) {
		int idx = middleTab.indexOfComponent(c);
		if (idx != -1) {
			ISyncCloseable s = (ISyncCloseable) c;
			if (s.tabClose()) {
				middleTab.removeTabAt(idx);
			}
		}
	}

	/**
	 * False for a floated component, because it is no longer inside the tab pane.
	 */
	public static boolean isDockTab(JComponent c) {
		if (middleTab == null) {
			return false;
		}
		int idx = middleTab.indexOfComponent(c);
		return (idx != -1);
	}

	public static void selectTab(final JComponent c) {
		if (middleTab == null) {
			return;
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				selectTabSub(c);
			}
		});
	}

	private static void selectTabSub(JComponent c) {
		if (middleTab == null) {
			return;
		}
		int idx = middleTab.indexOfComponent(c);
		if (idx != -1) {
			middleTab.setSelectedIndex(idx);
			c.requestFocus();
		} else {
			// Not a tab, so focus goes to the floating frame found among the component's
			// ancestors.
			JFrame frm = getFrame(c);
			if (frm == null) {
				return;
			}
			frm.requestFocus();
		}
	}

	public static void setEditorTitleUpdate(TxtEditorTabPanel c) {
		if (middleTab == null) {
			return;
		}
		final String t = c.getTabTitle();
		int idx = middleTab.indexOfComponent(c);
		if (idx != -1) {
			// The tab is retitled only when the text differs, while a floated panel's frame is
			// retitled every time.
			if (!middleTab.getTitleAt(idx).equals(t)) {
				final int idx2 = idx;
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						titleUpdateSub(idx2, t);
					}
				});
			}
		} else {
			final JFrame frm = getFrame(c);
			if (frm == null) {
				return;
			}
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					frm.setTitle(t);
				}
			});
		}
	}

	/**
	 * The title is set on the TabOfTab header, which is what displays the text.
	 */
	private static void titleUpdateSub(int idx, String t) {
		TabOfTab tt = (TabOfTab) middleTab.getTabComponentAt(idx);
		tt.setTitle(t);
	}

	/**
	 * Null when there is no pane, no selection, or a selected panel that is not a text editor.
	 */
	public static TxtEditorTabPanel getSelectedEditor() {
		if (middleTab == null) {
			return null;
		}
		Component c = middleTab.getSelectedComponent();
		if (c != null && c instanceof TxtEditorTabPanel) {
			return (TxtEditorTabPanel) c;
		}
		return null;
	}

	// -------- resource image

	static Hashtable<String, ImageIcon> iconMap = new Hashtable<String, ImageIcon>();

	public static ImageIcon getIconImage(String k) {
		// Keys carry the resource prefix: "open.png" is cached as "/resource/open.png". A missing
		// resource returns null and is not cached, so it is looked up again next time.
		String nk = "/resource/" + k;
		if (iconMap.containsKey(nk)) {
			return iconMap.get(nk);
		}
		URL url = Kit.class.getResource(nk);
		if (url == null) {
			return null;
		}
		ImageIcon icon = new ImageIcon(url);
		iconMap.put(nk, icon);
		return icon;
	}

	// -------- Cursor

	public static void setWaitCursor(boolean flag) {
		// Any exception, including the one raised while mainFrame is still null, is printed and
		// not rethrown.
		Cursor setting = Cursor.getPredefinedCursor((flag ? Cursor.WAIT_CURSOR
				: Cursor.DEFAULT_CURSOR));
		try {
			mainFrame.setCursor(setting);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// -------- dialog

	static final Object[] optionsYesNo = { "了解", "取消" };

	public static boolean yesNoDialog(String message, String title) {
		int result = JOptionPane
				.showOptionDialog(Kit.mainFrame, message, title,
						JOptionPane.DEFAULT_OPTION,
						JOptionPane.ERROR_MESSAGE, null, optionsYesNo,
						optionsYesNo[0]);
		// The first custom button has index 0, the same value as YES_OPTION, so only that button
		// yields true; closing the dialog yields CLOSED_OPTION and so false.
		return (result == JOptionPane.YES_OPTION);
	}

	public static boolean comfirmDialog(String message, String title) {
		int result = JOptionPane.showConfirmDialog(Kit.mainFrame, message,
				title, JOptionPane.YES_NO_OPTION,
				JOptionPane.INFORMATION_MESSAGE);
		return (result == JOptionPane.YES_OPTION);
	}

	public static void messageDialog(String message) {
		// Defaults to HTML conversion, shown with the fixed error title.
		messageDialog(message, true);
	}

	public static void messageDialog(String message, String title) {
		JOptionPane.showOptionDialog(Kit.mainFrame, message, title,
				JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null,
				optionsComfirm, optionsComfirm[0]);
	}

	static final Object[] optionsComfirm = { "了解" };

	public static void messageDialog(String message, boolean isHtml) {
		String html = null;
		if (isHtml) {
			html = toHTML(message);
		} else {
			html = message;
		}
		JOptionPane.showOptionDialog(Kit.mainFrame, html, "エラー",
				JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
				optionsComfirm, optionsComfirm[0]);
	}

	/**
	 * Wraps the message in HTML tags and adds a line break after each colon that lies outside
	 * double quotes; letter flips sign at every quote. Example: a:"b:c" becomes
	 * <HTML>a:<BR>"b:c"</HTML>.
	 */
	private static String toHTML(String msg) {
		char[] a = msg.toCharArray();
		StringBuilder rtn = new StringBuilder("<HTML>");
		int letter = 1;
		for (int i = 0; i < a.length; i++) {
			rtn.append(a[i]);
			if (a[i] == '"') {
				letter *= -1;
			}
			if (a[i] == ':' && letter == 1) {
				rtn.append("<BR>");
			}
		}
		rtn.append("</HTML>");
		return rtn.toString();
	}

	public static File selectFile(String path, int mode) {
		System.out.printf("selectFile*dir=%s", path);
		String wpath = path;
		// A mode other than OPEN_DIALOG is treated as a save dialog.
		if (wpath == null && mode == JFileChooser.OPEN_DIALOG) {
			wpath = selFile;
		}
		JFileChooser fc = new JFileChooser(wpath);
		int selected = 0;
		if (mode == JFileChooser.OPEN_DIALOG) {
			selected = fc.showOpenDialog(Kit.mainFrame);
		} else {
			selected = fc.showSaveDialog(Kit.mainFrame);
		}
		// Cancel or close returns null.
		if (selected != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		File file = fc.getSelectedFile();
		// The overwrite question is asked only when saving onto an existing file; declining it
		// returns null.
		if (mode == JFileChooser.SAVE_DIALOG && file.exists()
				&& !Kit.yesNoDialog("ファイルが存在します. 上書きしますか? ", "確認")) {
			return null;
		}
		if (mode == JFileChooser.OPEN_DIALOG) {
			selFile = file.getPath();
		}
		return file;
	}

	public static String inputDialog(String message) {
		return JOptionPane.showInputDialog(Kit.mainFrame, message);
	}

	public static String inputDialog(String message, String initialValue) {
		return JOptionPane.showInputDialog(Kit.mainFrame, message,
				initialValue);
	}

	// -------- common util.

	public static void setEnabled(Container c, boolean onoff) {
		// Walks the container tree and sets every JComponent it finds; a JMenu's items are reached
		// through getMenuComponents.
		if (c instanceof JComponent) {
			((JComponent) c).setEnabled(onoff);
		}
		Component[] cps = null;
		if (c instanceof JMenu) {
			cps = ((JMenu) c).getMenuComponents();
		} else {
			cps = c.getComponents();
		}
		for (Component cp : cps) {
			if (cp instanceof Container) {
				setEnabled((Container) cp, onoff);
			}
		}
	}

	public static void treeNodeExpand(JTree t, DefaultMutableTreeNode node,
			boolean isExpand) {
		// Children are expanded or collapsed depth-first before the node itself.
		doExpandNode(t, node, isExpand);
		switchExpand(t, new TreePath(node.getPath()), isExpand);
	}

	private static void doExpandNode(JTree t, DefaultMutableTreeNode node,
			boolean isExpand) {
		Enumeration e = node.children();
		DefaultMutableTreeNode child = null;
		while (e.hasMoreElements()) {
			child = (DefaultMutableTreeNode) e.nextElement();
			if (!node.isLeaf()) {
				doExpandNode(t, child, isExpand);
				switchExpand(t, new TreePath(child.getPath()), isExpand);
			}
		}
	}

	private static void switchExpand(JTree t, TreePath path, boolean isExpand) {
		if (isExpand) {
			t.expandPath(path);
		} else {
			t.collapsePath(path);
		}
	}

	public static Color cnvColorRGB(String t) {
		// Parses "R.G.B", e.g. "255.128.0" gives Color(255,128,0). A missing token, a non-number
		// or a value outside 0 to 255 makes Color or the parser throw, and null is returned;
		// tokens after the third are ignored.
		try {
			StringTokenizer tok = new StringTokenizer(t, ".");
			int R = Integer.parseInt(tok.nextToken());
			int G = Integer.parseInt(tok.nextToken());
			int B = Integer.parseInt(tok.nextToken());

			return new Color(R, G, B);

		} catch (Exception ex) {
			return null;
		}
	}

	public static void closeFrame(Component c) {
		final JFrame frm = getFrame(c);
		if (frm == null) {
			return;
		}
		// Hides and disposes the enclosing frame on the event thread; a component with no
		// enclosing JFrame is left alone.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				frm.setVisible(false);
				frm.dispose();
			}
		});
	}

	public static JFrame getFrame(Component c) {
		// The search starts at the parent, so the nearest JFrame ancestor is returned, never c
		// itself.
		for (Component cc = c.getParent(); cc != null; cc = cc.getParent()) {
			if (cc instanceof JFrame) {
				return (JFrame) cc;
			}
		}
		return null;
	}

}
