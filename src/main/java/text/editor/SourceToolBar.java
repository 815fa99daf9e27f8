/*
 * Ties one JTextPane to a document picked by file extension and builds the toolbar around it:
 * clipboard, undo/redo, search, macro and settings buttons, plus an incremental-search field and
 * line/column fields. The constructor installs the document before init() builds the undo manager,
 * key bindings, buttons, tools dialog and listeners, in that order, and then records this toolbar
 * in the static toolTbl under its pane. Most text helpers run on the pane text after delCR, and
 * then use string indices as caret and selection offsets. Shared mutable state is kept in the
 * macro fields (recording, keyRecords) and in the word-selection backup (startSelBk, endSelBk).
 */
package text.editor;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

// ソース編集部部品

public class SourceToolBar extends JToolBar {
	//インスタンスディクショナリ
	final static Hashtable<JEditorPane, SourceToolBar> toolTbl =
			new Hashtable<JEditorPane, SourceToolBar>();

	private JButton cutBtn = null;
	private JButton copyBtn = null;
	private JButton pasteBtn = null;

	private JButton undoBtn = null;
	private JButton redoBtn = null;
	private JButton searchBtn = null;
	private JButton macroRecBtn = null;
	private JButton macroPlayBtn = null;
	private JButton settingBtn = null;

	private JLabel searchLabel = null;
	private JTextField incSearchText = null;
	private JLabel lineLabel = null;
	private JTextField lineText = null;
	private JLabel colLabel = null;
	private JTextField colText = null;

	/**
	 * The pane this toolbar edits; set in the constructor and set to null by dispose.
	 */
	JEditorPane textPane = null;

	/**
	 * Provides the search object that the incremental field, searchNext, searchPrev and transNext
	 * drive.
	 */
	private EditorToolsDialog toolsDialog = null;
  //設定ダイアログは単一
	private static EditSettingDialog settingDlg = null;
	/**
	 * Created in init with this pane and document; undoStateChanged reads canUndo and canRedo from
	 * it.
	 */
	public TextUndoManager undoManager = null;
	private UndoAction undoAction = new UndoAction();
	private RedoAction redoAction = new RedoAction();
	private SourceFocusListener srcFocusListener = new SourceFocusListener();

	private ActionListener codeParseAction = null;


	/**
	 * Either a HighLightedDocument or a NormalDocument, chosen in the constructor; resetProperties
	 * restyles only the first kind.
	 */
	private Document doc = null;
	//行番号ビュー
	private LNView lnview = null;

	/**
	 * Created on first use so that resetKeyBinding reuses the same KeyBindings instance.
	 */
	private KeyBindings keybinds = null;


	//拡張子に応じたドキュメントで初期化
	public SourceToolBar(JTextPane pane, String ext) {
		this.textPane = pane;
		// A non-null entry for the extension selects the highlighted document, whose styles are
		// built from that entry; null falls back to the plain document.
		Object tbl = HighLightControler.getExtEntry(ext);
		if (tbl != null) {// 色付け
			HighLightedDocument hdoc = new HighLightedDocument(this, pane);
			this.doc = hdoc;
			hdoc.createStylesToDocument(tbl);
		} else {// 標準
			NormalDocument ndoc = new NormalDocument(this, pane);
			this.doc = ndoc;
		}
		// This client property makes the pane honor its own font and foreground color where the
		// styled text sets none, which resetProperties relies on when it calls setFont and
		// setForeground.
		pane.putClientProperty("JEditorPane.honorDisplayProperties", Boolean.TRUE);
		// The document has to be installed before init, because the undo manager receives it and
		// setCaretPosition(0) acts on it.
		pane.setDocument(this.doc);
		init();
	}

	//行番号ビュー登録
	public void setLineNumberView(LNView lnview) {
		// resetProperties calls resetFont on this view without a null check, so the view must be
		// set before that method runs.
		this.lnview = lnview;
	}

	//初期化
	private void init() {
		
		//文章編集の巻き戻しマネージャ
		undoManager = new TextUndoManager(textPane, doc,
				undoChangeListener);
		//色設定
		textPane.setForeground(EditorConfig.fgColor);
		textPane.setBackground(EditorConfig.bgColor);

		// Bindings are applied before any button exists.
		keyBinding();

		// createItem must run before setListener, which attaches listeners to the buttons and
		// fields it creates.
		createItem();
		createDialog();
		setListener();

		textPane.setCaretPosition(0);
		//インスタンスをディクショナリに登録
		toolTbl.put(textPane, this);
	}


	public void hidePoolBtn() {
	}

	/**
	 * Copy and search stay visible, so text can still be copied and searched in read-only mode.
	 */
	public void hideReadOnly() {
		//カット・ペースト・アンドゥ・リドゥ・設定は不要
		cutBtn.setVisible(false);
		pasteBtn.setVisible(false);
		undoBtn.setVisible(false);
		redoBtn.setVisible(false);
		settingBtn.setVisible(false);
	}

	//ボタンアイテム類作成
	private void createItem() {
		//各種ボタン
		cutBtn = new JButton(Kit.getIconImage("Cut.GIF"));
		cutBtn.setToolTipText("切り取り");

		copyBtn = new JButton(Kit.getIconImage("Copy.GIF"));
		copyBtn.setToolTipText("コピー");

		pasteBtn = new JButton(Kit.getIconImage("Paste.GIF"));
		pasteBtn.setToolTipText("貼り付け");

		undoBtn = new JButton(Kit.getIconImage("Undo.GIF"));
		undoBtn.setToolTipText("アンドゥ");
		// Undo and redo start disabled; undoStateChanged enables them from the undo manager's
		// state.
		undoBtn.setEnabled(false);

		redoBtn = new JButton(Kit.getIconImage("Redo.GIF"));
		redoBtn.setToolTipText("リドゥ");
		redoBtn.setEnabled(false);

		searchBtn = new JButton(Kit.getIconImage("Search.GIF"));
		searchBtn.setToolTipText("検索/置換");

		macroRecBtn = new JButton(Kit.getIconImage("MacroOff.GIF"));
		macroRecBtn.setToolTipText("入力を記録");

		macroPlayBtn = new JButton(Kit.getIconImage("MacroPlay.GIF"));
		macroPlayBtn.setToolTipText("記録を再生");
		
		settingBtn = new JButton(Kit.getIconImage("Setting.GIF"));
		settingBtn.setToolTipText("エディタの設定");

		// ツールボタンをバーに追加
		add(cutBtn);
		add(copyBtn);
		add(pasteBtn);
		addSeparator();
		add(undoBtn);
		add(redoBtn);
		addSeparator();
		add(searchBtn);
		addSeparator();
		add(macroRecBtn);
		add(macroPlayBtn);
		addSeparator();
		add(settingBtn);
		// The glue pushes the search panel to the right end of the bar.
		add(Box.createHorizontalGlue());
		//インクリメンタルサーチ作成
		JPanel searchPanel = new JPanel();
		HistoryText historyText = new HistoryText(32);
		historyText.loadHistory("TextEditor.incSearch");
		// Listeners go on the HistoryText's inner field, while the panel adds the HistoryText
		// itself.
		incSearchText = historyText.textField;
		incSearchText.setColumns(12);
		incSearchText.setToolTipText("インクリメンタルサーチ.");
		//行列指定
		lineLabel = new JLabel("line");
		lineText = new JTextField(4);
		colLabel = new JLabel("col");
		colText = new JTextField(3);
		searchPanel.add(historyText);
		searchPanel.add(lineLabel);
		searchPanel.add(lineText);
		searchPanel.add(colLabel);
		searchPanel.add(colText);
		
		add(searchPanel);

	}
	//ダイアログ
	private void createDialog() {
		toolsDialog = new EditorToolsDialog(textPane);
	}

    
	// 各ボタンにアクションを追加
	protected void setListener() {
		// Cut, copy and paste delegate to the pane's own clipboard methods.
		cutBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				textPane.cut();
			}
		});
		
		copyBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				textPane.copy();
			}
		});
		
		pasteBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				textPane.paste();
			}
		});
		
		searchBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openSearchDialog();
			}
		});

		macroRecBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				macroRecording();
			}
		});

		macroPlayBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				macroPlay();
			}
		});
		
		settingBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openSettingDialog();
			}
		});
		
		// The buttons share the same action instances that dispose later releases.
		undoBtn.addActionListener(undoAction);
		
		redoBtn.addActionListener(redoAction);
		
		textPane.addFocusListener(srcFocusListener);
		//行列表示
		textPane.addCaretListener(new CaretListener() {
			//キャレットが移動する都度発火される
			public void caretUpdate(CaretEvent e) {
				// Runs on every caret move, and each call rescans the whole text, so the cost
				// grows with the document length.
				lineText.setText("" + getLinePos());
				colText.setText("" + getColumnPos());
			}
		});
		//マウスのダブルクリックで単語選択
		textPane.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
					// A single click only updates the selection backup; a double click selects a
					// word; other click counts are left alone.
					if(e.getClickCount() == 1){
						//１回目のクリックで選択をバックアップ
						e.consume();
						selectionBackup(e);
					}
					else if(e.getClickCount() == 2){
						e.consume();
						doChangeSelection(e);
					}
			}
		});
		//マクロ用リスナー追加
		textPane.addKeyListener(new KeyAdapter() {
			// Press, typed and release events are all recorded, so that playback re-sends the full
			// sequence in its original order.
			public void keyPressed(KeyEvent e) {
				if (recording) {
					addMacroKey(e);
				}
			}

			public void keyTyped(KeyEvent e) {
				if (recording) {
					addMacroKey(e);
				}
			}

			public void keyReleased(KeyEvent e) {
				if (recording) {
					addMacroKey(e);
				}
			}

		});
		//各入力部のリスナー
		lineText.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				goPosition();
			}
		});
		colText.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				goPosition();
			}
		});
	
		// Every change to the field, insert or remove, reruns the search with the field's whole
		// text.
		incSearchText.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent de) {
				toolsDialog.search
						.search(incSearchText.getText());
			}

			public void insertUpdate(DocumentEvent de) {
				toolsDialog.search
						.search(incSearchText.getText());
			}

			public void removeUpdate(DocumentEvent de) {
				toolsDialog.search
						.search(incSearchText.getText());
			}

		});
		//インクリメンタルテキストのリスナー
		incSearchText.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Enter repeats the search, and the second argument tells the search whether Shift
				// was held.
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					toolsDialog.search.search(incSearchText.getText(),
							(e.getModifiers() & InputEvent.SHIFT_MASK) != 0);
				}else if (e.isAltDown()){
					if(e.getKeyCode() == KeyEvent.VK_I){
						textPane.requestFocus();
					}
				}
			}

		});
	}

	public void dispose() {
		if (toolsDialog != null) {
			toolsDialog.dispose();
		}
		toolsDialog = null;

		// textPane is the key of this entry, so the removal must happen before textPane is set to
		// null at the end.
		toolTbl.remove(textPane);
		
		if (undoManager != null) {
			undoManager.dispose();
			undoManager = null;
		}
		if (keyRecords != null) {
			keyRecords.clear();
			keyRecords = null;
		}

		undoAction = null;
		redoAction = null;
		srcFocusListener = null;
		codeParseAction = null;
		lnview = null;
		keybinds = null;

		textPane = null;
	}

	//設定ダイアログ
	public void openSettingDialog() {
		// A single static dialog serves every toolbar; later calls point it at this toolbar before
		// showing it.
		if (settingDlg == null) {
			settingDlg = new EditSettingDialog(this);
		} else {
			settingDlg.setSourceToolBar(this);
		}
		settingDlg.setVisible(true);
	}

	
	public void openSearchDialog() {
		//toolsDialog開く時に、最初の検索タブを開く
		toolsDialog.setVisible(true);
		// The first tab is selected after the dialog is shown, so each time the dialog opens it
		// shows that tab.
		toolsDialog.tabs.setSelectedIndex(0);
	}

	
	// キー操作記録
	ArrayList<KeyEvent> keyRecords = new ArrayList<KeyEvent>();
	/**
	 * Read by the pane's key listener, which appends events only while this flag is true.
	 */
	boolean recording = false;

	/**
	 * Starting a recording clears the previous keys and disables play, so a half-filled list
	 * cannot be replayed; stopping re-enables play.
	 */
	void macroRecording() {
		if (recording == false) {
			recording = true;
			keyRecords.clear();
			macroPlayBtn.setEnabled(false);
			macroRecBtn.setIcon(Kit.getIconImage("MacroOn.GIF"));
			macroRecBtn.setToolTipText("記録中");
		} else {
			recording = false;
			macroPlayBtn.setEnabled(true);
			macroRecBtn.setIcon(Kit.getIconImage("MacroOff.GIF"));
			macroRecBtn.setToolTipText("入力を記録");
		}
	}

	/**
	 * Stores the event object itself; playback copies only its id, modifiers, key code and
	 * character.
	 */
	void addMacroKey(KeyEvent e) {
		keyRecords.add(e);
	}

	void macroPlay() {
		// With nothing recorded, play does nothing and no thread starts.
		if (keyRecords.size() == 0) {
			return;
		}

		// Playback runs on its own thread because macroPlaySub uses SwingUtilities.invokeAndWait,
		// which throws an Error when called on the event dispatch thread.
		Thread th = new Thread(new Runnable() {
			public void run() {
				macroPlaySub();
			}
		});
		th.start();
	}

	//記録したキー入力をEDTで順に再送する
	void macroPlaySub() {
		try {
			// Recording is forced off so that replayed keys are not appended to the list being
			// iterated.
			recording = false;
			macroRecBtn.setEnabled(false);

			Iterator<KeyEvent> iterator = keyRecords.iterator();
			while (iterator.hasNext()) {
				KeyEvent e = iterator.next();
				// Each event is rebuilt with the pane as its source and the current time, and
				// keeps the recorded id, modifiers, key code and character.
				final KeyEvent keyEvent = new KeyEvent(textPane, e.getID(),
						System.currentTimeMillis(), e.getModifiers(), e
								.getKeyCode(), e.getKeyChar());

				try {
					// invokeAndWait dispatches each event on the event thread and waits for it, so
					// replayed keys arrive one at a time and in their recorded order.
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							textPane.dispatchEvent(keyEvent);
						}
					});
				} catch (InterruptedException ex) {
					// An interruption or a failure inside dispatch ends playback early; the
					// finally block still re-enables the record button.
					return;
				} catch (InvocationTargetException ex) {
					return;
				}
			}
		} finally {
			macroRecBtn.setEnabled(true);

			textPane.requestFocus();
		}
	}

	//font、色等を再設定する
	public void resetProperties() {
		textPane.setFont(EditorConfig.font);
		// lnview must already be set by setLineNumberView.
		lnview.resetFont(EditorConfig.font);

		textPane.setForeground(EditorConfig.fgColor);
		textPane.setBackground(EditorConfig.bgColor);

		// The tab width is stored as the document's "tabSize" property, which Swing's plain-text
		// views read when laying out tabs.
		doc.putProperty("tabSize", EditorConfig.tabSize);

		if(doc instanceof HighLightedDocument){
			HighLightedDocument highDoc = (HighLightedDocument)doc; 
		    
			// ハイライトのスタイルを再設定する
		    highDoc.resetStylesToDocument();
		    highDoc.fireUpdate();
		}

		// Any failure while refreshing the dialog's font is ignored, so the settings already
		// applied above stay in place.
		try{
			toolsDialog.resetFont();
		}
		catch(Exception e){}
	}

	/**
	 * Instance initializers run before the constructor body, so this listener already exists when
	 * init passes it to the undo manager.
	 */
	private transient UndoStateChangeListener undoChangeListener = new UndoStateChangeListener() {
		public void changed(Object manager) {
			undoStateChanged(manager);
		}
	};

	/**
	 * An optional outside listener, told of every undo-state change after the buttons are updated.
	 */
	private UndoStateChangeListener stateChange = null;

	public void undoClear() {
		undoManager.clear();
	}

	public void setUndoStateListener(UndoStateChangeListener stateChange) {
		this.stateChange = stateChange;
	}

	/**
	 * Keeps the two buttons in step with the manager, then forwards the same manager to the
	 * outside listener if one is set.
	 */
	private void undoStateChanged(Object manager) {
		undoBtn.setEnabled(undoManager.canUndo());
		redoBtn.setEnabled(undoManager.canRedo());

		if (stateChange != null) {
			stateChange.changed(undoManager);
		}
	}

	//ファイルパス（拡張子チェック用）
	public String filePath = null;

	//単語選択で識別子とみなす文字
	static final String ident = "abcdefghijklmnopqrstuvwxyz_0123456789\n'\"";

	public void setFilePath(String fpath) {
		this.filePath = fpath;
	}

	//選択位置保存
	int startSelBk = -1;
	int endSelBk = -1;

	/**
	 * startSelBk and endSelBk hold the last word selection, with -1 meaning none. A click more
	 * than one character past its end, or before its start, clears it.
	 */
	void selectionBackup(MouseEvent ev) {
		int ca = textPane.getCaretPosition();
		//選択範囲外をクリックした場合はバックアップを消す
		if(ca< startSelBk || ca> endSelBk+1){
			startSelBk = -1;
			endSelBk = -1;
		}
	}

	//マウス選択（マウス位置の単語選択）
	public void doChangeSelection(MouseEvent ev) {
		// Shiftキーが入力されている場合は範囲選択されるようにする
		boolean isShiftDown = ev.isShiftDown();
		// 選択範囲を変更
		int s = textPane.getSelectionStart();
		int e = textPane.getSelectionEnd();
		int ca = textPane.getCaretPosition();
		boolean noselect = (s == e);
		//バックアップした選択範囲内なら、その範囲を基準にする
		if(ca>= startSelBk && ca<= endSelBk+1){
			noselect = false;
			s = startSelBk;
			e = endSelBk;
		}
		String ss = delCR(textPane.getText());
		
		int len = ss.length();
		//選択単語語尾検索
		if (noselect || isShiftDown == false) {//未選択時,シフトが無い場合、ポインタ位置語尾から
			int i = e;
			//識別文字が出るまで進めてエンドを下げる
			for (i = e; i < len; i++) {
				char c = Character.toLowerCase(ss.charAt(i));
				if (ident.indexOf(c) != -1) {
					break;
				}
				e = i + 1;
			}
			//識別文字の間を進める
			for (; i < len; i++) {
				char c = Character.toLowerCase(ss.charAt(i));
				if (ident.indexOf(c) == -1) {
					break;
				}
				e = i + 1;
			}
		}
		//選択単語　頭検索
		if (noselect || isShiftDown) {//未選択時,シフト有り、ポインタ位置頭から
			int i = s;
			if (isShiftDown) {
				i--;
			}
			// A caret after the last character starts the scan on that character.
			if (i >= len) {
				i = len - 1;
			}
			for (; i >= 0; i--) {
				char c = Character.toLowerCase(ss.charAt(i));
				if (ident.indexOf(c) != -1) {
					break;
				}
				s = i;
			}

			for (; i >= 0; i--) {
				char c = Character.toLowerCase(ss.charAt(i));
				if (ident.indexOf(c) == -1) {
					break;
				}
				s = i;
			}
		}
		// The new range becomes the backup that the next click checks against.
		textPane.select(s, e);
		startSelBk = s;
		endSelBk = e;
	}

	public int getCaretPosition() {
		return textPane.getCaretPosition();
	}

	public void setCaretPosition(int pos) {
		try {
			// An out-of-range position is printed and the caret stays where it was.
			textPane.setCaretPosition(pos);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public String getSelectedText() {
		//選択改行を改行コードのみに
		String s = delCR(textPane.getSelectedText());
		return (s == null) ? "" : s;
	}

	public void replaceSelection(String s) {
		if (s != null) {
			textPane.replaceSelection(s);
			textPane.requestFocus();
		}
	}

	public void setSelection(int first, int end) {
		textPane.select(first, end);
		textPane.requestFocus();
	}

	public void setSelectionAll(){
		textPane.select(0,textPane.getText().length());
		textPane.requestFocus();
	}

	/**
	 * Text goes straight into the document at the caret with no attributes; any failure is
	 * silently skipped.
	 */
	public void insertString(String s) {
		if (s != null) {
			try {
				this.doc.insertString(textPane.getCaretPosition(), s, null);
				textPane.requestFocus();
			} catch (Exception e) {
			}
		}
	}

	public String getText() {
		//改行を改行コードのみに
		String s = delCR(textPane.getText());
		return (s == null) ? "" : s;
	}
	
	public void setText(String s) {
		textPane.setText(s);
		textPane.requestFocus();
	}

	public void remove(int start, int end) {
		textPane.select(start, end);
		textPane.replaceSelection("");
		textPane.requestFocus();
	}

	public void replace(int start, int end, String s) {
		textPane.select(start, end);
		textPane.replaceSelection(s);
		textPane.requestFocus();
	}

	//行位置はCRを除いた文章で数える
	public int getLinePos() {
		String s = delCR(textPane.getText());

		int pos = textPane.getCaretPosition();
		int cnt = 0;
		for (int i = 0; i < pos; i++) {
			if (s.charAt(i) == '\n') {
				cnt++;
			}
		}
		return cnt + 1;
	}

	//タブは１文字として数える
	public int getColumnPos() {
		// Counts the characters back to the previous '\n' and adds one; for "ab\ncd" with the
		// caret at 4 this gives 2.
		String s = delCR(textPane.getText());
		int pos = textPane.getCaretPosition();
		int cnt = 0;
		for (int i = pos - 1; i >= 0; i--) {
			if (s.charAt(i) == '\n') {
				break;
			}
			cnt++;
		}
		return cnt + 1;
	}

	//行・列入力欄の位置へキャレットを移動
	public void goPosition() {
		String s = delCR(textPane.getText());
		try {
			int li = Integer.parseInt(lineText.getText());
			int co = Integer.parseInt(colText.getText());
			int st = getLineStartPos(li);
			st += (co -1);
			if(st < 0){
				st = 0;
			}
			if (st >= s.length()) {
				st = s.length(); //一番データ後方に
			}
			textPane.setCaretPosition(st);
		} catch (Exception e) {
			return;
		} finally {
			textPane.requestFocus();
		}

	}

	//行の開始位置取得（行番号は１から）
	//行頭点のカーソル位置が返る
	public int getLineStartPos(int line) {
		if (line <= 1) {
			return 0;
		}
		String s = delCR(textPane.getText());
		int cnt = 1;
		int i = 0;
		for (i = 0; i < s.length() && cnt < line; i++) {
			if (s.charAt(i) == '\n') {
				cnt++;
			}
		}
		return i;
	}

	//行数取得
	public int getLineSize() {
		int cnt = 0;

		String s = delCR(textPane.getText());
		// StringTokenizer skips empty tokens, so blank lines are not counted: "a\n\nb" gives 2.
		StringTokenizer st = new StringTokenizer(s, "\n");
		cnt = st.countTokens();

		return cnt;
	}

	//行文字列の取得
	public String getLine(int line) {
		if (line < 0) {
			return "";
		}
		String s = delCR(textPane.getText());
		return s.substring(getLineStartPos(line), getLineStartPos(line + 1));
	}

	//行文字列のセット
	public void setLine(int line, String s) {
		if (line < 0) {
			return;
		}
		if (s == null) {
			return;
		}
		String r = delCR(s);
		// The whole line, including its '\n', is replaced, so the new text must carry its own line
		// break to keep the lines apart.
		textPane.select(getLineStartPos(line), getLineStartPos(line + 1));
		textPane.replaceSelection(r);
	}

	//CRを消す
	public static String delCR(String s) {
		// Removing '\r' keeps string indices in step with document offsets, where a line break is
		// a single '\n'. Null yields "".
		if (s == null) {
			return "";
		}
		StringBuffer b = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (ch != '\r') {
				b.append(ch);
			}
		}

		return b.toString();
	}

	public void undo() {
		undoManager.execUndo();
		textPane.requestFocus();
	}

	public void redo() {
		undoManager.execRedo();
		textPane.requestFocus();
	}

	/**
	 * Searches forward for the current selection; searchPrev does the same in reverse.
	 */
	public void searchNext() {
		String sel = delCR(textPane.getSelectedText());
		toolsDialog.search.setReverse(false);
		toolsDialog.search.search(sel);
	}

	public void searchPrev() {
		String sel = delCR(textPane.getSelectedText());
		toolsDialog.search.setReverse(true);
		toolsDialog.search.search(sel);

	}
	
	public void transNext() {
		// When the search panel is already visible the replace runs at once; otherwise the panel
		// is shown and the selection is handed to it.
		if(toolsDialog.search.isVisible()){
			toolsDialog.search.allOff();
			toolsDialog.search.translate();
		}
		else{
			toolsDialog.search.setVisible(true);
			String sel = delCR(textPane.getSelectedText());
			toolsDialog.search.allOff();
			toolsDialog.search.setTranseFocus(sel);
		}
	}

	//行指定へのジャンプ
	public void jumpLine() {
		// The column is reset to 1 and the line field is selected, so the typed number replaces it
		// and Enter calls goPosition.
		colText.setText("1");
		lineText.selectAll();
		lineText.requestFocus();
	}

	//インクリメンタルテキストへのフォーカス
	public void focusedIncText() {
		incSearchText.requestFocus();
	}

	//対応する括弧の選択
	public void searchBlock() {
		String sel = delCR(textPane.getSelectedText());
		if (sel == null || sel.isEmpty()) { //選択が何も無い場合　位置の文字が括弧なら選択をセットさせる
			String s = delCR(textPane.getText());
			int spos = textPane.getCaretPosition();
			// A caret at the end of the text has no character under it.
			sel = (spos < s.length()) ? "" + s.charAt(spos) : "";
			if (sel == null || sel.isEmpty()) {
				return;
			}
			if (sel.equals("(") || sel.equals(")") || sel.equals("{")
					|| sel.equals("}") || sel.equals("[") || sel.equals("]")) {
				// select moves the caret to the end of the selection, so the caret then sits just
				// after the bracket the seek methods start from.
				setSelection(spos, spos + 1);
			}
		}
		boolean rev = false;
		char st, ed;
		if (sel.equals("{")) {
			st = '{';
			ed = '}';
		} else if (sel.equals("(")) {
			st = '(';
			ed = ')';
		} else if (sel.equals("[")) {
			st = '[';
			ed = ']';
		} else if (sel.equals("}")) {
			st = '}';
			ed = '{';
			rev = true;
		} else if (sel.equals(")")) {
			st = ')';
			ed = '(';
			rev = true;
		} else if (sel.equals("]")) {
			st = ']';
			ed = '[';
			rev = true;
		} else {
			return; //括弧ではないのでオワリ
		}
		//閉じ括弧なら逆サーチ
		if (rev == false) {
			// Example: "(a(b)c)" with the caret on index 0 selects 0..1, and seekEndBlock then
			// scans from 1, passes the inner pair, and selects the ')' at 6.
			seekEndBlock(st, ed);
		} else {
			seekStartBlock(st, ed);
		}
	}

	/**
	 * level counts nested openers since the start. The first closer met at level 0 is the match;
	 * if none is found the selection stays on the starting bracket.
	 */
	private void seekEndBlock(char st, char ed) {
		String s = delCR(textPane.getText());
		int pos = textPane.getCaretPosition();
		int len = s.length();
		int level = 0;
		for (int i = pos; i < len; i++) {
			char c = s.charAt(i);
			if (c == st) {
				level++;
			}
			if (c == ed) {
				if (level == 0) { //同じ階層の閉じ括弧がマッチ
					setSelection(i, i + 1);
					break;
				} else { //内側の階層の閉じ括弧
					level--;
				}
			}

		}
	}

	private void seekStartBlock(char st, char ed) {
		String s = delCR(textPane.getText());
		int pos = textPane.getCaretPosition();
		int level = 0;
		// The caret sits after the closing bracket, so pos-1 is that bracket itself and the scan
		// begins one character before it. For "(a(b)c)" with pos 7, the inner pair raises and
		// lowers level, and the '(' at 0 is selected.
		for (int i = pos - 2; i >= 0; i--) {
			char c = s.charAt(i);
			if (c == st) {
				level++;
			}
			if (c == ed) {
				if (level == 0) { //同じ階層の開き括弧がマッチ
					setSelection(i, i + 1);
					break;
				} else { //内側の階層の開き括弧
					level--;
				}
			}

		}
	}

	//タブの入力
	//選択がある場合はインデント
	public void tabInput() {
		String sel = delCR(textPane.getSelectedText());
		if (sel == null || sel.isEmpty()) { //選択が無いのでインサートタブ
			if (EditorConfig.keyTab2space) { //タブをスペースに置き換える
				int tabsize = EditorConfig.tabSize;
				//現在の文字位置から次のタブ位置までのスペース数
				int col = getColumnPos();
				// Pads to the next tab stop, with columns counted from 1. With tabSize 4 and col
				// 6, (5%4)=1 gives 3 spaces, which moves the caret to column 9.
				int n = tabsize - ((col-1)%tabsize);
				
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < n ; i++) {
					sb.append(' ');
				}
				insertString(sb.toString());
			} else {
				insertString("\t");
			}
		} else { //選択があるのでインデントタブ
			// With a selection, Tab indents every selected line instead of replacing the
			// selection.
			indentAddTab(sel);
		}
	}

	public void indentTab(boolean isAdd) {
		if (isAdd) {
			indentAddTab(null);
		} else {
			indentDelTab();
		}
	}

	
	//選択行の先頭にインデントを追加
	public void indentAddTab(String sel) {
		StringBuilder spc = new StringBuilder();
		int tabsize = EditorConfig.tabSize;
		for (int i = 0; i < tabsize; i++) {
			spc.append(' ');
		}
		// indentTab passes null, so the current selection is read here.
		if (sel == null) {
			sel = delCR(textPane.getSelectedText());
		}
		if(sel == null || sel.isEmpty()){
			return;
		}	
		int start =  textPane.getSelectionStart();
		// split keeps trailing empty strings and the pieces are joined by '\n' again, so the
		// selection keeps its line breaks and length apart from the indents. Empty lines get no
		// indent.
		String[] tok = sel.split("\n", -1);
		StringBuilder sb = new StringBuilder();
		for (String s : tok) {
			if(s.length() != 0){
				if (EditorConfig.keyTab2space) {
					sb.append(spc.toString());
				}
				else{
					sb.append("\t");
				}
			}
			sb.append(s);
			sb.append("\n");
		}
		// The last piece gets one '\n' too many, which is cut off. Example with tabs: "a\n\nb"
		// becomes "\ta\n\n\tb". The changed text is then reselected from the same start.
		String chg = sb.substring(0, sb.length() - 1);
		textPane.replaceSelection(chg);
		textPane.select(start, start + chg.length());
	}

	//選択行の先頭からインデントを１つ削除
	public void indentDelTab() {
		StringBuilder spc = new StringBuilder();
		int tabsize = EditorConfig.tabSize;
		for (int i = 0; i < tabsize; i++) {
			spc.append(' ');
		}
		String sel = delCR(textPane.getSelectedText());
		if(sel == null || sel.isEmpty()){
			return;
		}	
		int start =  textPane.getSelectionStart();
		// As in indentAddTab, the selection's own line breaks are kept.
		String[] tok = sel.split("\n", -1);
		StringBuilder sb = new StringBuilder();
		for (String s : tok) {
			// A leading tab is checked first; otherwise one full tabSize run of spaces is removed;
			// lines with neither are left unchanged.
			if( s.length()>0 && s.charAt(0)=='\t'){
				sb.append(s.substring(1));
			}
			else if(s.startsWith(spc.toString())){
				sb.append(s.substring(spc.length()));
			}else{
				sb.append(s);
			}

			sb.append("\n");
		}
		String chg = sb.substring(0, sb.length() - 1);
		textPane.replaceSelection(chg);
		textPane.select(start, start + chg.length());
	}

	//選択行をＣのコメントで囲む／外す
	public void commentOut(boolean on){
		if(on){
			commentOutSet();
		}
		else{
			commentOutReset();
		}
	}
	
	public void commentOutSet(){
		// The selection is first widened to whole lines.
		lineSelect();
		int start =  textPane.getSelectionStart();
		int end =  textPane.getSelectionEnd();
		//7は／＊と、＊／と改行の文字数
		try {
			// The end marker is inserted first so that the start offset stays valid for the second
			// insert.
			doc.insertString(end, "\n*/\n", null);
			doc.insertString(start, "/*\n", null);
			textPane.select(start,end + 7);
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void commentOutReset(){
		lineSelect();
		String sel = delCR(textPane.getSelectedText());
		int	start =  textPane.getSelectionStart();
		int flen = 0;
		int llen = 0;
		int f = sel.indexOf("/*");
		int l = sel.lastIndexOf("*/");
		if(f < 0 || l < 0)return;
		llen = 2;
		flen = 2;
		int f2 = sel.indexOf("/*\n");
		if(f2 >= 0){
			f =  f2;
			flen = 3;
		}
		int l2 = sel.lastIndexOf("\n*/\n");
		if(l2 >= 0){
			l =  l2;
			llen = 4;
		}
		try {
			// The later marker is removed first so the earlier offset start+f still points at its
			// marker.
			doc.remove(start+l,llen);
			doc.remove(start+f,flen);
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	//行末までの削除
	public void lineEndDel(){
		String s = delCR(textPane.getText());
		int spos = getCaretPosition();
		int i = spos;
		// i ends one past the '\n' or the text end, so remove(spos, i-1) keeps the line break. For
		// "abc\ndef" with the caret at 1 this removes 1..3, that is "bc".
		while(true){
			if(i >= s.length() || s.charAt(i)=='\n'){
				i++;
				break;
			}
			i++;
		}
		remove(spos,i-1);
	}

	//行選択
	public void lineSelect(){
		String s = delCR(textPane.getText());
		int spos = textPane.getSelectionStart();
		if(spos>=0){
			// Walks back from the selection start to the character after the previous '\n', moving
			// spos with i.
			int i = spos -1;
			while(i>=0){
				if(s.charAt(i)=='\n'){
					i++;
					break;
				}
				i--;
				spos--;
			}
			// The end comes from the caret's line, which is the selection end after a forward
			// selection, and runs up to but not including its '\n'. For "ab\ncd" with the caret at
			// 4, this selects 3..5, that is "cd".
			int pos = getLinePos();
			int epos = getLineStartPos(pos);
			int i2 = epos;
			while(i2<s.length()){
				if(s.charAt(i2)== '\n'){
					break;
				}
				i2++;
				epos++;
			}
			setSelection(spos, epos);
		} else {
			int pos = getLinePos();
			spos = getLineStartPos(pos);
			int epos = spos+1;
			int i = spos+1;
			while(i<s.length()){
				if(s.charAt(i)=='\n'){
					break;
				}
				i++;
				epos++;
			}
			setSelection(spos,epos);
		}
	}
	
	//カーソル位置の移動（コマンドからの呼び出し等）
	public void gotoLine(int line,int col){
		if(line <1){
			setCaretPosition(0);
			return;
		}
		String s = delCR(textPane.getText());
		// A line that starts at or past the end of the text jumps to the end of the text.
		if(getLineStartPos(line) >= s.length()){
			setCaretPosition(s.length());
			return;
		}
		if(--col<0)col = 0;
		String ll =getLine(line);
		if(col> ll.length()-1){
			col = ll.length()-1;
		}
		setCaretPosition(getLineStartPos(line)+col);
	}
	
	//再描画処理
	public void refreshEditor(){
		textValidate();
	}

	
	//キーバインディング
	private void keyBinding(){
		// keyBind runs on every call, so resetKeyBinding re-applies the bindings with the same
		// instance.
		if(keybinds == null){
			keybinds = new KeyBindings(this);
		}
		keybinds.keyBind();
	}
		
	public void resetKeyBinding(){
		keyBinding();
	}


	class UndoAction extends AbstractAction {
		public UndoAction() {
			super("アンドゥ");
		}

		/**
		 * Unlike undo(), a CannotUndoException from the button is swallowed and focus stays where
		 * it was.
		 */
		public void actionPerformed(ActionEvent e) {
			try {
				undoManager.execUndo();
				textPane.requestFocus();
			} catch (CannotUndoException ex) {
			}
		}
	}

	class RedoAction extends AbstractAction {
		public RedoAction() {
			super("リドゥ");
		}

		/**
		 * Same as UndoAction: a CannotRedoException from the button is swallowed.
		 */
		public void actionPerformed(ActionEvent e) {
			try {
				undoManager.execRedo();
				textPane.requestFocus();
			} catch (CannotRedoException ex) {
			}
		}
	}

	class SourceFocusListener extends FocusAdapter {
		/**
		 * The listener is registered on the pane but does nothing on focus.
		 */
		public void focusGained(FocusEvent e) {
		}
	}

	//待機カーソルを出してテキストを設定
	public void initText(String s) {

		Cursor old = textPane.getCursor();
		// The old cursor is restored in finally, so it comes back even if setText throws.
		textPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			setText(s);
		} finally {
			textPane.setCursor(old);
		}
	}
	
	public void textInit(){
		setText("");
	}

	public void textValidate() {
		textPane.validate();
		textPane.repaint();
	}

	
	
}
