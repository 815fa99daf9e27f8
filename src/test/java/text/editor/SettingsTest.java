/*
 * Checks the settings and font dialogs. settingOK writes editor.ini, updates the static
 * EditorConfig values and pushes font, background and tab size to the open tabs and their
 * line-number view. FontDialog gives its choice as a "name-STYLE-size" string that Font.decode
 * turns back into the same Font, and cancelling leaves both results null.
 */
package text.editor;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Font;
import java.nio.file.Path;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsTest extends EditorTest {

	@Test
	void applyingSettingsSavesThemAndRefreshesEveryTab(@TempDir Path dir) throws Exception {
		TxtEditorTabPanel ed = open(write(dir.resolve("s.java").toFile(), "int a;\n"));
		EditSettingDialog[] dlg = new EditSettingDialog[1];
		edt(() -> {
			dlg[0] = new EditSettingDialog(ed.editorPanel.tools);
			((JTextField) get(dlg[0], "fontText")).setText("Monospaced-BOLD-14");
			((JComboBox<?>) get(dlg[0], "tabsizeCombo")).setSelectedItem("8");
			((JTextField) get(dlg[0], "textColor")).setText("1.2.3");
			((JTextField) get(dlg[0], "bgColor")).setText("250.250.240");
			((JTextField) get(dlg[0], "graphColor")).setText("");
			dlg[0].settingOK();
		});
		String ini = read(home.resolve("config/settings/editor.ini").toFile());
		// The message argument prints the whole ini if the expected run of keys, in this order, is
		// missing.
		assertTrue(ini.contains("font:Monospaced-BOLD-14\ntabsize:8\nfg.color:1.2.3\nbg.color:250.250.240\n"
				+ "graph.color:130.140.120\n"), ini);
		assertEquals(new Font("Monospaced", Font.BOLD, 14), EditorConfig.font);
		assertEquals(8, EditorConfig.tabSize);
		assertEquals(new Color(1, 2, 3), EditorConfig.fgColor);
		assertEquals(EditorConfig.font, ed.edit.getFont());
		assertEquals(EditorConfig.font, ed.editorPanel.lnview.getFont());
		assertEquals(new Color(250, 250, 240), ed.edit.getBackground());
		// The tab size reaches open tabs through the document's "tabSize" property.
		assertEquals(8, ed.edit.getDocument().getProperty("tabSize"));
		edt(() -> dlg[0].dispose());
	}

	@Test
	void fontDialogResultDecodesToTheChosenFont() throws Exception {
		FontDialog[] d = new FontDialog[1];
		edt(() -> {
			d[0] = new FontDialog(frame, new Font("Serif", Font.ITALIC, 11));
			((JComboBox<?>) get(d[0], "styleCombo")).setSelectedIndex(3);
			((JComboBox<?>) get(d[0], "sizeCombo")).setSelectedItem("20");
			// Style index 3 with size 20 produces "Serif-BOLDITALIC-20", the form Font.decode
			// reads.
			d[0].fontOK();
		});
		assertEquals("Serif-BOLDITALIC-20", d[0].getResult());
		assertEquals(new Font("Serif", Font.BOLD | Font.ITALIC, 20), Font.decode(d[0].getResult()));
		assertEquals(Font.decode(d[0].getResult()), d[0].getResultFont());

		// cancel leaves both results null
		edt(() -> {
			d[0] = new FontDialog(frame, EditorConfig.font);
			((javax.swing.JButton) get(d[0], "cancelBtn")).doClick();
		});
		assertNull(d[0].getResult());
		assertNull(d[0].getResultFont());
	}
}
