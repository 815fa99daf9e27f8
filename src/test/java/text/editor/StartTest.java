package text.editor;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest extends EditorTest {

	@Test
	void startReadsSettingsAndTablesOfTheHomeGiven(@TempDir Path dir) throws Exception {
		Path settings = dir.resolve("config/settings/editor.ini");
		Files.createDirectories(settings.getParent());
		Files.writeString(settings, "tabsize:8\n");
		Files.createDirectories(dir.resolve("config/hilight"));
		Files.writeString(dir.resolve("config/hilight/c.csv"), "extmap,.cx\nkeyword,B0.0.128,int\n");

		Main.main(new String[] { "-h:" + dir });
		try {
			edt(() -> { });
			assertTrue(MainFrame.instance_.isShowing());
			assertEquals(8, EditorConfig.tabSize);
			assertTrue(HighLightControler.containsExtEntry(".CX"));
			assertEquals(dir.toString(), Kit.HOME);
		} finally {
			edt(() -> MainFrame.instance_.dispose());
		}
	}

	@Test
	void settingsRules() throws Exception {
		File ini = home.resolve("config/settings/editor.ini").toFile();
		// a missing file is written with the current values
		ini.delete();
		EditorConfig.load();
		assertTrue(read(ini).contains("tabsize:4"));

		// absent keys keep their values, only "true" sets a flag, and a bad tab size keeps the
		// old one while the colours are still read
		EditorConfig.keyTab2space = false;
		write(ini, "tabsize:x\nfg.color:1.2.3\nkey.tab2space:yes\nout.tab2space:TRUE\n");
		EditorConfig.load();
		assertEquals(4, EditorConfig.tabSize);
		assertEquals(new Color(1, 2, 3), EditorConfig.fgColor);
		assertFalse(EditorConfig.keyTab2space);
		assertTrue(EditorConfig.outTab2space);
		assertEquals("255.255.255", EditorConfig.bgColorStr);

		// an unparsable colour becomes null
		write(ini, "tabsize:4\nfg.color:1.2\n");
		EditorConfig.load();
		assertNull(EditorConfig.fgColor);
		assertEquals(Color.WHITE, EditorConfig.bgColor);
	}
}
