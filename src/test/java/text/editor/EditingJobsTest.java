/*
 * Exercises the text editor through its own components and checks the results: typing and
 * highlighting, tab width and no wrapping, undo and redo, the clipboard, incremental search, going
 * to a line, key bindings and indenting, bracket and comment commands, background loading, macros,
 * input history and the line helpers. Each test writes a file into the JUnit temporary folder and
 * opens it through the base class. It then reaches private fields by name with get. Edits run
 * inside edt, so queued listener work is done before the assertions read state.
 */
package text.editor;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EditingJobsTest extends EditorTest {
	@TempDir
	Path dir;

	/**
	 * Files go into this test's own temporary folder, so names can repeat between tests.
	 */
	TxtEditorTabPanel openText(String name, String text) throws Exception {
		return open(write(dir.resolve(name).toFile(), text));
	}

	/**
	 * Dispatching straight to the component runs its key bindings and listeners without a real
	 * keyboard.
	 */
	static void key(JComponent c, int id, int mods, int code, char ch) {
		c.dispatchEvent(new KeyEvent(c, id, System.currentTimeMillis(), mods, code, ch));
	}

	/**
	 * Attributes of the character element covering pos, used to check highlighting.
	 */
	static AttributeSet styleAt(TxtEditorTabPanel ed, int pos) {
		return ((StyledDocument) ed.edit.getDocument()).getCharacterElement(pos).getAttributes();
	}

	@Test
	void typingMarksTheTabNumbersLinesFollowsTheCaretAndColours() throws Exception {
		TxtEditorTabPanel ed = openText("E.java", "class E {\n}\n");
		SourceToolBar tools = ed.editorPanel.tools;
		edt(() -> {
			// The caret goes at the end, after "}\n", so the typing lands on an empty third line.
			ed.edit.setCaretPosition(ed.edit.getDocument().getLength());
			ed.edit.replaceSelection("in");
			ed.edit.replaceSelection("t");
		});
		assertEquals("E.java*", title(ed));
		assertEquals("3", ((JTextField) get(tools, "lineText")).getText());
		assertEquals("4", ((JTextField) get(tools, "colText")).getText());
		// the keyword typed last is coloured at once, the text before it stays regular
		assertTrue(StyleConstants.isBold(styleAt(ed, 13)));
		assertEquals(new Color(0, 0, 160), StyleConstants.getForeground(styleAt(ed, 13)));
		assertFalse(StyleConstants.isBold(styleAt(ed, 6)));

		JScrollPane sp = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, ed.edit);
		// The line-number view is the scroll pane's row header.
		assertSame(ed.editorPanel.lnview, sp.getRowHeader().getView());
		int narrow = ed.editorPanel.lnview.getPreferredSize().width;
		// Eight more line breaks take the count from 3 to 11 lines, from one digit to two, so the
		// column must widen.
		edt(() -> ed.edit.replaceSelection("\n\n\n\n\n\n\n\n"));
		assertTrue(ed.editorPanel.lnview.getPreferredSize().width > narrow);
	}

	@Test
	void plainTabsAreTabSizeSpacesWideAndLinesDoNotWrap() throws Exception {
		// Line one is a tab and x; line two is 800 characters with no break, wider than the
		// viewport.
		TxtEditorTabPanel ed = openText("t.txt", "\tx\n" + "y ".repeat(400));
		double[] x = new double[2];
		edt(() -> {
			x[0] = ed.edit.modelToView2D(0).getX();
			x[1] = ed.edit.modelToView2D(1).getX();
		});
		int space = ed.edit.getFontMetrics(ed.edit.getFont()).charWidth(' ');
		// Offset 0 is the tab and offset 1 is x, so their gap is the tab's width, expected to be
		// four spaces within one pixel.
		assertEquals(4 * space, x[1] - x[0], 1);
		JScrollPane sp = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, ed.edit);
		// Without wrapping, the editor grows wider than the visible viewport.
		assertTrue(ed.edit.getWidth() > sp.getViewport().getWidth());
	}

	@Test
	void undoAndRedoGoInOrderAndFollowTheButtons() throws Exception {
		TxtEditorTabPanel ed = openText("u.txt", "");
		SourceToolBar tools = ed.editorPanel.tools;
		JButton undo = get(tools, "undoBtn");
		JButton redo = get(tools, "redoBtn");
		assertFalse(undo.isEnabled());
		edt(() -> {
			ed.edit.replaceSelection("a");
			ed.edit.replaceSelection("b");
			// After "ab", selecting and deleting "a" leaves "b", which makes three edits to undo.
			ed.edit.select(0, 1);
			ed.edit.replaceSelection("");
		});
		assertEquals("b", ed.edit.getText());
		assertTrue(undo.isEnabled());
		assertFalse(redo.isEnabled());

		// Each undo takes back one edit, newest first: "b" becomes "ab", then "a".
		edt(() -> undo.doClick());
		assertEquals("ab", ed.edit.getText());
		edt(() -> undo.doClick());
		assertEquals("a", ed.edit.getText());
		assertTrue(redo.isEnabled());
		edt(() -> redo.doClick());
		assertEquals("ab", ed.edit.getText());
		// Two undos reach the empty text; the third has nothing left and changes nothing.
		edt(() -> {
			tools.undo();
			tools.undo();
			tools.undo();
		});
		assertEquals("", ed.edit.getText());
		assertFalse(undo.isEnabled());
		// a new edit after undo drops what was left to redo
		edt(() -> ed.edit.replaceSelection("z"));
		assertFalse(redo.isEnabled());
		// The new edit cleared the redo list, so redo leaves "z" as it is.
		edt(() -> tools.redo());
		assertEquals("z", ed.edit.getText());
	}

	@Test
	void cutCopyPasteGoThroughTheClipboard() throws Exception {
		TxtEditorTabPanel ed = openText("c.txt", "hello world");
		SourceToolBar tools = ed.editorPanel.tools;
		edt(() -> {
			// The selection 0 to 6 is "hello ", so cutting leaves "world".
			ed.edit.select(0, 6);
			((JButton) get(tools, "cutBtn")).doClick();
		});
		assertEquals("world", ed.edit.getText());
		assertEquals("hello ", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
		edt(() -> {
			// Offset 5 is the end of "world", so the paste appends the clipboard text.
			ed.edit.setCaretPosition(5);
			((JButton) get(tools, "pasteBtn")).doClick();
			ed.edit.select(0, 5);
			// The panel's copyItem must put "world" on the clipboard the same way the toolbar
			// buttons do.
			ed.editorPanel.copyItem.doClick();
		});
		assertEquals("worldhello ", ed.edit.getText());
		assertEquals("world", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));

		// the clipboard history takes the text of a copy and leaves the copy itself in place
		boolean[] replaced = new boolean[1];
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("copied"),
				(clip, contents) -> replaced[0] = true);
		edt(() -> MultiClipboardManager.pushClip());
		assertEquals("copied", MultiClipboardManager.getClipList().getFirst());
		assertFalse(replaced[0]);
	}

	@Test
	void incrementalSearchSelectsAndEnterGoesOn() throws Exception {
		// "foo" starts at offsets 0, 8 and 16.
		TxtEditorTabPanel ed = openText("i.txt", "foo bar foo baz foo");
		JTextField inc = get(ed.editorPanel.tools, "incSearchText");
		// typed a key at a time
		edt(() -> {
			for (char ch : "foo".toCharArray()) {
				// Each character goes in as its own edit, as typing would, so the search sees each
				// partial text.
				inc.replaceSelection("" + ch);
			}
		});
		assertEquals(0, ed.edit.getSelectionStart());
		assertEquals(3, ed.edit.getSelectionEnd());
		// Enter moves on to the next match, 8 and then 16; with Shift it goes back to 8.
		edt(() -> key(inc, KeyEvent.KEY_PRESSED, 0, KeyEvent.VK_ENTER, '\n'));
		assertEquals(8, ed.edit.getSelectionStart());
		edt(() -> key(inc, KeyEvent.KEY_PRESSED, 0, KeyEvent.VK_ENTER, '\n'));
		assertEquals(16, ed.edit.getSelectionStart());
		edt(() -> key(inc, KeyEvent.KEY_PRESSED, InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_ENTER, '\n'));
		assertEquals(8, ed.edit.getSelectionStart());
	}

	@Test
	void goToLineMovesTheCaret() throws Exception {
		TxtEditorTabPanel ed = openText("g.txt", "ab\ncde\nf");
		SourceToolBar tools = ed.editorPanel.tools;
		JTextField line = get(tools, "lineText");
		JTextField col = get(tools, "colText");
		edt(() -> {
			line.setText("2");
			col.setText("3");
			line.postActionEvent();
		});
		assertEquals(5, ed.edit.getCaretPosition());
		assertEquals(2, tools.getLinePos());
		assertEquals(3, tools.getColumnPos());
		// past the end stays at the end
		edt(() -> {
			line.setText("9");
			col.postActionEvent();
		});
		assertEquals(8, ed.edit.getCaretPosition());
		assertEquals(3, tools.getLineStartPos(2));
		assertEquals(8, tools.getLineStartPos(9));
	}

	@Test
	void keysIndentSelectAllDeleteToLineEndAndSelectWords() throws Exception {
		TxtEditorTabPanel ed = openText("k.txt", "a\n\nb c\n");
		SourceToolBar tools = ed.editorPanel.tools;
		// the bound Tab key inserts a tab, or spaces to the next stop
		edt(() -> key(ed.edit, KeyEvent.KEY_PRESSED, 0, KeyEvent.VK_TAB, '\t'));
		assertEquals("\ta\n\nb c\n", ed.edit.getText());
		// startFrame sets this flag back to false before each test, so turning it on here does not
		// carry over.
		EditorConfig.keyTab2space = true;
		edt(() -> {
			// After the inserted tab, offset 4 is the start of "b c", so tabInput puts four spaces
			// there.
			ed.edit.setCaretPosition(4);
			tools.tabInput();
		});
		assertEquals("\ta\n\n    b c\n", ed.edit.getText());

		// a selection is indented, empty lines left alone, and unindented by a tab or tabSize spaces
		edt(() -> {
			// With the whole text selected, each non-empty line gets four more spaces in front.
			ed.edit.select(0, ed.edit.getDocument().getLength());
			tools.tabInput();
		});
		assertEquals("    \ta\n\n        b c\n", ed.edit.getText());
		// Shift+Tab takes off the four spaces just added; indentDelTab then removes the tab from
		// line one and the four spaces from "b c".
		edt(() -> key(ed.edit, KeyEvent.KEY_PRESSED, InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_TAB, '\t'));
		assertEquals("\ta\n\n    b c\n", ed.edit.getText());
		edt(() -> tools.indentDelTab());
		assertEquals("a\n\nb c\n", ed.edit.getText());

		edt(() -> key(ed.edit, KeyEvent.KEY_PRESSED, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_A, 'a'));
		assertEquals(ed.edit.getText(), ed.edit.getSelectedText());

		edt(() -> {
			// Offset 4 is just after "b", so deleting to the line end removes " c".
			ed.edit.setCaretPosition(4);
			key(ed.edit, KeyEvent.KEY_PRESSED, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK,
					KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED);
		});
		assertEquals("a\n\nb\n", ed.edit.getText());
		// a selection inside a line is indented without breaking the line
		edt(() -> {
			// Selecting only "a" still indents its line instead of replacing the selection with a
			// tab.
			ed.edit.select(0, 1);
			tools.tabInput();
		});
		assertEquals("    a\n\nb\n", ed.edit.getText());

		TxtEditorTabPanel ew = openText("w.txt", "x foo_1 y");
		edt(() -> {
			// Offset 4 is inside "foo_1" (2 to 6); a double click selects the word, including the
			// underscore and the digit.
			ew.edit.setCaretPosition(4);
			ew.editorPanel.tools.doChangeSelection(new MouseEvent(ew.edit, MouseEvent.MOUSE_CLICKED,
					0, 0, 0, 0, 2, false));
		});
		assertEquals("foo_1", ew.edit.getSelectedText());
		// after the last character the last word is taken
		edt(() -> {
			// Offset 9 is the end of the text, just after "y".
			ew.edit.setCaretPosition(9);
			ew.editorPanel.tools.doChangeSelection(new MouseEvent(ew.edit, MouseEvent.MOUSE_CLICKED,
					0, 0, 0, 0, 2, false));
		});
		assertEquals("y", ew.edit.getSelectedText());
	}

	@Test
	void bracketAndCommentCommandsLeaveOtherTextAlone() throws Exception {
		TxtEditorTabPanel ed = openText("b.txt", "a(b)\n/* c\nd");
		SourceToolBar tools = ed.editorPanel.tools;
		// nothing under a caret at the end
		edt(() -> {
			// Offset 11 is the text length, past the last character.
			ed.edit.setCaretPosition(11);
			tools.searchBlock();
		});
		assertEquals(11, ed.edit.getSelectionStart());
		// an opening marker without its closing one is not removed
		edt(() -> {
			ed.edit.select(6, 11);
			tools.commentOutReset();
		});
		assertEquals("a(b)\n/* c\nd", ed.edit.getText());
	}

	@Test
	void aFreshLoadInsertsTheWholeTextAndTellsItsEnd() throws Exception {
		TxtEditorTabPanel ed = openText("L.java", "");
		HighLightedDocument doc = (HighLightedDocument) ed.edit.getDocument();
		AtomicInteger ended = new AtomicInteger();
		// Counts load-end notifications; each load must report exactly one.
		doc.setLoadEndAction(e -> ended.incrementAndGet());
		// a short text is inserted at once, a long one partly in the background
		for (String text : new String[] { "int a;\n", "int a = b;\n".repeat(100) }) {
			int before = ended.get();
			edt(() -> {
				doc.textInit();
				doc.insertString(0, text, null);
			});
			// The long text finishes in the background, so the loop polls for the count to rise
			// before checking.
			waitFor(() -> ended.get() > before);
			assertEquals(text, ed.edit.getText());
			assertEquals(before + 1, ended.get());
		}
	}

	@Test
	void macroTypesTheRecordedKeysAgain() throws Exception {
		TxtEditorTabPanel ed = openText("m.txt", "");
		SourceToolBar tools = ed.editorPanel.tools;
		JButton rec = get(tools, "macroRecBtn");
		JButton play = get(tools, "macroPlayBtn");
		edt(() -> {
			// Between the two clicks the typed keys are recorded and also typed into the editor.
			rec.doClick();
			key(ed.edit, KeyEvent.KEY_TYPED, 0, KeyEvent.VK_UNDEFINED, 'x');
			key(ed.edit, KeyEvent.KEY_TYPED, 0, KeyEvent.VK_UNDEFINED, 'y');
			rec.doClick();
		});
		assertEquals("xy", ed.edit.getText());
		assertTrue(play.isEnabled());
		// The loop waits for the replayed keys to arrive before checking the text.
		edt(() -> play.doClick());
		waitFor(() -> ed.edit.getText().length() == 4);
		assertEquals("xyxy", ed.edit.getText());
	}

	@Test
	void historyKeepsEnteredTextSharesItByKeyAndDeletes() throws Exception {
		TxtEditorTabPanel a = openText("h1.txt", "");
		TxtEditorTabPanel b = openText("h2.txt", "");
		// typed in the shown tab, kept for the other one too
		JTextField inc = get(b.editorPanel.tools, "incSearchText");
		HistoryText other = (HistoryText) SwingUtilities.getAncestorOfClass(HistoryText.class,
				get(a.editorPanel.tools, "incSearchText"));
		edt(() -> {
			// The expected list is [s1, s0]: the blank entry is not kept and s0 appears only once.
			for (String s : new String[] { " s0 ", "s1", "  ", "s0" }) {
				inc.setText(s);
				key(inc, KeyEvent.KEY_PRESSED, 0, KeyEvent.VK_ENTER, '\n');
			}
		});
		LinkedList<String> hist = get(other, "hist");
		assertEquals("[s1, s0]", hist.toString());
		edt(() -> {
			// Entries s2 up to MAX_HISTORY, with s0 and s1, make one more than the limit, so the
			// oldest, s0, falls off and the newest is first.
			for (int i = 2; i <= HistoryText.MAX_HISTORY; i++) {
				inc.setText("s" + i);
				key(inc, KeyEvent.KEY_PRESSED, 0, KeyEvent.VK_ENTER, '\n');
			}
		});
		assertEquals(HistoryText.MAX_HISTORY, hist.size());
		assertEquals("s20", hist.getFirst());
		assertFalse(hist.contains("s0"));

		// Down shows the entries, newest selected; Delete removes it
		HistoryText h = (HistoryText) SwingUtilities.getAncestorOfClass(HistoryText.class, inc);
		edt(() -> key(inc, KeyEvent.KEY_PRESSED, 0, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED));
		JList<?> list = get(h, "list");
		assertTrue(list.isShowing());
		// Delete on the list removes the selected newest entry, so s19 becomes first.
		edt(() -> key(list, KeyEvent.KEY_PRESSED, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
		assertEquals("s19", hist.getFirst());
		// Hides the popup so it does not stay open into the next test.
		edt(() -> h.pop.setVisible(false));
	}

	@Test
	void lineHelpersCountFromOne() throws Exception {
		TxtEditorTabPanel ed = openText("l.txt", "ab\n\ncd\n");
		SourceToolBar tools = ed.editorPanel.tools;
		edt(() -> ed.edit.setCaretPosition(5));
		assertEquals(3, tools.getLinePos());
		assertEquals(2, tools.getColumnPos());
		assertEquals(2, tools.getLineSize());
		assertEquals("cd\n", tools.getLine(3));
		// A line number below one gives an empty string.
		assertEquals("", tools.getLine(0));
		// a blank line above does not shorten the text
		edt(() -> tools.gotoLine(3, 2));
		assertEquals(5, ed.edit.getCaretPosition());
	}
}
