/*
 * Exercises the editor's file handling through the frame and helpers inherited from EditorTest:
 * numbered new tabs, opening files with a highlight table chosen by extension, saving one tab, all
 * tabs or under a new name, reading and writing under the configured encodings, closing, floating
 * a tab into its own frame, and finding editors by path. Each test writes files into the JUnit
 * temporary directory, opens them, drives the editor inside edt blocks and then checks titles,
 * text, the KitManager editor list and the status line. The encoding test changes static
 * EditorConfig fields and puts the encodings back in a finally block.
 */
package text.editor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileJobsTest extends EditorTest {
	/**
	 * JUnit injects a fresh temporary directory for each test method and deletes it afterwards, so
	 * file names can repeat across tests.
	 */
	@TempDir
	Path dir;

	@Test
	void newFileNumbersTabsAndReusesAFreedNumber() throws Exception {
		// An array holds the tabs because a lambda can only capture effectively final locals, yet
		// the tabs are created inside the edt blocks.
		TxtEditorTabPanel[] eds = new TxtEditorTabPanel[3];
		edt(() -> {
			eds[0] = frame.newFile();
			eds[1] = frame.newFile();
		});
		assertEquals("新規ファイル1", title(eds[0]));
		assertEquals("新規ファイル2", title(eds[1]));
		assertEquals("", eds[1].edit.getText());
		assertTrue(eds[1].edit.isEditable());

		// Closing the first tab frees number 1, and the next new file takes that number back
		// instead of going on to 3.
		edt(() -> Kit.removeTab(eds[0]));
		edt(() -> eds[2] = frame.newFile());
		assertEquals("新規ファイル1", title(eds[2]));
	}

	@Test
	void openGivesOneTabPerFileColouredByItsTable() throws Exception {
		// The test expects the .java extension to have a highlight table and .xyz to have none,
		// which picks HighLightedDocument or NormalDocument below.
		File java = write(dir.resolve("A.java").toFile(), "class A {}\n");
		File other = write(dir.resolve("b.xyz").toFile(), "plain\n");
		TxtEditorTabPanel ed = open(java);
		assertEquals("class A {}\n", ed.edit.getText());
		assertTrue(ed.edit.getDocument() instanceof HighLightedDocument);
		assertEquals("A.java", title(ed));
		assertFalse(ed.isEdited);

		TxtEditorTabPanel ed2 = open(other);
		assertTrue(ed2.edit.getDocument() instanceof NormalDocument);
		assertSame(ed2, Kit.getSelectedEditor());

		// opening it again selects the first tab
		open(java);
		edt(() -> { });
		// Reopening A.java must not add a third editor; the count stays at two and the selection
		// moves back to the first tab.
		assertEquals(2, KitManager.editors.size());
		assertSame(ed, Kit.getSelectedEditor());

		// a file that cannot be read gets no tab, and the status line says so
		File gone = dir.resolve("gone.txt").toFile();
		// gone.txt was never written, so reading fails: no editor is registered for its path, the
		// count stays at two and the status line reports the failure.
		open(gone);
		edt(() -> { });
		assertNull(KitManager.getTextEditor(gone.getAbsolutePath()));
		assertEquals(2, KitManager.editors.size());
		assertTrue(frame.statusField.getText().startsWith("gone.txt を読み込めませんでした"));
	}

	@Test
	void saveWritesTheEditedTabAndDropsTheMark() throws Exception {
		File f = write(dir.resolve("s.txt").toFile(), "one\n");
		TxtEditorTabPanel ed = open(f);
		// The inserted text lands before "one", and the tab title gains a trailing "*" while the
		// change is unsaved.
		edt(() -> ed.edit.replaceSelection("zero "));
		assertEquals("s.txt*", title(ed));
		edt(() -> frame.saveCurrent());
		assertEquals("zero one\n", read(f));
		assertEquals("s.txt", title(ed));

		// a file that cannot be written keeps the mark, and the status line says so
		File d = dir.resolve("d.txt").toFile();
		// d.txt is made a directory, so writing to that path must fail.
		d.mkdir();
		edt(() -> {
			ed.changeFile(d);
			ed.edit.replaceSelection("x");
			ed.saveSilent();
		});
		assertEquals("d.txt*", title(ed));
		assertTrue(frame.statusField.getText().startsWith("d.txt を保存できませんでした"));
	}

	@Test
	void saveAsWritesUnderTheNewNameAndRetitles() throws Exception {
		TxtEditorTabPanel ed = open(write(dir.resolve("old.txt").toFile(), "x"));
		File dst = dir.resolve("new.txt").toFile();
		edt(() -> {
			// changeFile followed by saveSilent acts as save-as: the text goes to new.txt, and
			// both the tab title and the KitManager path lookup follow the new file.
			ed.changeFile(dst);
			ed.saveSilent();
		});
		assertEquals("x", read(dst));
		assertEquals("new.txt", title(ed));
		assertSame(ed, KitManager.getTextEditor(dst.getAbsolutePath()));
	}

	@Test
	void saveAllWritesEveryEditedTab() throws Exception {
		File a = write(dir.resolve("a.txt").toFile(), "a");
		File b = write(dir.resolve("b.txt").toFile(), "b");
		TxtEditorTabPanel ea = open(a);
		TxtEditorTabPanel eb = open(b);
		edt(() -> {
			ea.edit.replaceSelection("1");
			eb.edit.replaceSelection("2");
			// saveAll runs in the same block as the edits; each edited tab is written ("1a", "2b")
			// and both isEdited flags are cleared.
			frame.saveAll();
		});
		assertEquals("1a", read(a));
		assertEquals("2b", read(b));
		assertFalse(ea.isEdited || eb.isEdited);
	}

	@Test
	void readAndWriteFollowTheEncodingsAndTabSetting() throws Exception {
		File f = dir.resolve("e.txt").toFile();
		// The encodings are static EditorConfig fields, so the finally block resets them for the
		// tests that follow.
		try {
			// "SJIS(CRLF)" makes write encode as Shift_JIS and turn each \n into \r\n, checked
			// here against the raw bytes.
			EditorConfig.outEncode = "SJIS(CRLF)";
			TxtEditorPanel.write(f, "日本\n");
			assertArrayEquals("日本\r\n".getBytes("Shift_JIS"), Files.readAllBytes(f.toPath()));
			EditorConfig.inEncode = "SJIS(CRLF)";
			// Reading with the same setting turns \r\n back into \n.
			assertEquals("日本\n", TxtEditorPanel.read(f));

			EditorConfig.outEncode = "EUC(LF)";
			EditorConfig.outTab2space = true;
			// Tabs expand to the next tab stop rather than a fixed width: in "ab\tc" the tab at
			// column 2 becomes two spaces to reach column 4, while the tab at the start of "\td"
			// becomes four spaces.
			TxtEditorPanel.write(f, "ab\tc\n\td");
			assertEquals("ab  c\n    d", new String(Files.readAllBytes(f.toPath()), Charset.forName("EUC_JP")));
			// a character the encoding lacks is refused, and the file is left as it was
			assertThrows(IOException.class, () -> TxtEditorPanel.write(f, "\uD83D\uDE00"));
			assertEquals("ab  c\n    d", new String(Files.readAllBytes(f.toPath()), Charset.forName("EUC_JP")));

			EditorConfig.inEncode = "UTF-8(LF)";
			// This write is the test helper, not TxtEditorPanel.write, so the file holds a raw
			// \r\n, which reading under "UTF-8(LF)" still turns into \n.
			write(f, "x\r\ny");
			assertEquals("x\ny", TxtEditorPanel.read(f));
		} finally {
			EditorConfig.inEncode = EditorConfig.outEncode = "UTF-8(LF)";
		}
	}

	@Test
	void unchangedFileSavesWithoutAsking() throws Exception {
		TxtEditorTabPanel ed = open(write(dir.resolve("t.txt").toFile(), "t"));
		// writeCheckTimeStamp returns true for a file untouched on disk since it was opened, so
		// the save goes ahead without a prompt.
		assertTrue(ed.writeCheckTimeStamp());
	}

	@Test
	void closeRemovesTheTabAndItsEditor() throws Exception {
		TxtEditorTabPanel ed = open(write(dir.resolve("c.txt").toFile(), "c"));
		TxtEditorTabPanel ed2 = open(write(dir.resolve("d.txt").toFile(), "d"));
		// removeTab undocks the tab, drops it from KitManager.editors and marks the editor
		// disposed.
		edt(() -> Kit.removeTab(ed));
		assertFalse(Kit.isDockTab(ed));
		assertFalse(KitManager.editors.contains(ed));
		assertTrue(ed.disposed);

		// closeTabAll undocks the remaining tab and leaves the editor list empty.
		edt(() -> frame.closeTabAll());
		assertFalse(Kit.isDockTab(ed2));
		assertTrue(KitManager.editors.isEmpty());
	}

	@Test
	void releasedTabFloatsAndDocksBack() throws Exception {
		TxtEditorTabPanel ed = open(write(dir.resolve("f.txt").toFile(), "f"));
		// dockReleaseTab moves the tab into a JFrame of its own, titled with the file name;
		// dockTab below docks it again under that title.
		edt(() -> Kit.dockReleaseTab(ed));
		JFrame fm = Kit.getFrame(ed);
		assertNotSame(frame, fm);
		assertEquals("f.txt", fm.getTitle());
		assertFalse(Kit.isDockTab(ed));

		edt(() -> Kit.dockTab(fm, ed, fm.getTitle()));
		assertTrue(Kit.isDockTab(ed));
		assertEquals("f.txt", title(ed));
		// The floating frame is disposed here because it is separate from the test's frame.
		edt(() -> fm.dispose());
	}

	@Test
	void htmlPanelRecordsPagesAfterAFailedLoad() throws Exception {
		File page = write(dir.resolve("p.html").toFile(), "<html><body>p</body></html>");
		HtmlPanel[] hp = new HtmlPanel[1];
		// a link with no address fails at once
		edt(() -> {
			hp[0] = new HtmlPanel(null);
			hp[0].setPage(page.toURI().toURL());
		});
		// Even after the failed load, the panel title is the page's URL string, so the page is
		// still recorded.
		assertEquals(page.toURI().toURL().toString(), hp[0].getPanelTitle());
	}

	@Test
	void managerFindsEditorsByPathAndNewFilesByName() throws Exception {
		File f = write(dir.resolve("m.txt").toFile(), "m");
		TxtEditorTabPanel ed = open(f);
		// Swapping / for \ must not affect the lookup, which is by absolute path.
		assertSame(ed, KitManager.getTextEditor(f.getAbsolutePath().replace('/', '\\')));
		assertNull(KitManager.getTextEditor(dir.resolve("none.txt").toString()));

		TxtEditorTabPanel[] n = new TxtEditorTabPanel[1];
		edt(() -> n[0] = frame.newFile());
		// A freshly made untitled tab is reported under its new-file title.
		assertTrue(KitManager.containsNewFile("新規ファイル1"));
		// an opened file of that name is not a new file
		edt(() -> Kit.removeTab(n[0]));
		File same = write(dir.resolve("新規ファイル1").toFile(), "");
		open(same);
		assertFalse(KitManager.containsNewFile("新規ファイル1"));
	}
}
