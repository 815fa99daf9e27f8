/*
 * Checks the Lexer's tokens and the highlight tables that HighLightControler builds from CSV files
 * under the test home. kinds runs the lexer with a chosen comment type and one-line comment marker
 * and flattens the tokens into "kind:text|" pieces, so each case becomes a single string
 * comparison. The table test writes two CSV files, reinitializes the controller, checks the
 * entries found by extension and deletes the files afterwards.
 */
package text.editor;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

class LexerTest extends EditorTest {

	/**
	 * Each token is an int array holding a start offset, an end offset and a kind code, and
	 * append(src, start, end) copies the end-exclusive range; for example, "ab1" spanning 0 to 3
	 * prints as "6:ab1|".
	 */
	static String kinds(String src, int comType, String oneline) {
		Lexer lex = new Lexer(src, 0, false);
		lex.comType = comType;
		lex.onelineComChar = oneline;
		StringBuilder sb = new StringBuilder();
		for (int[] t : lex.getTokens()) {
			sb.append(t[2]).append(':').append(src, t[0], t[1]).append('|');
		}
		return sb.toString();
	}

	@Test
	void tokenKinds() {
		assertEquals("6:ab1|0:  |6:12.5|3:=|3:x|2:\t|4:// c|1:\n|", kinds("ab1  12.5=x\t// c\n", 0, ""));
		assertEquals("5:/* a\n */|6:id|", kinds("/* a\n */id", 0, ""));
		// an unclosed block comment is only a '/'
		assertEquals("3:/|3:*|6:aa|", kinds("/*aa", 0, ""));
		assertEquals("8:\"a\\\"b\"|8:'c'|", kinds("\"a\\\"b\"'c'", 0, ""));
		// an unclosed constant ends at the line break
		assertEquals("8:\"ab|1:\n|6:cd|", kinds("\"ab\ncd", 0, ""));
		// With comType 1 the "<!-- -->" form is one comment token, while the lone "<" before it
		// stays a separate token.
		assertEquals("3:<|5:<!-- x -->|3:a|", kinds("<<!-- x -->a", 1, ""));
		// a comment cut short by another opener leaves the end of the text where it was
		assertEquals("5:<!-- a |3:<|3:!|3:-|", kinds("<!-- a <!-", 1, ""));
		// With comType 2 and marker "rem", the text from "rem" up to the line break is a comment,
		// and ";" is an ordinary token.
		assertEquals("6:ab|0: |4:rem x|1:\n|3:;|3:c|", kinds("ab rem x\n;c", 2, "rem"));
		// With marker ";", "remark" on the next line is a plain identifier, since only the marker
		// starts a comment.
		assertEquals("3:x|4:;c|1:\n|6:remark|", kinds("x;c\nremark", 2, ";"));
	}

	@Test
	void tablesLoadExtensionsSettingsAndKeywordStyles() throws Exception {
		Files.writeString(home.resolve("config/hilight/bas.csv"),
				"# basic\nextmap,.bas, .BI\nid_start,abc\ncomment_type,Oneline,REM\nconstant,1.1.1\n"
						+ "keyword,B0.0.9,if,then\nkeyword,I9.0.0,goto\nkeyword,7.7.7,end\n");
		Files.writeString(home.resolve("config/hilight/none.csv"), "keyword,B0.0.9,x\n");
		// initialize rereads the hilight folder, so the two files written above are loaded.
		HighLightControler.initialize();
		try {
			// Extension lookups ignore case and the extmap items are trimmed: " .BI" is found as
			// ".bi" and ".bas" as ".Bas".
			assertTrue(HighLightControler.containsExtEntry(".bi"));
			@SuppressWarnings("unchecked")
			Hashtable<String, HighLightControler.HLEntry> tbl =
					(Hashtable<String, HighLightControler.HLEntry>) HighLightControler.getExtEntry(".Bas");
			assertEquals("REM", tbl.get("oneline_char").text);
			assertEquals("Oneline", tbl.get("comment_type").text);
			assertEquals("1.1.1", tbl.get("constant").fgcolor);
			assertEquals("bold", tbl.get("then").fonttype);
			assertEquals("0.0.9", tbl.get("then").fgcolor);
			assertEquals("italic", tbl.get("goto").fonttype);
			assertEquals("", tbl.get("end").fonttype);
			assertEquals("7.7.7", tbl.get("end").fgcolor);
			// none.csv has no extmap line, so no extension leads to its table.
			assertNull(HighLightControler.getExtEntry(".none"));
		} finally {
			Files.delete(home.resolve("config/hilight/bas.csv"));
			Files.delete(home.resolve("config/hilight/none.csv"));
		}
	}
}
