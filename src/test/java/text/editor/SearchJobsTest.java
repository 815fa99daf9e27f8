/*
 * Drives the search panel of the editor tools dialog and the grep and find dialogs, reaching their
 * private fields by name through get. grep builds a GrepDialog that writes into a given tab and is
 * limited to *.txt files in the temporary directory; runGrep sets the search text, starts the
 * search and polls the status label until it leaves the start and progress messages, returning the
 * final message. The tests check caret and selection positions, tab text and status messages.
 */
package text.editor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SearchJobsTest extends EditorTest {
	@TempDir
	Path dir;

	@Test
	void searchPanelFindsWithItsOptionsAndReplaces() throws Exception {
		TxtEditorTabPanel ed = open(write(dir.resolve("s.txt").toFile(), "Foo foo food\nfoo"));
		// The tools dialog and its fields are fetched by name, so renaming those fields breaks
		// these tests.
		EditorToolsDialog tools = get(ed.editorPanel.tools, "toolsDialog");
		SearchPanel sp = tools.search;
		JTextField find = get(sp, "searchField");
		JTextField repl = get(sp, "replaceField");
		edt(() -> {
			ed.editorPanel.tools.openSearchDialog();
			find.setText("foo");
		});
		// Setting the search text runs a search; with no options set, case counts, so "Foo" at 0
		// is passed over and the first match is "foo" at 4, then the "foo" inside "food" at 8.
		assertEquals(4, ed.edit.getSelectionStart());
		edt(() -> sp.search());
		assertEquals(8, ed.edit.getSelectionStart());
		// previous
		edt(() -> sp.search("foo", true));
		assertEquals(4, ed.edit.getSelectionStart());
		// wrap-around from the last match
		edt(() -> {
			// Offset 14 lies inside the last "foo" (13 to 16), so no match starts later and the
			// search wraps round to 4.
			ed.edit.setCaretPosition(14);
			sp.search();
		});
		assertEquals(4, ed.edit.getSelectionStart());
		// case off: "Foo" matches; word: "food" does not
		edt(() -> {
			((JCheckBox) get(sp, "caseCheck")).setSelected(true);
			((JCheckBox) get(sp, "wordCheck")).setSelected(true);
			// From 5, past the match at 4, "food" is not a whole word, so the next match is the
			// last line's "foo" at 13, and searching again wraps to "Foo" at 0.
			ed.edit.setCaretPosition(5);
			sp.search();
		});
		assertEquals(13, ed.edit.getSelectionStart());
		edt(() -> sp.search());
		assertEquals(0, ed.edit.getSelectionStart());
		// regex
		edt(() -> {
			((JCheckBox) get(sp, "regexCheck")).setSelected(true);
			// The new text searches at once as a regex, selecting "food".
			find.setText("fo+d");
		});
		assertEquals("food", ed.edit.getSelectedText());
		// replace the selection, then all
		edt(() -> {
			repl.setText("X");
			// Without allCheck, translate replaces only the current selection, so "food" at 8
			// becomes X.
			sp.translate();
		});
		assertEquals("Foo foo X\nfoo", ed.edit.getText());
		edt(() -> {
			find.setText("oo");
			((JCheckBox) get(sp, "allCheck")).setSelected(true);
			// With allCheck, every "oo" is replaced: Foo to FX, foo to fX and the last foo to fX.
			sp.translate();
		});
		assertEquals("FX fX X\nfX", ed.edit.getText());
		// all follows the options too, and an empty search string replaces nothing
		edt(() -> {
			((JCheckBox) get(sp, "regexCheck")).setSelected(false);
			// The case and word options are still set, so "x" matches the standalone X only, not
			// the X inside FX or fX.
			find.setText("x");
			repl.setText("Y");
			sp.translate();
		});
		assertEquals("FX fX Y\nfX", ed.edit.getText());
		edt(() -> {
			find.setText("");
			sp.translate();
		});
		assertEquals("FX fX Y\nfX", ed.edit.getText());
		tools.dispose();
	}

	GrepDialog grep(TxtEditorTabPanel ed) throws Exception {
		// An array carries the dialog out of the lambda, which can only capture effectively final
		// locals.
		GrepDialog[] g = new GrepDialog[1];
		edt(() -> {
			g[0] = new GrepDialog(new MainFrame.TxtResultAct(ed));
			((JTextField) get(g[0], "folder")).setText(dir.toString());
			((JTextField) get(g[0], "file")).setText("*.txt");
		});
		return g[0];
	}

	String runGrep(GrepDialog g, String text) throws Exception {
		JLabel status = get(g, "statusLabel");
		edt(() -> {
			// Clearing the label keeps a final message from the previous run from ending the wait
			// at once.
			status.setText("");
			((JTextField) get(g, "src")).setText(text);
			g.search();
		});
		waitFor(() -> {
			String t = status.getText();
			return !t.isEmpty() && !t.equals("検索を開始します.") && !t.startsWith("処理中");
		});
		return status.getText();
	}

	@Test
	void grepWritesMatchesIntoANewTab() throws Exception {
		write(dir.resolve("a.txt").toFile(), "x a*b y\nonly b\nAB Abc\n");
		write(dir.resolve("skip.java").toFile(), "a*b\n");
		TxtEditorTabPanel[] ed = new TxtEditorTabPanel[1];
		edt(() -> ed[0] = frame.newFile());
		GrepDialog g = grep(ed[0]);
		// Result text uses forward slashes, so the expected path is built that way.
		String path = dir.resolve("a.txt").toString().replace('\\', '/');

		assertEquals("検索が終了しました.(結果 1 件)", runGrep(g, "a*b"));
		assertEquals("\n" + path + "\n(1:3) x a*b y\n", ed[0].edit.getText());

		edt(() -> {
			ed[0].edit.setText("");
			((JCheckBox) get(g, "caseChk")).setSelected(true);
			((JCheckBox) get(g, "wordChk")).setSelected(true);
		});
		runGrep(g, "ab");
		assertEquals("\n" + path + "\n(3:1) AB Abc\n", ed[0].edit.getText());

		edt(() -> {
			((JCheckBox) get(g, "wordChk")).setSelected(false);
			((JComboBox<?>) get(g, "maxCombo")).setSelectedIndex(0);
		});
		write(dir.resolve("many.txt").toFile(), "b\n".repeat(150));
		assertEquals("検索が終了しました.(結果 100 件)", runGrep(g, "b"));

		edt(() -> ((JCheckBox) get(g, "regChk")).setSelected(true));
		// "(a" does not compile as a regex, so the run ends with the pattern error message.
		assertEquals("検索文字列の正規表現が間違っています.", runGrep(g, "(a"));
		// the case option holds for a regex, and a file given as the folder ends with no results
		assertEquals("検索が終了しました.(結果 1 件)", runGrep(g, "AB?C"));
		edt(() -> ((JTextField) get(g, "folder")).setText(path));
		assertEquals("検索が終了しました.(結果 0 件)", runGrep(g, "a"));
		edt(() -> ((JTextField) get(g, "folder")).setText(""));
		// Empty folder or search fields are reported without running a search.
		assertEquals("対象フォルダが未入力です.", runGrep(g, "a"));
		assertEquals("検索文字列が未入力です.", runGrep(g, ""));
		edt(() -> g.dispose());
	}

	@Test
	void findListsMatchingFileNamesIntoANewTab() throws Exception {
		File a = write(dir.resolve("A.java").toFile(), "");
		File b = write(dir.resolve("sub/B.java").toFile(), "");
		write(dir.resolve("c.txt").toFile(), "");
		TxtEditorTabPanel[] ed = new TxtEditorTabPanel[1];
		FindDialog[] f = new FindDialog[1];
		edt(() -> {
			ed[0] = frame.newFile();
			f[0] = new FindDialog(new MainFrame.TxtResultAct(ed[0]));
			((JTextField) get(f[0], "folder")).setText(dir.toString());
			f[0].search();
		});
		JLabel status = get(f[0], "statusLabel");
		// The first run has no file pattern, so the wait ends on the missing-file message.
		waitFor(() -> status.getText().endsWith("です."));
		assertEquals("対象ファイルが未入力です.", status.getText());

		edt(() -> {
			((JTextField) get(f[0], "file")).setText("*.java");
			f[0].search();
		});
		waitFor(() -> status.getText().startsWith("検索が終了"));
		// Both .java files are listed, including the one in sub, so subfolders are searched; the
		// text starts with the pattern and has one path per line.
		assertEquals("検索が終了しました.(結果 2 件)", status.getText());
		String text = ed[0].edit.getText();
		assertTrue(text.startsWith("\n*.java\n"));
		assertTrue(text.contains(a.getPath().replace('\\', '/') + "\n"));
		assertTrue(text.contains(b.getPath().replace('\\', '/') + "\n"));
		assertFalse(text.contains("c.txt"));
		edt(() -> f[0].dispose());
	}
}
