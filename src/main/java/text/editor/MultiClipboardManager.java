/*
 * Keeps a most-recent-first history of text clipboard contents, capped at ITEM_MAX entries with no
 * duplicates, and calls a single registered listener whenever the list changes. After initialize,
 * each change of the system clipboard's data flavours adds the current text to the history. push
 * both records a string and puts it on the system clipboard, while setClipbord copies an entry
 * already in the history back to the clipboard.
 */
package text.editor;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.FlavorEvent;
import java.awt.datatransfer.FlavorListener;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.LinkedList;

public class MultiClipboardManager {
	
	static final int ITEM_MAX = 100;
	
	final static LinkedList<String> clipList = new LinkedList<String>();

	public static LinkedList<String> getClipList() {
		return clipList;
	}

	static ActionListener clipChanged = null;

	public static void setClipChangeAction(ActionListener act) {
		clipChanged = act;
	}

	public static void initialize() {
		Toolkit kit = Toolkit.getDefaultToolkit();
		Clipboard clip = kit.getSystemClipboard();
		clip.addFlavorListener(new FlavorListener() {
			public void flavorsChanged(FlavorEvent e) {
				MultiClipboardManager.pushClip();

			}
		});

	}

	public static void clear() {
		clipList.clear();
		onClipboardChanged();

	}

	public static void push(String val) {
		if (val == null)
			return;

		addList(val);

		setClipboardString(val);

	}

	public static void addList(String val) {
		if (val == null)
			return;

		// An entry that is already present is moved to the front, so re-adding the same string,
		// for example when push changes the clipboard and the listener fires, still leaves only
		// one copy.
		int idx = clipList.indexOf(val);
		if (idx != -1) {
			clipList.remove(idx);
		}
		clipList.addFirst(val);

		// 一定以上は持たない
		while (clipList.size() > ITEM_MAX) {
			clipList.removeLast();
		}
		onClipboardChanged();

	}

	public static void pushClip() {
		// Only the history is updated, so the clipboard keeps every format it was given.
		addList(getClipboardString());
	}

	// インデックス指定で削除
	public static void remove(int idx) {
		// An index at or beyond the end of the list is ignored, and no notice is sent.
		if (idx < clipList.size()) {
			clipList.remove(idx);
			onClipboardChanged();
		}
	}

	// インデックス指定でリストからクリップボードに設定
	public static void setClipbord(int idx) {
		if (idx < clipList.size()) {
			String s = clipList.get(idx);
			setClipboardString(s);
		}
	}

	// リストが更新された通知を送る
	private static void onClipboardChanged() {
		if (clipChanged != null) {
			clipChanged.actionPerformed(null);
		}
	}

	// システムのクリップボード文字列を取得
	public static String getClipboardString() {

		Toolkit kit = Toolkit.getDefaultToolkit();
		Clipboard clip = kit.getSystemClipboard();

		try {
			// 文字列を取得
			return (String) clip.getData(DataFlavor.stringFlavor);
		} catch (UnsupportedFlavorException e) {
			// 文字列が利用できないとき
			return null;
		} catch (IOException e) {
			// データを取得できないとき
			return null;
		} catch (Exception e) {
			// Any failure gives null, and addList ignores null, so clipboard contents that are not
			// text leave the history unchanged.
			return null;
		}
	}

	// システムのクリップボードに文字列を設定
	public static void setClipboardString(String str) {

		Toolkit kit = Toolkit.getDefaultToolkit();
		Clipboard clip = kit.getSystemClipboard();

		StringSelection ss = new StringSelection(str);
		clip.setContents(ss, ss);

	}
	
	
	

}
