/*
 * Builds the editor's main window (a tab area in the centre, a menu bar and toolbar above, a
 * read-only status line below) and routes every menu item, toolbar button and file drop to the
 * matching action. Files reach an editor tab by one path: openFile and drops go through fileDrop,
 * which expands folders and calls openEditFile, which reuses an open tab or calls openEditor. The
 * static instance_ and the shared Kit and KitManager registries connect the frame to the tabs.
 * Grep and Find open a new untitled tab and write their results into it through TxtResultAct.
 */
package text.editor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class MainFrame extends JFrame {

	/**
	 * Set to the most recently constructed frame once its layout is built; openFile uses it as the
	 * parent of the file dialog.
	 */
	public static MainFrame instance_;

	/**
	 * Folder that TxtResultAct reports as the search source to the Grep and Find dialogs.
	 */
	static String HOME = "c:/EditorKit";

	// -------------------------------------------------------
	// Field members
	// -------------------------------------------------------
	JTextField statusField;
	private CustomTabPane middleTab = null;

	// Menu Bar
	JMenuItem newItem;
	JMenuItem openItem;
	JMenuItem saveItem;
	JMenuItem saveAsItem;
	JMenuItem saveAllItem;
	JMenuItem closeAllItem;
	JMenuItem exitItem;

	JMenuItem grepItem;
	JMenuItem findItem;

	// Tools
	JButton newBtn;
	JButton openBtn;
	JButton saveBtn;
	JButton saveAllBtn;
	JButton grepBtn;
	JButton findBtn;

	// Constructor
	public MainFrame() {

		// Runs before createInitFrame, so the configuration is loaded before any tab, menu or
		// toolbar is created.
		EditorConfig.load();

		// call the createInitFrame() method.
		createInitFrame();

		instance_ = this;

		// Offers both icon sizes so the platform can pick the closest one for the title bar and
		// the task switcher.
		ArrayList<Image> imgs = new ArrayList<Image>();
		imgs.add(new ImageIcon(Main.class.getResource("/resource/Icon16x16.gif"))
				.getImage());
		imgs.add(new ImageIcon(Main.class.getResource("/resource/Icon32x32.gif"))
				.getImage());
		setIconImages(imgs);
	}

	private void createInitFrame() {

		setTitle("JTextEditor");

		JPanel panelRight = new JPanel();
		panelRight.setLayout(new BorderLayout());
		middleTab = new CustomTabPane();
		middleTab.setMinimumSize(new Dimension(0, 0));

		panelRight.add(middleTab, BorderLayout.CENTER);

		// Hands the tab pane to Kit; the static Kit.addTab and Kit.selectTab calls below then act
		// on this pane.
		Kit.setCostomTab(middleTab);

		statusField = new JTextField();
		statusField.setEditable(false);

		// Both bars must be built before setListener runs, because the listeners are attached to
		// the item and button fields these calls fill in.
		JMenuBar menubar = createMenuBar();
		setJMenuBar(menubar);
		JToolBar toolbar = createToolBar();

		JPanel toolbarBanel = new JPanel();
		toolbarBanel.setLayout(new BorderLayout());
		toolbarBanel.add(toolbar, BorderLayout.CENTER);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(toolbarBanel, BorderLayout.NORTH);
		getContentPane().add(panelRight, BorderLayout.CENTER);
		getContentPane().add(statusField, BorderLayout.SOUTH);
		getContentPane().setPreferredSize(new Dimension(850, 850));
		pack();

		// Centres the packed frame; with a 1920x1080 screen and an 866x910 frame, the location is
		// 960-433=527 and 540-455=85.
		Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation(size.width / 2 - getSize().width / 2, size.height / 2
				- getSize().height / 2);

		setListener();

	}

	private void setListener() {
		// Closing the window does nothing by itself, so the window's close button and the exit
		// item both end up in close().
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}
		});

		// One listener serves both the menu item and its toolbar button, so the two stay in step.
		ActionListener newAct = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				newFile();
			}
		};
		newItem.addActionListener(newAct);
		newBtn.addActionListener(newAct);

		ActionListener openAct = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openFile();
			}
		};
		openItem.addActionListener(openAct);
		openBtn.addActionListener(openAct);

		ActionListener saveAct = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveCurrent();
			}
		};
		saveItem.addActionListener(saveAct);
		saveBtn.addActionListener(saveAct);

		saveAsItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveAsFile();
			}
		});

		ActionListener saveAllAct = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveAll();
			}
		};
		saveAllItem.addActionListener(saveAllAct);
		saveAllBtn.addActionListener(saveAllAct);

		closeAllItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				closeTabAll();
			}
		});

		exitItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});

		ActionListener grepAct = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doGrep();
			}
		};
		grepItem.addActionListener(grepAct);
		grepBtn.addActionListener(grepAct);

		ActionListener findAct = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doFind();
			}
		};
		findItem.addActionListener(findAct);
		findBtn.addActionListener(findAct);

		//
		// ドラッグアンドドロップを受け付けてファイルを開く処理
		//
		DropTargetListener dtl = new DropTargetAdapter() {
			public void dragOver(DropTargetDragEvent dtde) {
				if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
					dtde.acceptDrag(DnDConstants.ACTION_COPY);
				} else {
					dtde.rejectDrag();
				}
			}

			public void drop(DropTargetDropEvent dtde) {

				try {
					if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
						dtde.acceptDrop(DnDConstants.ACTION_COPY);
						Transferable transferable = dtde.getTransferable();
						// Each dropped entry goes through fileDrop, so a dropped folder opens
						// every file below it.
						List<File> list = (List<File>) transferable.getTransferData(DataFlavor.javaFileListFlavor);
						for (int i = 0; i < list.size(); i++) {
							fileDrop(list.get(i));
						}
						dtde.dropComplete(true);
						return;
					}

				} catch (UnsupportedFlavorException ufe) {
					ufe.printStackTrace();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}

				// Reached when the drop does not carry a file list or the list cannot be read.
				dtde.rejectDrop();
			}
		};
		new DropTarget(this, DnDConstants.ACTION_COPY, dtl, true);
	}

	/**
	 * Walks folders depth first and opens every regular file as its own tab, so a folder with
	 * subfolders opens every file at every depth.
	 */
	private void fileDrop(File f) {
		if (f.isDirectory()) {
			File[] children = f.listFiles();
			// 読み込めないフォルダは飛ばす
			if (children == null) {
				return;
			}
			for (File ff : children) {
				fileDrop(ff);
			}

		} else {
			openEditFile(f);

		}

	}

	// --------------------------------------------------------------
	// -------------------------------------------------------
	// Method close this application
	// -------------------------------------------------------
	public void close() {

		// exit the application.
		setVisible(false);
		dispose();
		System.exit(0);
	}

	// -------------------------------------------------------
	// Method createMenuBar - create a simple menu as example
	// -------------------------------------------------------
	protected JMenuBar createMenuBar() {
		JMenuBar menuBar = new JMenuBar();

		// Variables
		JMenu menuFile = new JMenu("ファイル(F)");
		JMenu menuEdit = new JMenu("編集(E)");

		newItem = new JMenuItem("新規(N)", Kit.getIconImage("NewFile.GIF"));
		openItem = new JMenuItem("開く(O)", Kit.getIconImage("Open.GIF"));
		saveItem = new JMenuItem("上書き保存(S)", Kit.getIconImage("SaveFile.GIF"));
		saveAsItem = new JMenuItem("名前を付けて保存(A)", Kit.getIconImage("SaveAs.GIF"));
		saveAllItem = new JMenuItem("全てを保存(Z)", Kit.getIconImage("SaveAll.GIF"));
		closeAllItem = new JMenuItem("全て閉じる(C)");
		exitItem = new JMenuItem("終了(X)");

		grepItem = new JMenuItem("Grep(G)", Kit.getIconImage("Search.GIF"));
		findItem = new JMenuItem("Find(F)", Kit.getIconImage("Find.GIF"));

		// file
		menuFile.setMnemonic(KeyEvent.VK_F);
		menuEdit.setMnemonic(KeyEvent.VK_E);

		newItem.setMnemonic(KeyEvent.VK_N);
		newItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N,
				ActionEvent.CTRL_MASK));
		openItem.setMnemonic(KeyEvent.VK_O);
		openItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O,
				ActionEvent.CTRL_MASK));
		saveItem.setMnemonic(KeyEvent.VK_S);
		saveItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
				ActionEvent.CTRL_MASK));
		saveAsItem.setMnemonic(KeyEvent.VK_A);
		saveAsItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A,
				ActionEvent.SHIFT_MASK | ActionEvent.CTRL_MASK));
		saveAllItem.setMnemonic(KeyEvent.VK_Z);
		closeAllItem.setMnemonic(KeyEvent.VK_C);
		closeAllItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C,
				ActionEvent.SHIFT_MASK | ActionEvent.CTRL_MASK));
		exitItem.setMnemonic(KeyEvent.VK_X);

		// Edit
		grepItem.setMnemonic(KeyEvent.VK_E);
		grepItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, ActionEvent.CTRL_MASK));
		findItem.setMnemonic(KeyEvent.VK_F);
		findItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, ActionEvent.CTRL_MASK));

		// setting menu and sub items.
		menuFile.add(newItem);
		menuFile.add(openItem);
		menuFile.add(new JSeparator());
		menuFile.add(saveItem);
		menuFile.add(saveAsItem);
		menuFile.add(saveAllItem);
		menuFile.add(new JSeparator());
		menuFile.add(closeAllItem);
		menuFile.add(new JSeparator());
		menuFile.add(exitItem);

		menuEdit.add(grepItem);
		menuEdit.add(findItem);

		// now add the menu to the menuBar.
		menuBar.add(menuFile);
		menuBar.add(menuEdit);

		// return from the menu
		return menuBar;
	}

	// -------------------------------------------------------
	// Method createToolBar - this will create the toolbar
	// and add the toolbar icons and buttons to it.
	// -------------------------------------------------------
	private JToolBar createToolBar() {

		JToolBar toolBar = new JToolBar("ツール");
		newBtn = new JButton(Kit.getIconImage("NewFile.GIF"));
		newBtn.setToolTipText("新規");
		newBtn.setOpaque(false);

		openBtn = new JButton(Kit.getIconImage("Open.GIF"));
		openBtn.setToolTipText("開く");
		openBtn.setOpaque(false);

		saveBtn = new JButton(Kit.getIconImage("SaveFile.GIF"));
		saveBtn.setToolTipText("上書き保存");
		saveBtn.setOpaque(false);

		saveAllBtn = new JButton(Kit.getIconImage("SaveAll.GIF"));
		saveAllBtn.setToolTipText("全てを保存");
		saveAllBtn.setOpaque(false);

		grepBtn = new JButton(Kit.getIconImage("Search.GIF"));
		grepBtn.setToolTipText("Grep");
		grepBtn.setOpaque(false);

		findBtn = new JButton(Kit.getIconImage("Find.GIF"));
		findBtn.setToolTipText("Find");
		findBtn.setOpaque(false);

		toolBar.add(newBtn);
		toolBar.add(openBtn);
		toolBar.add(saveBtn);
		toolBar.add(saveAllBtn);
		toolBar.add(grepBtn);
		toolBar.add(findBtn);

		return toolBar;
	}

	// -------------------------------------------------------
	// Method resetStatusText
	// -------------------------------------------------------
	public void resetStatusText() {

		// Empties the status line through the same deferred path as setStatusText.
		setStatusText("");
	}

	// -------------------------------------------------------
	// Method setStatusText
	// -------------------------------------------------------
	public void setStatusText(final String s) {
		// The text is applied later on the event thread, so this can be called from any thread,
		// but the field does not change until the queued task runs.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				statusField.setText(s);
			}
		});
	}

	// 新しいファイルを編集する
	TxtEditorTabPanel newFile() {
		// Opens an untitled tab named with the lowest number not already taken; if 新規ファイル1 is
		// taken and 新規ファイル2 is not, the loop stops with i at 3 and nm ending in 2.
		String preFix = "新規ファイル";

		int i = 1;
		String nm;
		// 重複のない未保存ファイル名作成
		do {
			nm = String.format("%s%d", preFix, i++);
		} while (KitManager.containsNewFile(nm));

		// Mode 1 attaches the name without reading anything, so the tab starts empty with plain
		// text highlighting.
		return MainFrame.openEditor(new File(nm), ".txt", 1);
	}

	// ファイルを開く
	void openFile() {
		// ファイル選択
		JFileChooser fileChooser = new JFileChooser();
		// Folders can be chosen as well as files; every choice goes through fileDrop, so a chosen
		// folder opens all the files inside it.
		fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		fileChooser.setMultiSelectionEnabled(true);

		// ファイル参照ダイアログ出力
		if (fileChooser.showOpenDialog(MainFrame.instance_) != JFileChooser.APPROVE_OPTION) {
			return;
		}

		// ファイルオープン
		File[] src = fileChooser.getSelectedFiles();
		if (src != null) {
			for (File ff : src) {
				fileDrop(ff);
			}
		}
	}

	// 出力元ファイルをエディタタブを開く
	//
	public static void openEditFile(File f) {
		// 拡張子として開ける内容か確認
		String ext = ".txt";
		// The extension is taken from the last dot, and only when that dot is not the first
		// character: a.tar.gz gives .gz, while .profile and README keep .txt.
		int idx = f.getName().lastIndexOf(".");
		if (idx > 0) {
			ext = f.getName().substring(idx);
		}

		// 既に開いているものは使いまわす処理
		TxtEditorTabPanel ed = KitManager.getTextEditor(f.getPath().replace("\\", "/"));
		if (ed == null) {

			// Extensions that HighLightControler has no entry for open with the .txt setup.
			if (HighLightControler.containsExtEntry(ext)) {
				openEditor(f, ext, 2);
			} else {
				openEditor(f, ".txt", 2);
			}
		} else {
			final TxtEditorTabPanel ee = ed;
			// An already open file is not read again; its tab is brought to the front on the event
			// thread.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					Kit.selectTab(ee);
				}
			});
		}

	}

	/**
	 * Adds and registers the tab before any content is loaded; mode 1 only attaches the file, and
	 * any other mode queues ed.openFile on the event thread, so the returned panel may still be
	 * empty when the caller gets it.
	 */
	public static TxtEditorTabPanel openEditor(File f, String ext, int mode) {
		final TxtEditorTabPanel ed = new TxtEditorTabPanel(ext);
		Kit.addTab(f.getName(), ed);
		KitManager.addEditor(ed);
		// 読み込むべきか確認
		if (mode == 1) {
			ed.setFile(f);
			ed.mode = 1;

		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					ed.openFile(f);
				}
			});

		}
		return ed;
	}

	
	
	void saveCurrent()
	{
		TxtEditorTabPanel ed = Kit.getSelectedEditor();
		if (ed == null)
			return;
		// Writes only when the tab has edits, and the timestamp check runs only in that case; a
		// false result from it skips the save.
		if (ed.isEdited && ed.writeCheckTimeStamp()) {
			ed.saveSilent();
		}
		
	}

	void saveAsFile() {
		TxtEditorTabPanel ed = Kit.getSelectedEditor();
		if (ed == null)
			return;
		// newName must return true before the timestamp check and the write happen; when it
		// returns false nothing is saved.
		if (ed.newName() && ed.writeCheckTimeStamp()) {
			ed.saveSilent();
		}
		
	}

	void saveAll() {
		KitManager.saveAll();

	}

	void closeTabAll() {
		KitManager.closeAll();

	}

	
	/**
	 * Collects Grep or Find results as text and inserts them into the editor tab it was built
	 * with.
	 */
	static class TxtResultAct implements IResult
	{
		TxtEditorTabPanel ed;
		public TxtResultAct(TxtEditorTabPanel ed)
		{
			this.ed = ed;
		}

		public File getSrcFolder() {
			return new File(HOME);
		}

		/**
		 * Each call adds a blank line and the title; SOURCE rows print their first three entries,
		 * so {"A.java","12","int x;"} becomes "(A.java:12) int x;", while every other type prints
		 * only the first entry of each row.
		 */
		public void addResult(SearchType type, String title,ArrayList<String[]> args)
		{
			StringBuilder sb = new StringBuilder();
			sb.append("\n");
			if (type== SearchType.SOURCE) {
				sb.append(title);
				sb.append("\n");
				for(String[] ll : args) {
					sb.append(String.format("(%s:%s) %s",ll[0],ll[1],ll[2]));
					sb.append("\n");
				}

			}
			else {
				sb.append(title);
				sb.append("\n");
				for(String[] ll : args) {
					sb.append(ll[0]);
					sb.append("\n");
				}
				
			}
			ed.editorPanel.tools.insertString(sb.toString());

			
		}
		
	}
	/**
	 * The result tab is opened before the dialog is shown, so results always go to a new untitled
	 * tab rather than the file being edited.
	 */
	private void  doGrep() {
		TxtEditorTabPanel ed = newFile();
		GrepDialog dlg = new GrepDialog(new TxtResultAct(ed));
		dlg.setVisible(true);
		
	}
	
	private void  doFind() {
		TxtEditorTabPanel ed = newFile();
		FindDialog dlg = new FindDialog(new TxtResultAct(ed));
		dlg.setVisible(true);
		
	}
	
}
