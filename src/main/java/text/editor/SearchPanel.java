/*
 * Provides a find-and-replace panel, laid out with absolute bounds, that works on the text
 * component passed to the constructor. Typing in the search field, pressing Enter in it, or
 * pressing the search button runs search(). search() turns the field and option boxes into a
 * pattern and selects the next match after the selection, or the previous one when 上へ is checked,
 * wrapping around the text. The replace button runs translate(), which replaces the current
 * selection, or every match when 全て is checked. The option boxes are read afresh on each call, and
 * exceptions from bad patterns or positions are swallowed.
 */
package text.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * 検索置換タブ
 */
public class SearchPanel extends JPanel {
	/** 検索文字列 */
	private JTextField searchField = null;
	/** 置換文字列 */
	private JTextField replaceField = null;
	/** 単語単位 */
	private JCheckBox wordCheck = null;
	/** 大文字小文字を区別しない */
	private JCheckBox caseCheck = null;
	/** 正規表現 */
	private JCheckBox regexCheck = null;
	/** 上へ */
	private JCheckBox reverseCheck = null;
	/** 全て */
	private JCheckBox allCheck = null;
	/** 検索ボタン */
	private JButton searchButton = null;
	/** 置換ボタン */
	private JButton replaceButton = null;
	/** 編集対象 */
	private JTextComponent text = null;


	/**
	 * 検索置換タブコンストラクタ
	 * @param text 編集対象
	 */
	public SearchPanel(JTextComponent text) {
		this.text = text;
		// With no layout manager, each child shows only where createField gives it explicit
		// bounds.
		this.setLayout(null);
		createField();
		// Must follow createField, since the listeners are attached to fields that are still null
		// before it.
		setListener();
	}

	/**
	 * フィールドを作成する。
	 */
	private void createField() {
		JLabel searchLabel = new JLabel("検索する文字列");
		searchLabel.setBounds(10, 10, 100, 24);
		HistoryText search = new HistoryText(32);
		search.loadHistory("SearchDialog.source");
		// Listeners and reads use the inner field, while the HistoryText wrapper is what gets
		// positioned and added.
		searchField = search.textField;
		searchField.setToolTipText("インクリメンタルサーチ.");
		search.setBounds(114, 10, 300, 24);

		JLabel replaceLabel = new JLabel("置換後の文字列");
		replaceLabel.setBounds(10, 36, 100, 24);
		HistoryText replace = new HistoryText(32);
		replace.loadHistory("SearchDialog.desert");
		replaceField = replace.textField;
		replace.setBounds(114, 36, 300, 24);

		add(searchLabel);
		add(search);
		add(replaceLabel);
		add(replace);

		caseCheck = new JCheckBox("大文字と小文字を区別しない");
		caseCheck.setBounds(10, 68, 172, 24);

		wordCheck = new JCheckBox("単語単位での検索");
		wordCheck.setBounds(10, 96, 172, 24);

		regexCheck = new JCheckBox("正規表現");
		regexCheck.setBounds(10, 124, 172, 24);

		reverseCheck = new JCheckBox("上へ");
		reverseCheck.setBounds(250, 68, 60, 24);

		allCheck = new JCheckBox("全て");
		allCheck.setBounds(250, 96, 60, 24);

		searchButton = new JButton("検索");
		searchButton.setBounds(310, 68, 110, 24);

		replaceButton = new JButton("置換");
		replaceButton.setBounds(310, 96, 110, 24);

		add(caseCheck);
		add(wordCheck);
		add(regexCheck);

		add(reverseCheck);
		add(allCheck);

		add(searchButton);
		add(replaceButton);
	}

	/**
	 * リスナーをセットする。
	 */
	private void setListener() {
		// Every edit of the search text reruns search, which makes the search incremental;
		// search(sel, rev) relies on this when it only sets the field.
		searchField.getDocument().addDocumentListener(new DocumentListener() {
			/**
			 * ドキュメントの属性が変化した
			 * @param de ドキュメントイベント
			 */
			public void changedUpdate(DocumentEvent de) {
				search();
			}

			/**
			 * ドキュメントに文字列が挿入された
			 * @param de ドキュメントイベント
			 */
			public void insertUpdate(DocumentEvent de) {
				search();
			}

			/**
			 * ドキュメントの文字列が削除された
			 * @param de ドキュメントイベント
			 */
			public void removeUpdate(DocumentEvent de) {
				search();
			}
		});
		searchField.addActionListener(new ActionListener() {
			/**
			 * 実行
			 * @param e イベント
			 */
			public void actionPerformed(ActionEvent e) {
				search();
			}
		});
		searchButton.addActionListener(new ActionListener() {
			/**
			 * 実行
			 * @param e イベント
			 */
			public void actionPerformed(ActionEvent e) {
				search();
			}
		});
		replaceButton.addActionListener(new ActionListener() {
			/**
			 * 実行
			 * @param e イベント
			 */
			public void actionPerformed(ActionEvent e) {
				translate();
			}
		});
		addFocusListener(new FocusListener() {
			/**
			 * フォーカスを獲得
			 */
			public void focusGained(FocusEvent e) {
				// Shows the selection in the edited text even though the focus is now on this
				// panel.
				text.getCaret().setSelectionVisible(true);
			}

			/**
			 * フォーカスをロスト
			 * @param e フォーカスイベント
			 */
			public void focusLost(FocusEvent e) {
				// nop
			}
		});
	}

	/**
	 * 置換を実行する。
	 */
	public void translate() {
		try {
			// Replaces every match in the whole text with the same case, word and regex options as
			// search; the replacement is taken literally, and an empty search string replaces
			// nothing.
			if(allCheck.isSelected() == true) {
				String find = this.searchField.getText();
				if(find.isEmpty()) {
					return;
				}
				String replacement = this.replaceField.getText();
				String original = this.text.getText();
				// Non-regex text is escaped by getSearchTargetText, and quoteReplacement keeps $
				// and \ in the replacement literal; e.g. find "a.b" with replacement "$1" turns
				// "a.b axb" into "$1 axb".
				this.text.setText(compile(getSearchTargetText()).matcher(original)
						.replaceAll(Matcher.quoteReplacement(replacement)));
			} else {
				// Without 全て only the current selection is replaced, whatever it holds; nothing
				// selected means nothing changes.
				String selected = this.text.getSelectedText();
				if(selected == null || selected.equals("") == true) {
					return;
				}
				String replacement = this.replaceField.getText();
				this.text.replaceSelection(replacement);
				this.text.getCaret().setSelectionVisible(true);
			}
		} catch(Exception  e) {
			// nop
		}
	}

	/**
	 * 上へチェックボックスをセットする。
	 * @param onoff
	 */
	public void setReverse(boolean onoff) {
		// Only sets the box; the next search reads it.
		this.reverseCheck.setSelected(onoff);
	}

	/**
	 * 検索文字列を取得する。
	 * @return 検索文字列
	 */
	private String getSearchTargetText() {
		String regex = this.searchField.getText();
		if (this.regexCheck.isSelected() == true) {
			return regex;
		}
		// Backslash comes first so the backslashes added for later characters are not escaped
		// again; e.g. "a.b" becomes "a\.b".
		String[] metaChars = {
				"\\", ".", "(", ")", "+", "*", "?", "|", "$", "^", "[", "]", ":", "{", "}", ">", "<", "=", ","
		};
		for (String meta : metaChars) {
			regex = regex.replace(meta, "\\" + meta);
		}
		if (this.wordCheck.isSelected() == true) {
			// Word mode wraps the escaped text, e.g. "foo" becomes "\bfoo\b"; in regex mode the
			// box has no effect because of the return above.
			regex = "\\b" + regex + "\\b";
		}
		if (this.caseCheck.isSelected() == true) {
			// Lowercased to match the lowercased content in search; the escapes added above are
			// already lowercase, so they survive.
			regex = regex.toLowerCase();
		}
		return regex;
	}

	/**
	 * 文字列を検索する。
	 */
	public void search() {
		search(null, this.reverseCheck.isSelected());
	}

	/**
	 * 選択文字列をセットして、文字列を検索する。
	 * @param sel 選択文字列
	 */
	public void search(String sel) {
		search(sel, this.reverseCheck.isSelected());
	}

	/**
	 * 選択文字列をセットして、文字列を検索する。
	 * @param sel 選択文字列
	 * @param rev true：上へ検索、 false：下へ検索
	 */
	public void search(String sel, boolean rev) {
		// 選択文字列をセット
		if(sel != null && sel.equals("") == false) {
			// A different non-empty string only replaces the field; the field's document listener
			// then runs the search with it, so returning avoids a second search.
			if(this.searchField.getText().equals(sel) == false) {
				this.searchField.setText(sel);
				return;
			}
		}
		String regex = getSearchTargetText();
		try {
			String content = SourceToolBar.delCR(this.text.getText()); // コンテンツを改行をLFのみに変換し、取得。
			if(this.caseCheck.isSelected() == true) {
				content = content.toLowerCase();
			}
			// Caret and selection are recorded first, so that after the first seek a changed
			// selection shows it already moved to a new match.
			int caret = this.text.getCaretPosition();
			int selEnd = this.text.getSelectionEnd();
			int selStart = this.text.getSelectionStart();
			boolean found;
			// An invalid regex throws here and is swallowed, so a half-typed pattern leaves the
			// selection as it is.
			Pattern pattern = compile(regex);
			int from = caret;
			if(rev == true) {
				// Searches before the caret; if the selection start is unchanged, the match found
				// was the current selection, so a second seek from its start moves above it. E.g.
				// in "abab" with 2–4 selected and caret 4, the first seek re-finds 2–4 and the
				// second selects 0–2.
				found = seekRSub(pattern, content, regex, from);
				if(found == true) {
					if(selStart != this.text.getSelectionStart()) {
						return;
					}
					found = seekRSub(pattern, content, regex, selStart);
				}
			} else {
				// With the caret at the selection end, the search starts from the selection start,
				// so the current match can grow in place as characters are typed, e.g. "ab"
				// selected at 0–2 becomes 0–3 for "aba".
				if(caret == selEnd) {
					from = selStart;
				}
				found = seekSub(pattern, content, regex, from);
				if(found == false) {
					return;
				}
				// An unchanged end means the same match was found again, as on Enter or the
				// button, so seeking from the caret moves on; in "abab" with 0–2 selected this
				// selects 2–4.
				if(selEnd == this.text.getSelectionEnd()) {
					found = seekSub(pattern, content, regex, caret);
				}
			}
		} catch(Exception e) {
			// nop
		}
	}

	/**
	 * 検索パターンを作成する。
	 * Regex input is not lowercased, so the case option also goes to the pattern.
	 * @param regex 正規表現
	 * @return 正規表現パターン
	 */
	private Pattern compile(String regex) {
		// UNICODE_CASE makes the case-insensitive flag fold letters beyond ASCII.
		return Pattern.compile(regex, this.caseCheck.isSelected() == true
				? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0);
	}

	/**
	 * 次の候補を検索する。
	 * @param pattern 正規表現パターン
	 * @param content コンテンツ
	 * @param regex 正規表現
	 * @param start 検索開始位置
	 * @return true：一致した、 false：一致しなかった
	 */
	private boolean seekSub(Pattern pattern, String content, String regex, int start) {
		String part = content.substring(start, content.length());
		Matcher matcher = pattern.matcher(part);
		boolean matched = matcher.find();
		if(matched == true) {
			MatchResult result = matcher.toMatchResult();
			// Match offsets are relative to the suffix, so start is added back.
			this.text.select(start + result.start(), start + result.end());
			this.text.getCaret().setSelectionVisible(true);
			return true;
		} else {
			// Wraps around once: a miss from start retries from 0, and a miss from 0 ends the
			// recursion with false.
			if(start != 0) {
				return seekSub(pattern, content, regex, 0);
			} else {
				return false;
			}
		}
	}

	/**
	 * 上を検索する。
	 * @param pattern 正規表現パターン
	 * @param content コンテンツ
	 * @param regex 正規表現
	 * @param start 検索開始位置
	 * @return true：一致した、 false：一致しなかった
	 */
	private boolean seekRSub(Pattern pattern, String content, String regex, int start) {
		String part = content.substring(0, start);
		Matcher matcher = pattern.matcher(part);
		MatchResult result = null;
		// Keeps the last match found, the one nearest before start; every match here ends at or
		// before start.
		while(matcher.find() == true) {
			result = matcher.toMatchResult();
		}
		if(result == null) {
			// Wraps once to the whole text; at full length another miss returns false.
			if(start < content.length()) {
				return seekRSub(pattern, content, regex, content.length());
			} else {
				return false;
			}
		} else {
			// The prefix begins at 0, so these offsets already fit the whole text.
			this.text.select(result.start(), result.end());
			this.text.getCaret().setSelectionVisible(true);
		}
		return true;
	}

	/**
	 * 置換フィールドのフォーカスを獲得する。
	 * @param sel 検索対象文字列
	 */
	public void setTranseFocus(String sel) {
		// Setting the field also runs an incremental search through its document listener; null or
		// empty leaves the field as it is.
		if(sel != null && sel.equals("") == false) {
			this.searchField.setText(sel);
		}
		this.replaceField.requestFocus();
	}

	/**
	 * 「全て」のチェックを外す。
	 */
	public void allOff() {
		// After this, translate replaces only the current selection.
		this.allCheck.setSelected(false);
	}
}
