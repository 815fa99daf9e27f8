package text.editor;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.DefaultStyledDocument;

/**
 * テキストエディターパネル。
 * ソースコードを読み書きすることができる。
 */
public class TxtEditorPanel extends JPanel {
	/** ツールバー */
	public SourceToolBar tools;

	/** カスタムエディットペイン */
	public JEditorPane edit;
	
	/** 行番号ビュー */
	public LNView lnview;
	
	/** ソースドキュメント */
	public DefaultStyledDocument doc;
	
	/** ポップアップメニュー */
	public JPopupMenu pop = null;
	
	/** 切り取りアイテム */
	public JMenuItem cutItem = null;
	
	/** コピーアイテム */
	public JMenuItem copyItem = null;
	
	/** 貼り付けアイテム */
	public JMenuItem pasteItem = null;
	
	/** 検索アイテム */
	public JMenuItem searchItem = null;

	/**
	 * テキストエディットパネルのコンストラクタ
	 */
	public TxtEditorPanel(String ext) {
		this.edit = new CustomEditorPane();
		this.edit.setEditorKit(new CustomEditorKit());
		this.edit.setBackground(EditorConfig.bgColor);
		this.edit.setForeground(EditorConfig.fgColor);
		this.edit.setFont(EditorConfig.font);
		this.edit.setEditable(true);
		// The cast requires edit to be a JTextPane.
		this.tools = new SourceToolBar((JTextPane)this.edit, ext);
		// The kit must create a DefaultStyledDocument, or this cast throws.
		this.doc = (DefaultStyledDocument)this.edit.getDocument();
		// Swing views read this document property for tab stops.
		this.doc.putProperty("tabSize", EditorConfig.tabSize);
		JScrollPane msp = new JScrollPane(this.edit);
		this.lnview = new LNView(this.edit);
		msp.setRowHeaderView(this.lnview);
		this.tools.setLineNumberView(this.lnview);
		setLayout(new BorderLayout());
		add(this.tools, BorderLayout.NORTH);
		add(msp, BorderLayout.CENTER);
		createPopup();
	}

	/**
	 * ポップアップメニューを作る
	 */
	private void createPopup() {
		this.pop = new JPopupMenu();
		this.searchItem = new JMenuItem("検索(S)", Kit.getIconImage("Search.GIF"));
		this.copyItem = new JMenuItem("コピー(C)", Kit.getIconImage("Copy.GIF"));
		this.cutItem = new JMenuItem("切り取り(T)", Kit.getIconImage("Cut.GIF"));
		this.pasteItem = new JMenuItem("貼り付け(P)", Kit.getIconImage("Paste.GIF"));
		this.searchItem.setMnemonic(KeyEvent.VK_S);
		this.copyItem.setMnemonic(KeyEvent.VK_C);
		this.cutItem.setMnemonic(KeyEvent.VK_T);
		this.pasteItem.setMnemonic(KeyEvent.VK_P);
		this.pop.add(this.searchItem);
		this.pop.add(this.copyItem);
		this.pop.add(this.cutItem);
		this.pop.add(this.pasteItem);
		this.searchItem.addActionListener(new ActionListener() {
			/**
			 * 実行
			 * @param e イベント
			 */
			public void actionPerformed(ActionEvent e) {
				tools.openSearchDialog();
			}
		});
		this.cutItem.addActionListener(new ActionListener() {
			/**
			 * 切り取り
			 * @param e イベント
			 */
			public void actionPerformed(ActionEvent e) {
				edit.cut();
			}
		});
		this.copyItem.addActionListener(new ActionListener() {
			/**
			 * コピー
			 * @param e イベント
			 */
			public void actionPerformed(ActionEvent e) {
				edit.copy();
			}
		});
		this.pasteItem.addActionListener(new ActionListener() {
			/**
			 * 貼り付け
			 * @param e イベント
			 */
			public void actionPerformed(ActionEvent e) {
				edit.paste();
			}
		});
		this.edit.addMouseListener(new MouseAdapter() {
			/**
			 * クリックイベント
			 * @param e マウスイベント
			 */
			public void mouseClicked(MouseEvent e) { 
				int modifiers = e.getModifiers();
				// Only a single right click opens the menu.
				if(e.getClickCount() == 1 && (modifiers & InputEvent.BUTTON3_MASK) != 0) {
					pop.show(e.getComponent(), e.getX(), e.getY());
				}
			}
		});
	}

	/**
	 * ソースコードを読み込む。
	 * 文字セットは設定によりShift_JIS、EUC_JP、UTF-8のいずれか。
	 * @param f 読み込むファイル
	 * @return 読み込んだテキスト
	 * @throws IOException 読み込めなかった
	 */
	public static String read(File f) throws IOException {
		// 文字コード決定
		String enc;
		// Any setting other than these two labels falls back to UTF-8.
		if(EditorConfig.inEncode.equals("SJIS(CRLF)") == true) {
			enc = "Shift_JIS";
		} else if(EditorConfig.inEncode.equals("EUC(LF)") == true) {
			enc = "EUC_JP";
		} else {
			enc = "UTF-8";
		}
		// ファイル読み込み処理
		StringBuffer sb = new StringBuffer();
		int ch;
		InputStreamReader rd = null;
		try {
			rd = new InputStreamReader(new FileInputStream(f.getAbsolutePath()), enc);
			// Errors go to the caller, so a missing file or a failed read never passes for the
			// whole text.
			while((ch = rd.read()) != -1) {
				sb.append((char)ch);
			}
		} finally {
			try {
				if(rd != null) {
					rd.close();
				}
			} catch(Exception e1) {
				// nop
			}
		}
		// Removes every CR: CRLF becomes LF and a lone CR is dropped.
		return toLF(sb);
	}

	/**
	 * ソースコードを書き込む。
	 * @param f 書き込むファイル
	 * @param text 書き込むテキスト
	 * @throws IOException 書き込めなかった
	 */
	public static void write(File f, String text) throws IOException {
		// 文字コード決定
		String enc;
		if(EditorConfig.outEncode.equals("SJIS(CRLF)") == true) {
			enc = "Shift_JIS";
		} else if(EditorConfig.outEncode.equals("EUC(LF)") == true) {
			enc = "EUC_JP";
		} else {
			enc = "UTF-8";
		}
		// Tab→スペース空白置換処理
		StringBuffer sb = null;
		// Tabs are expanded before line endings are converted, so columns count from each LF.
		if(EditorConfig.outTab2space == true) {
			sb = tab2Spc(text, EditorConfig.tabSize);
		} else {
			sb = new StringBuffer(text);
		}
		// Text the encoding cannot hold is refused before the file is opened and truncated.
		if(Charset.forName(enc).newEncoder().canEncode(sb) == false) {
			throw new IOException(enc + " で書き込めない文字があります.");
		}
		// ファイル書き込み処理
		BufferedWriter wr = null;
		try {
			// Opening truncates the file, so a failure after this leaves it short or empty; the
			// error goes to the caller.
			wr = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f.getAbsolutePath()), enc));
			// Only Shift_JIS output gets CRLF; EUC_JP and UTF-8 get LF.
			if(enc.equals("Shift_JIS") == true) {
				wr.write(toCRLF(sb));
			} else {
				wr.write(toLF(sb));
			}
			// Closing again in finally covers the failure path; a second close does nothing.
			wr.close();
		} finally {
			try {
				if(wr != null) {
					wr.close();
				}
			} catch(Exception e1) {
				// nop
			}
		}
	}

	/**
	 * CRLF形式に変換する。
	 * @param sb 変換するテキスト
	 * @return 変換後のテキスト
	 */
	private static String toCRLF(StringBuffer sb) {
		return sb.toString().replace("\n", "\r\n");
	}

	/**
	 * LF形式に変換する。
	 * @param sb 変換するテキスト
	 * @return 変換後のテキスト
	 */
	private static String toLF(StringBuffer sb) {
		return sb.toString().replace("\r", "");
	}

	/**
	 * TABをスペース空白に置き換える。
	 * @param s 置き換えるテキスト
	 * @param tab TABスペース数
	 * @return 置き換え後のテキスト
	 */
	public static StringBuffer tab2Spc(String s, int tab) {
		StringBuffer sb = new StringBuffer();
		int len = s.length();
		char ch;
		int n, i, j;
		int pos = 0;
		for(i =0; i < len; i++) {
			ch = s.charAt(i);
			if(ch == '\t') {
				// Pads to the next multiple of tab. Example: tab 4, "ab\tc" puts 2 spaces after
				// "ab". A tab of 0 throws ArithmeticException.
				n = tab - (pos % tab);
				for(j = 0; j < n; j++) {
					sb.append(' ');
				}
				pos += n;
			} else if(ch == '\n') {
				sb.append(ch);
				pos = 0;
			} else {
				sb.append(ch);
				pos += 1;
			}
		}
		return sb;
	}

	/**
	 * 「行:桁」形式で指定された位置へキャレットを移動させる。
	 *@param s 「行:桁」形式の位置
	 */
	public void jumpCommand(String s) {
		String[] sp;
		try {
			// Expects "row:column", e.g. "12:5"; any other part count does nothing.
			sp = s.split(":");
			if(sp.length != 2) {
				return;
			}
			// Caret goes to 0 first, so unparsable numbers leave it at the top.
			this.tools.setCaretPosition(0);
			try {
				int row = Integer.parseInt(sp[0]);
				int clmn = Integer.parseInt(sp[1]);
				int pos = this.tools.getLineStartPos(row);
				// The column is added to the line's start offset as a character count.
				pos = pos + clmn;
				this.tools.setCaretPosition(pos);
			} catch(Exception e) {
				// nop
			}
			// Focus returns to the editor even when the numbers fail to parse.
			this.edit.requestFocus();
			this.edit.validate();
		} catch(Exception e) {
			// nop
		}
	}
}
