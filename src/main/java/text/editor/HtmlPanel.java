/*
 * Simple HTML browser panel: a toolbar with back and forward buttons and a history-backed URL
 * field sits above a read-only editor pane. Each successful load appends its URL to urlList and
 * moves currIndex to the end. Back and forward only move currIndex within that list and reload
 * that entry without adding to the list. Links, Enter in the URL field and picks from the field's
 * history popup all lead to a load, and the current URL serves as the panel title.
 */
package text.editor;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

@SuppressWarnings("serial")
public class HtmlPanel extends JPanel implements ISyncCloseable {
	private JEditorPane editorPane = null;//HTMLエディター
	public JButton backBtn = null;//戻るボタン
	public JButton nextBtn = null;//進むボタン
	private JTextField urlText = null;//URL入力
	private String body = null;
	public boolean hasError = false;
	/**
	 * Holds visited URLs in load order; currIndex points at the one shown and stays -1 until a
	 * load succeeds.
	 */
	ArrayList<String> urlList = new ArrayList<String>();
	int currIndex = -1;
	public HtmlPanel(URL url) {
		createPanel();
		setPage(url);
	}
	@Override
	public String getPanelTitle() {
		if(currIndex == -1) return "";
		return urlList.get(currIndex);
	}

	//ＵＩの構築
	protected void createPanel() {//GUI作成
		JToolBar toolBar = new JToolBar();
		toolBar.setPreferredSize(new Dimension(700, 36));
		backBtn = new JButton(Kit.getIconImage("BrowserBefore.GIF"));
		backBtn.setToolTipText("戻る");
		nextBtn = new JButton(Kit.getIconImage("BrowserAfter.GIF"));
		nextBtn.setToolTipText("進む");
		HistoryText history = new HistoryText(32);
		// URLs typed here join the stored history under this key; picking one from the popup
		// reaches showInputUrl through the field's action listeners.
		history.loadHistory("HtmlDialog.url");
		urlText = history.textField;
		toolBar.add(backBtn);
		toolBar.add(nextBtn);
		toolBar.add(history);
		
		editorPane = new JEditorPane();
		editorPane.setFont(EditorConfig.font);
		editorPane.setEditable(false);
		JScrollPane scroll = new JScrollPane(editorPane);

		setLayout(new BorderLayout());
		add(toolBar,BorderLayout.NORTH);
		add(scroll);
		//イベント・リスナ
		editorPane.addHyperlinkListener(new HtmllinkListener());
		backBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {backTo();}});
		nextBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {forwardTo();}});
		urlText.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {showInputUrl();}});
	}
	/**
	 * Always mirrors s in the URL field but records only a non-empty s. Entries are appended even
	 * after going back: with [a, b, c] at index 0, following a link d gives [a, b, c, d] at index
	 * 3.
	 */
	private void addList(String s) {
		urlText.setText(s);
		if(!s.isEmpty()) {
			urlList.add(s);
			currIndex = urlList.size() - 1;
		}
	}
	//ページ表示してURLを追加する
	public void setPage(URL linkURL) {
		try {
			// hasError tells only of this load: the finally block records the URL unless it failed.
			hasError = false;
			// Setting the HTML content type before each load makes the pane use its HTML editor
			// kit.
			editorPane.setContentType("text/html; charset=UTF-8 ");
			editorPane.setPage(linkURL);
		} catch (Exception ex) {
			hasError = true;
			editorPane.setText(ex.toString());
		} finally {
			if(!hasError) addList(linkURL.toString());
		}
	}
	//戻るボタン
	public void backTo() {
		if(currIndex == -1) return;
		// At index 0 there is no older entry, so the call does nothing.
		if(currIndex > 0) {
			currIndex -= 1;
			showCurrent();
		}
	}
	//進むボタン
	public void forwardTo() {
		if(currIndex == -1) return;
		if(currIndex < urlList.size() - 1) {
			currIndex += 1;
			showCurrent();
		}
	}
	//URLアドレス入力される
	private void showInputUrl() {
		try {
			String s = urlText.getText();
			if(!s.isEmpty()) {
				editorPane.setContentType("text/html; charset=UTF-8 ");
				// A failed load skips addList, so only URLs that loaded are recorded; the error is
				// shown in the page.
				editorPane.setPage(s);
				addList(s);
			}
		} catch (Exception ex) {
			editorPane.setText(ex.toString());
		}
	}
	/**
	 * Reloads the entry at currIndex without changing the list; a failure is only printed, and
	 * currIndex has already moved.
	 */
	private void showCurrent() {
		try {
			String s = urlList.get(currIndex);
			editorPane.setContentType("text/html; charset=UTF-8 ");
			editorPane.setPage(s);
			urlText.setText(s);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * HyperlinkEventを受け取った時の処理
	 */
	class HtmllinkListener implements HyperlinkListener {
		protected Cursor oldCursor;
		public void hyperlinkUpdate(HyperlinkEvent e) {
			HyperlinkEvent.EventType type = e.getEventType();
			if (type == HyperlinkEvent.EventType.ENTERED) {
				// The editor pane's cursor is saved and restored on it when the pointer leaves the
				// link.
				oldCursor = editorPane.getCursor();
				editorPane.setCursor(Cursor.getPredefinedCursor(
								Cursor.HAND_CURSOR));
			} else if (type == HyperlinkEvent.EventType.EXITED) {
				editorPane.setCursor(oldCursor);
			} else if (type == HyperlinkEvent.EventType.ACTIVATED) {
				// Frame links are applied inside the current frameset by the document and recorded
				// without reloading the pane. Other links go through setPage, which records them
				// only if they load.
				if(e instanceof HTMLFrameHyperlinkEvent) {
					HTMLFrameHyperlinkEvent  evt = (HTMLFrameHyperlinkEvent)e;
					HTMLDocument doc = 
						(HTMLDocument)editorPane.getDocument();
					doc.processHTMLFrameHyperlinkEvent(evt);
					addList(e.getURL().toString());
				} else {
					setPage(e.getURL());
				}
			}
		}
	}
	public boolean disposed = false;
	@Override
	public boolean tabClose() {
		// Returns true unconditionally.
		return true;
	}
}
