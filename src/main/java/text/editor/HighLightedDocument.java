/*
 * Keeps a Swing styled document colored by token type while text is loaded and edited. Every
 * insert and remove takes the gard lock and pushes an undo command onto the toolbar's undo
 * manager. When a HighLightControler exists, the text is lexed into backup, a list of {start, end,
 * type} tokens over srctext, and margeAttribute folds neighbouring tokens of one style into runs.
 * The first load styles the first 500 tokens at once and the rest through the LayoutQueue and the
 * event thread, then fires the load-end listener. Later edits re-lex only from the affected point,
 * through partUpdateAtt.
 */
package text.editor;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.LayoutQueue;
import javax.swing.text.Style;

/**
 * ハイライトクラス.
 * TextPaneのデータの受け皿
 * 状態の再描画を行う
 */

public class HighLightedDocument extends DefaultStyledDocument {

	// 結合属性状態
	static class MargeAttCell {
		/**
		 * Start of the run in srctext coordinates; with len and att it describes one styled
		 * stretch produced by margeAttribute.
		 */
		public int offset;
		public int len;
		public Style att;
	};

	private ActionListener loadEndAction = null;

	/**
	 * Serializes the editing methods. partUpdateAtt locks it again while insertString or remove
	 * already holds it, which works only because the lock is reentrant.
	 */
	private Lock gard = new ReentrantLock();

	public boolean isAttributeChange = false;

	SourceToolBar tool = null;
	JTextPane textPane = null;

	/**
	 * Tokens from the last lex, each {start, end, type} in srctext positions. While null, the next
	 * insertString takes the full-lex path and remove calls allUpdateAtt instead of partUpdateAtt.
	 */
	ArrayList<int[]> backup = null;

	HighLightControler highLightCntrl = null;

	Object lock = new Object();

	/**
	 * Document text as returned by SourceToolBar.delCR; every token offset and style lookup is
	 * read against this string, so it is refreshed after each change.
	 */
	String srctext = null;

	Style a_space = null;
	Style a_enter = null;
	Style a_comment = null;
	Style a_const = null;
	Style a_regular = null;
	Style a_class = null;

	boolean isVisible = false;
	public boolean isThreadRunning = false;

	public HighLightedDocument(SourceToolBar tool, JTextPane textPane) {
		this.tool = tool;
		this.textPane = textPane;
	}

	/**
	 * Drops every reference the document holds; finalize also calls it.
	 */
	public void dispose() {
		loadEndAction = null;
		gard = null;
		tool = null;
		textPane = null;
		if (backup != null) {
			backup.clear();
			backup = null;
		}
		highLightCntrl = null;
		lock = null;
		srctext = null;
		a_space = null;
		a_enter = null;
		a_comment = null;
		a_const = null;
		a_regular = null;
		a_class = null;
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			super.finalize();

		} finally {
			dispose();
		}
	}

	public void setLoadEndAction(ActionListener act) {
		loadEndAction = act;
	}

	/**
	 * Posts the listener to the event thread with a null event. Because invokeLater runs tasks in
	 * order, the listener runs only after any runs that were already posted.
	 */
	public void loadEnded() {
		if (loadEndAction != null) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					loadEndAction.actionPerformed(null);
				}
			});
		}
	}

	/**
	 * Create styles and associate them with this document.
	 */
	protected void createStylesToDocument(Object tbl) {
		try {
			// highLightStyleを生成
			highLightCntrl = new HighLightControler(this, textPane, tbl);
			highLightCntrl.setStyles();
		} catch (Exception ex) {
			ex.printStackTrace();
			highLightCntrl = null;
		}
		if (highLightCntrl == null) {
			System.out.println("HighLight controle off!!");
		} else {
			getDefaultStyles();
		}
	}

	protected void resetStylesToDocument() {
		if (highLightCntrl == null) {
			System.out.println("resetStyles is null");
			return;
		}
		try {
			// highLightStyleを再生成
			highLightCntrl.resetStyles();
			getDefaultStyles();
		} catch (Exception ex) {
			ex.printStackTrace();
			highLightCntrl = null;
		}

	}

	/**
	 * Clears a_space and a_enter and turns isVisible off, so insertStringToken then inserts the
	 * whole text in one call instead of line by line.
	 */
	private void getDefaultStyles() {
		a_space = null;
		a_enter = null;
		isVisible = false;

		a_comment = this.getStyle("comment");
		a_const = this.getStyle("constant");
		a_regular = this.getStyle("regular");
		a_class = this.getStyle("_DEFINECLASS_");
	}

	/**
	 * 挿入処理ここから
	 */

	@Override
	public void insertString(int offs, String text, AttributeSet attr) throws BadLocationException {
		try {
			// The undo entry is pushed before the controller check, so even unhighlighted inserts
			// can be undone.
			gard.lock();
			// テキスト追加のアンドゥ
			tool.undoManager.push(new TextUndoCommand(TextUndoCommand.DELETE, offs, text.length()));

			if (highLightCntrl == null) {
				super.insertString(offs, text, attr);
				return;
			}
			// With no tokens yet the whole inserted text is lexed and styled as it goes in;
			// otherwise it goes in as regular text and only the changed region is re-lexed and
			// restyled.
			if (this.backup == null) {
				insertStringAddAtt(offs, text, null);
				srctext = SourceToolBar.delCR(textPane.getText());
			} else {
				insertStringToken(offs, text, a_regular);
				srctext = SourceToolBar.delCR(textPane.getText());
				partUpdateAtt(offs, text.length());
			}
		} finally {
			gard.unlock();
		}
	}

	public void insertStringSuper(int offs, String text, AttributeSet attr) throws BadLocationException {
		super.insertString(offs, text, attr);
	}

	/**
	 * Folds tokens start to end-1 into runs of one style. Gaps between tokens join the run before
	 * them. Example: tokens [0,3] and [3,4] in style A and [4,9] in style B give (0,4,A) and then
	 * (4,5,B). An empty range returns an empty list.
	 */
	private ArrayList<MargeAttCell> margeAttribute(ArrayList<int[]> tok, int start, int end, String txt) {

		ArrayList<MargeAttCell> out = new ArrayList<MargeAttCell>();
		Style back = null;
		int offset_s = -1;
		int[] t = null;
		int tsize = tok.size();

		for (int i = start; i < end && i < tsize; ++i) {
			t = tok.get(i);
			Style st = getUserStyle(t, txt);

			// A change of style closes the current run. While isVisible is set, each space or
			// newline token also closes it.
			if (back != null && (st != back || (isVisible && (!isVisible || st == a_space || st == a_enter)))) {

				// 属性が変わったのでセット
				MargeAttCell c = new MargeAttCell();
				c.offset = offset_s;
				c.len = t[0] - offset_s;
				c.att = back;
				out.add(c);

				offset_s = t[0];
			} else {
				if (offset_s == -1) {
					offset_s = t[0];
				}
			}
			back = st;
		}

		// Closes the final run at the end of the last token; without styled tokens the run falls
		// back to a_regular.
		if (t != null && (t[1] - offset_s) != 0) {
			MargeAttCell c = new MargeAttCell();
			c.offset = offset_s;
			c.len = t[1] - offset_s;
			c.att = (back == null) ? a_regular : back;
			out.add(c);
		}
		return out;
	}

	/**
	 * Inserts the runs beyond the first 500 tokens, posting one event-thread task per run at offs
	 * plus the run offset.
	 */
	class InsertStrThread implements Runnable {
		int offs;
		ArrayList<MargeAttCell> mgcell;
		// The loaded text: insertString sets srctext to the part inserted so far.
		String src = srctext;

		public InsertStrThread(int offs, ArrayList<MargeAttCell> mgcell) {
			this.offs = offs;
			this.mgcell = mgcell;
		}

		@Override
		public void run() {
			try {
				isThreadRunning = true;
				for (final MargeAttCell m : mgcell) {
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							try {
								insertStringSuper(offs + m.offset, src.substring(m.offset, m.offset + m.len), m.att);
							} catch (BadLocationException ex) {
							}
						}
					});
				}
			} catch (Exception ex) {
			}
			// These run as soon as the tasks are posted, not when the inserts finish; loadEnded
			// still fires after them because it too goes through invokeLater.
			textPane.setEnabled(true);
			loadEnded();
			isThreadRunning = false;
		}
	};

	/**
	 * Calls the DefaultStyledDocument insert directly, so no undo entries or re-lexing happen
	 * here. When a_enter or a_space is set, each '\n' gets a_enter and the other pieces get attr,
	 * and add keeps the next offset.
	 */
	public void insertStringToken(int offs, String text, AttributeSet attr) throws BadLocationException {

		if (a_enter == null && a_space == null) {
			super.insertString(offs, text, attr);
			return;
		}
		int add = 0;
		StringTokenizer tok = new StringTokenizer(text, "\r\n", true);
		while (tok.hasMoreTokens()) {
			String s = tok.nextToken();
			char c = s.charAt(0);

			if (c == '\n') {
				super.insertString(offs + add, "\n", a_enter);
			} else {
				super.insertString(offs + add, s, attr);
			}
			add += s.length();
		}
	}

	/**
	 * Lexes the whole inserted text from position 0 and replaces backup with the result, so token
	 * offsets are relative to that text.
	 */
	public void insertStringAddAtt(int offs, String text, AttributeSet attr) {

		Lexer lex = new Lexer(text, 0, isVisible);
		lex.setLexicalChars(highLightCntrl);

		this.backup = lex.getTokens();

		lex.dispose();
		lex = null;
		srctext = SourceToolBar.delCR(text);
		// 先頭500トークンはその場で挿入し、残りはレイアウトキューで処理する
		int startpos = 500;

		ArrayList<MargeAttCell> mgcell = margeAttribute(this.backup, 0, startpos, srctext);
		try {
			for (MargeAttCell m : mgcell) {
				// Run offsets come from srctext, but the substring is cut from the raw text
				// argument.
				super.insertString(offs + m.offset, text.substring(m.offset, m.offset + m.len), m.att);
			}
		} catch (Exception ex) {

		}
		// With fewer than 500 tokens everything is already inserted and no background task is
		// queued, so the load ends here.
		if (this.backup.size() < startpos) {
			loadEnded();
			return;
		}
		// When exactly 500 tokens exist this list is empty, and the queued task only re-enables
		// the pane and ends the load.
		mgcell = margeAttribute(this.backup, startpos, this.backup.size(), srctext);
		LayoutQueue.getDefaultQueue().addTask(new InsertStrThread(offs, mgcell));
	}

	/**
	 * 挿入処理ここまで
	 *
	 */
	/**
	 * リムーブ処理ここから
	 */
	@Override
	public void remove(int offs, int len) throws BadLocationException {
		try {
			gard.lock();

			// The removed text is read before super.remove runs; the INSERT undo command needs it
			// to restore the deletion.
			String s = SourceToolBar.delCR(textPane.getText());
			// テキスト削除のアンドゥ
			tool.undoManager.push(new TextUndoCommand(TextUndoCommand.INSERT, offs, s.substring(offs, offs + len), null));

			if (highLightCntrl == null) {
				super.remove(offs, len);
				return;
			}
			super.remove(offs, len);
			srctext = SourceToolBar.delCR(textPane.getText());
			if (this.backup == null) {
				allUpdateAtt();
			} else {
				// A negative length tells partUpdateAtt that old tokens after the edit must move
				// left.
				partUpdateAtt(offs, -len);
			}
		} finally {
			gard.unlock();
		}
	}

	class AttupdateThread implements Runnable {
		ArrayList<MargeAttCell> mgcell;

		public AttupdateThread(ArrayList<MargeAttCell> mgcell) {
			this.mgcell = mgcell;
		}

		@Override
		public void run() {
			isThreadRunning = true;
			try {
				for (final MargeAttCell m : mgcell) {
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							setCharacterAttributes(m.offset, m.len, m.att, true);
						}
					});
				}
			} catch (Exception ex) {

			}
			textPane.setEnabled(true);
			loadEnded();
			isThreadRunning = false;
		}
	};

	/**
	 * Restyles existing text rather than inserting it. The first 500 tokens are posted straight to
	 * the event thread and the rest go to the LayoutQueue task. An empty token list returns
	 * without calling loadEnded.
	 */
	public void allUpdateAttThread(final ArrayList<int[]> w) {
		if (w.size() == 0) {
			return;
		}
		int startpos = 500;

		try {
			ArrayList<MargeAttCell> mgcell = margeAttribute(w, 0, startpos, srctext);

			for (final MargeAttCell m : mgcell) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						setCharacterAttributes(m.offset, m.len, m.att, true);
					}
				});
			}

			if (w.size() < startpos) {
				loadEnded();
				return;
			}
			mgcell = margeAttribute(w, startpos, w.size(), srctext);

			LayoutQueue.getDefaultQueue().addTask(new AttupdateThread(mgcell));

		} catch (Exception ex) {

		}

	}

	/**
	 * Lexes srctext as it stands, so callers must refresh srctext first; refreshAtt does this by
	 * reading the pane text.
	 */
	public void allUpdateAtt() {

		Lexer lex = new Lexer(srctext, 0, isVisible);
		lex.setLexicalChars(highLightCntrl);

		this.backup = lex.getTokens();
		lex.dispose();
		lex = null;

		allUpdateAttThread(this.backup);

	}

	public void refreshAtt() {
		srctext = SourceToolBar.delCR(textPane.getText());
		Lexer lex = new Lexer(srctext, 0, isVisible);
		lex.setLexicalChars(highLightCntrl);

		this.backup = lex.getTokens();
		lex.dispose();
		lex = null;

		allUpdateAttThread(this.backup);
	}

	// ソース上の'/'、'*'、'"'から'/''*'、'"'開始のポジションを特定する
	private int getLexPos(int offs) {

		int end = (getLength() - 1);

		if (offs > end) {
			// Clamps offs to the last character, which is needed when the edit ended at the
			// document end.
			offs = end;
		}
		if (offs < 0) {
			return -1;
		}
		if (srctext.charAt(offs) == '/') {

			// offs直前が'*'だったら
			if (offs > 0 && srctext.charAt(offs - 1) == '*') {
				for (int w = offs - 2; w >= 0; --w) {
					if (srctext.charAt(w) == '/' && srctext.charAt(w + 1) == '*') {
						int wpos = seekToken(w);
						if (wpos < 0) {
							return -1;
						}
						int[] wtok = backup.get(wpos);
						if (wtok[2] == Lexer.TOK_CONST
						|| wtok[2] == Lexer.TOK_COMMENT_M
						|| wtok[2] == Lexer.TOK_COMMENT_S) {
							continue;
						}
						return w;
					}
				}
			}
		} else if (srctext.charAt(offs) == '*') {
			// offs箇所の'/'開始のコメントを探す
			if (offs < end && srctext.charAt(offs + 1) == '/') {
				for (int w = offs - 1; w >= 0; --w) {
					if (srctext.charAt(w) == '/' && srctext.charAt(w + 1) == '*') {
						int wpos = seekToken(w);
						if (wpos < 0) {
							return -1;
						}
						int[] wtok = backup.get(wpos);
						if (wtok[2] == Lexer.TOK_CONST
						|| wtok[2] == Lexer.TOK_COMMENT_M
						|| wtok[2] == Lexer.TOK_COMMENT_S) {
							continue;
						}
						return w;
					}
				}
			}
		} else if (srctext.charAt(offs) == '\"') {
			// offs箇所の'"'開始を探す
			for (int w = offs - 1; w >= 0 && srctext.charAt(w) != '\n'; --w) {
				if (srctext.charAt(w) == '\"') {
					// 直前が'\\'ではないことをチェック
					if (w == 0 || (w > 0 && srctext.charAt(w - 1) != '\\')) {
						if (w == 0) {
							return w;
						}
						int wpos = seekToken(w);
						if (wpos < 0) {
							return -1;
						}
						if (backup.get(wpos)[2] == Lexer.TOK_CONST) {
							continue;
						}
						return w;
					}
				}
			}
		}
		return -1;
	}

	// マージされていた領域部分更新
	private void partUpdateAtt(int offs, int len) {

		try {
			gard.lock();

			// 属性を変更する開始ソース上位置を取得
			int lexpos = getLexPos(offs);

			// 属性を付加するトークン開始位置を取得する
			int pos = 0;
			if (lexpos >= 0) {
				pos = seekToken(lexpos);
			} else {
				pos = seekToken(offs);
				// With no construct start found, lexing restarts at the start of the token that
				// holds offs, or at 0 when no token holds it.
				lexpos = 0;
				if (pos >= 0) {
					lexpos = backup.get(pos)[0];
				}
			}

			ArrayList<int[]> newtok = new ArrayList<int[]>();
			ArrayList<int[]> updt = new ArrayList<int[]>();

			Lexer lex = new Lexer(srctext, lexpos, isVisible);
			lex.setLexicalChars(highLightCntrl);

			int same = -1;
			for (int i = 0; i < pos; ++i) {
				newtok.add(backup.get(i));
			}
			while (true) {
				int[] tok = lex.getToken();
				if (tok == null) {
					break;
				}
				// The search begins after the token at pos, so the token being re-lexed cannot
				// match itself.
				same = seekSameToken(tok, len, (pos < 0) ? 0 : pos + 1);
				// The matched token is restyled but not added to newtok; its shifted old copy is
				// appended below instead.
				if (same > 0) {
					updt.add(tok);
					break;
				}
				newtok.add(tok);
				updt.add(tok);
			}
			lex.dispose();
			lex = null;

			if (same >= 0) {
				for (int i = same; i < backup.size(); ++i) {
					int[] tok = backup.get(i);
					tok[0] += len;
					tok[1] += len;
					newtok.add(tok);
				}
			}
			backup = newtok;

			ArrayList<MargeAttCell> mgcell = margeAttribute(updt, 0, updt.size(), srctext);
			for (MargeAttCell m : mgcell) {
				setCharacterAttributes(m.offset, m.len, m.att, true);
			}

		} finally {
			gard.unlock();
		}
	}

	private void dump() {
		for (int i = 0; i < backup.size(); ++i) {
			int[] tok = backup.get(i);
			dump(tok, "[" + i + "] ");
		}
	}

	private void dump(int[] tok, String h) {
		String s = srctext.substring(tok[0], tok[1]).replace("\n", "\\n");
		String t = s.replace("\t", "\\t");
		String r = t.replace("\r", "\\r");
		System.out.println(h + tok[0] + ":" + tok[1] + ":" + tok[2] + ":\"" + r + "\"");
	}

	/**
	 * Linear scan with both ends inclusive, so an offset on the boundary of two tokens returns the
	 * earlier one.
	 */
	private int seekToken(int offs) {
		int max = backup.size();
		for (int i = 0; i < max; ++i) {
			int[] tok = backup.get(i);
			if (offs >= tok[0] && offs <= tok[1]) {
				return i;
			}
		}
		return -1;
	}

	// tokと同じ情報の同じトークンがポジションslen後に存在するか??
	private int seekSameToken(int[] tok, int slen, int start) {
		int end = backup.size();
		for (int i = start; i < end; ++i) {
			int[] old = backup.get(i);
			if (old[2] == tok[2] && (old[0] + slen) == tok[0] && (old[1] + slen) == tok[1]) {
				return i;
			}
		}
		return -1;
	}


	/**
	 * リムーブ処理ここまで
	 */
	private void dumpElement(Element elem) {
		AbstractDocument.AbstractElement ae = (AbstractDocument.AbstractElement) elem;
		ae.dump(System.out, 0);
	}

	/**
	 * get user def style
	 */
	public Style getUserStyle(int[] tok, String ctxt) {
		Style st = null;
		// Comments get the comment style, constants the constant style and numbers regular. Any
		// other token uses its own text as the style name.
		if (tok[2] == Lexer.TOK_COMMENT_S || tok[2] == Lexer.TOK_COMMENT_M) {
			st = a_comment;
		} else if (tok[2] == Lexer.TOK_CONST) {
			st = a_const;
		} else if (tok[2] == Lexer.TOK_NUMBER) {
			st = a_regular;
		} else {
			String key = ctxt.substring(tok[0], tok[1]);
			st = getStyle(key);
		}
		// Text with no style of its name falls back to a_regular.
		if (st == null) {
			st = a_regular;
		}
		return st;
	}

	/**
	 * Replaces the whole content without recording the old text for undo. It pushes a single
	 * DELETE entry covering the new text and then lexes everything. Any exception is swallowed.
	 */
	public void initText(String s) {
		try {
			gard.lock();
			super.remove(0, getLength());
			insertStringToken(0, s, a_regular);

			tool.undoManager.push(new TextUndoCommand(TextUndoCommand.DELETE, 0, s.length()));
			srctext = SourceToolBar.delCR(textPane.getText());
			allUpdateAtt();
		} catch (Exception e) {
			return;
		} finally {
			gard.unlock();
		}

	}

	public void textInit() {
		try {
			gard.lock();
			// Goes through the overridden remove, so the cleared text is recorded for undo. backup
			// is then cleared so the next insertString re-lexes the whole inserted text.
			remove(0, getLength());
			this.backup = null;
		} catch (Exception e) {
			return;
		} finally {
			gard.unlock();
		}
	}

	/**
	 * Rebuilds the styles and fires a change event over the whole length so the views repaint with
	 * them.
	 */
	public void fireUpdate() {
		resetStylesToDocument();
		DefaultDocumentEvent ev = new DefaultDocumentEvent(0, getLength(), DocumentEvent.EventType.CHANGE);
		super.fireChangedUpdate(ev);
	}
}
