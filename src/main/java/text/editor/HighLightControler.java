/*
 * Loads syntax-highlighting tables from the CSV files in the config/hilight folder and applies one
 * of them to a text pane's document. initialize() reads each file into a key-to-HLEntry table,
 * stores it in extMap under a running index, and maps every extension named in the file's extmap
 * row to that index in postFix; getExtEntry then looks tables up by extension, so initialize()
 * must run first. An instance takes one table, copies its setting entries into public fields, and
 * on setStyles() or resetStyles() turns each entry into a named document style and adds tab stops
 * sized from the editor font.
 */
package text.editor;

import java.awt.Font;
import java.awt.FontMetrics;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HighLightControler {
	/**
	 * One table row: for style rows key is the style name and the colors and font type apply, for
	 * setting rows text holds the value; toString prints "null" for null fields.
	 */
	static class HLEntry {
		public String key;
		public String fonttype = "";	// bold or italic
		public String bgcolor = "";
		public String fgcolor = "";
		public String text = "";

		public HLEntry() {
		}

		public HLEntry(String key) {
			this.key = key;
		}

		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append(":key=" + key);
			if (fonttype == null)
				sb.append(":fonttype=null");
			else
				sb.append(":fonttype=" + fonttype);
			if (bgcolor == null)
				sb.append(":bgcolor=null");
			else
				sb.append(":bgcolor=" + bgcolor);
			if (fgcolor == null)
				sb.append(":fgcolor=null");
			else
				sb.append(":fgcolor=" + fgcolor);
			return sb.toString();
		}
	}

	//以降スタティック資源

	//拡張子→テーブルマップ
	static Hashtable<String, Integer> postFix = new Hashtable<>();

	//テーブルマップ
	static Hashtable<Integer, Object> extMap = null;

	/**
	 * ファイルリストからグループを作成する
	 */
	static void initialize() {
		extMap = new Hashtable<>();
		try {
			File dir = new File(Kit.HOME + "/config/hilight");
			// index only advances for files that have an extmap row, so stored indexes run from 0
			// without gaps; a CSV without that row is discarded.
			int index = 0;
			// listFiles() returns null if the folder is missing; the resulting exception is
			// printed and extMap stays empty.
			for (File f : dir.listFiles()) {
				if (f.getName().endsWith(".csv")) {
					//グループ単位で登録
					Hashtable<String, HLEntry> tbl = new Hashtable<>(); 
					String[] exts = load(f, tbl);
					if (exts != null) {
						extMap.put(index, tbl);
						// Starts at 1 to skip the "extmap" label, e.g. "extmap, java, jsp" maps
						// JAVA and JSP to this table.
						for (int i = 1; i < exts.length; i++)
							postFix.put(exts[i].trim().toUpperCase(), index);
						index++;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 拡張テーブルストリングのインスタンスを取得する
	 */
	public static Object getExtEntry(final String ext) {
		//拡張子名にマッチするテーブルを返す
		if (postFix.containsKey(ext.toUpperCase())) {
			Integer i = postFix.get(ext.toUpperCase());
			return extMap.get(i);
		} else {
			return null;
		}
	}

	public static boolean containsExtEntry(String ext) {
		return postFix.containsKey(ext.toUpperCase());
	}

	//テーブル
	Hashtable<String, HLEntry> tbl = null;
	//ファイルのHLドキュメント
	HighLightedDocument doc = null;
	//操作するテクストペイン
	JTextPane textPane = null;

	//ID スタートキャラ
	public String idStartChar = "";
	//ID ネクストキャラ
	public String idNextChar = "";
	//ID エンドキャラ
	public String idEndChar = "";
	//定数用記号
	public String cnstChar = "";
	public String graphKeyChar = "";
	//コメント用記号
	public String onelineComChar = "";
	//コメント用タイプ
	public int comType = 0;
	//括弧定数1文字文字列
	public String kakko = "";
	//括弧定数1文字文字列
	public String kkoka = "";

	/**
	 * 貼り付けるJTextPaneとHighLightedDocument、使用するテーブルを指定して構築する
	 */
	public HighLightControler(HighLightedDocument doc, JTextPane textPane, Object table) {
		this.doc = doc;
		this.textPane = textPane;
		// Unchecked cast: the argument must be a table such as getExtEntry returns; a null table
		// throws at the first containsKey.
		this.tbl = (Hashtable<String, HLEntry>) table;

		if (tbl.containsKey("id_start")) idStartChar = tbl.get("id_start").text;
		if (tbl.containsKey("id_next")) idNextChar = tbl.get("id_next").text;
		if (tbl.containsKey("id_end")) idEndChar = tbl.get("id_end").text;
		if (tbl.containsKey("const_char")) cnstChar = tbl.get("const_char").text;
		if (tbl.containsKey("kakko")) kakko = tbl.get("kakko").text;
		if (tbl.containsKey("kkoka")) kkoka = tbl.get("kkoka").text;
		// comType becomes 1 for "MarkUp", 2 for "Oneline" and 0 for any other text; it stays 0
		// when the row is missing.
		if (tbl.containsKey("comment_type")) {
			String type = tbl.get("comment_type").text;
			comType = 0;
			if (type.equals("MarkUp")) comType = 1;
			if (type.equals("Oneline")) comType = 2;
		}
		if (tbl.containsKey("graph_key")) graphKeyChar = tbl.get("graph_key").text;
		if (tbl.containsKey("oneline_char")) onelineComChar = tbl.get("oneline_char").text;
	}

	public void setStyles() throws Exception {
		set();
	}

	/**
	 * Removes every style named by a table key plus the two extra styles, then rebuilds them so
	 * current font, colors and tab size take effect.
	 */
	public void resetStyles() {
		Enumeration<String> keys = tbl.keys();
		while (keys.hasMoreElements()) {
			String k = keys.nextElement();
			doc.removeStyle(k);
		}
		doc.removeStyle("enter");
		doc.removeStyle("space");
		set();
	}

	/**
	 * スタイル初期化
	 */
	private void set() {
		// Build styles
		Style def = StyleContext.getDefaultStyleContext().getStyle("default");
		// "regular" gets def as its parent before def is changed, so it reflects the settings
		// below through inheritance.
		doc.addStyle("regular", def);
		Font font = EditorConfig.font;
		// def belongs to the shared default StyleContext, so these settings change that shared
		// style, not only this document.
		StyleConstants.setFontFamily(def, font.getFamily());
		StyleConstants.setFontSize(def, font.getSize());
		StyleConstants.setBold(def, font.isBold());
		StyleConstants.setItalic(def, font.isItalic());
		StyleConstants.setBackground(def, EditorConfig.bgColor);
		StyleConstants.setForeground(def, EditorConfig.fgColor);
		// Enumerate all the keys
		Enumeration<String> keys = tbl.keys();
		while (keys.hasMoreElements()) {
			String k = keys.nextElement();
			HLEntry entry = tbl.get(k);
			// Every key, setting rows included, becomes a style that inherits font and colors from
			// def unless its entry overrides them.
			addStyle(entry, def);
		}
		addStyle(new HLEntry("space"), def);
		addStyle(new HLEntry("enter"), def);

		// Add Tabs
		SimpleAttributeSet attrs = new SimpleAttributeSet();
		FontMetrics fm = textPane.getFontMetrics(EditorConfig.font);
		int size = EditorConfig.tabSize;
		// Tab width in pixels, e.g. a space 8 px wide and tabSize 4 give 32, so the stops sit at
		// 32, 64, ... up to 3200.
		int tabLength = fm.charWidth(' ') * size;
		TabStop tabs[] = new TabStop[100];
		for (int j = 0; j < tabs.length; j++) {
			tabs[j] = new TabStop((j + 1) * tabLength);
		}
		TabSet tabSet = new TabSet(tabs);
		StyleConstants.setTabSet(attrs, tabSet);
		// Applies the tab stops to the whole current text; false merges them into the existing
		// paragraph attributes.
		doc.setParagraphAttributes(0, doc.getLength(), attrs, false);
	}

	/**
	 * スタイルを追加
	 * @param entry
	 * @param regular
	 * @return 追加したスタイル（失敗時はnull）
	 */
	private Style addStyle(HLEntry entry, Style regular) {
		try {
			Style s = doc.addStyle(entry.key, regular);
			if (entry.fonttype != null) {
				// Both flags are set each time, e.g. "bold" gives bold on and italic off, and ""
				// turns both off even if the editor font is bold.
				StyleConstants.setBold(s, entry.fonttype.equals("bold"));
				StyleConstants.setItalic(s, entry.fonttype.equals("italic"));
			}
			if (entry.bgcolor !=null && !entry.bgcolor.isEmpty()) {
				// If a color conversion throws, null is returned, but the style already added
				// stays in the document, partly configured.
				StyleConstants.setBackground(s, Kit.cnvColorRGB(entry.bgcolor));
			}
			if (entry.fgcolor !=null && !entry.fgcolor.isEmpty()) {
				StyleConstants.setForeground(s, Kit.cnvColorRGB(entry.fgcolor));
			}
			return s;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * テーブルをロードする
	 * @return extmap行の列（無い場合はnull）
	 */
	private static String[] load(File path, Hashtable<String, HLEntry> tbl) {
		BufferedReader reader = null;
		String[] extmap = null;
		try {
			reader = new BufferedReader(new FileReader(path));
				String line;
				// Lines starting with "#" and empty lines are skipped, and so is a row that lacks a
				// column it needs. A read error stops reading silently and keeps the entries added so
				// far. If there are several extmap rows, the last one is returned.
				while ((line = reader.readLine()) != null) {
					if (line.startsWith("#") || (line.isEmpty()))
						continue;

					// Columns are not trimmed here; String.split drops trailing empty columns,
					// e.g. "keyword,B123456,if,else" gives four columns.
					String columns[] = line.split(",");
					if (columns[0].trim().equals("extmap")) {
						// The whole row is kept, label included, which is why initialize reads it
						// from index 1.
						extmap = columns;
						continue;
					}
					try {
						addEntry(columns, tbl);
					} catch (IndexOutOfBoundsException e) {
						/* skip the row */
					}
				}
		} catch (Exception e) {
			/* ignore */
		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (Exception e) {
					/* ignore */
				}
		}
		return extmap;
	}

	/**
	 * csvデータのエントリを作成する
	 * @param cl
	 * @param tbl
	 */
	private static void addEntry(String cl[], Hashtable<String, HLEntry> tbl) {
		//[0]key,[1]fgcolor,[2]...
		//処理ワード
		String k = cl[0].trim();

		// Setting rows keep column 1 as text; a row without it throws IndexOutOfBoundsException,
		// which load catches to skip the row.
		if (k.equals("id_start") || k.equals("id_next")
			|| k.equals("id_end") || k.equals("const_char")
			|| k.equals("graph_key") || k.equals("comment_type")) {

			HLEntry e = new HLEntry();
			e.key = k;												//ワード
			e.text = cl[1].trim();

			tbl.put(e.key, e);

			// comment_typeに3列目がある場合、
			// エントリにoneline_charを追加する
			if ((k.equals("comment_type")) && (cl.length == 3)) {
				e = new HLEntry();
				e.key = "oneline_char";								//ワード
				e.text = cl[2].trim();
				tbl.put(e.key, e);
			}

		} else if (k.equals("comment") || k.equals("constant")) {
			//処理ワード
			HLEntry e = new HLEntry();
			e.key = k;												//ワード
			// Comment and constant rows carry only a foreground color.
			e.fgcolor = cl[1].trim();
			tbl.put(e.key, e);
		} else if (k.equals("keyword")) {
			//cl[1]のスタイル変換
			String s = cl[1].trim();
			for (int i = 2; i < cl.length; i++) {
				HLEntry e = new HLEntry();
				e.key = cl[i].trim();								//ワード
				//先頭文字 B:太字 I:斜体
				if (s.charAt(0) == 'B') {
					e.fgcolor = s.substring(1);
					e.fonttype = "bold";
				} else if (s.charAt(0) == 'I') {
					e.fgcolor = s.substring(1);
					e.fonttype = "italic";
				} else {
					e.fgcolor = s;
				}
				tbl.put(e.key, e);
			}
		}
	}

	/**
	 * XML形式の設定ファイルを読み込む
	 */
	private static Document loadXML(final File f) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			return builder.parse(f);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * XMLの各要素からエントリを作成する
	 */
	private static void createHash(final Document xmldoc, Hashtable<String, HLEntry> tbl){
		Element elem = xmldoc.getDocumentElement();
		if (!elem.hasChildNodes())
			return;
		NodeList nl = elem.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node n = nl.item(i);
			NamedNodeMap map = n.getAttributes();
			if (map != null) {
				HLEntry e = new HLEntry();

				e.key = getMapItem(map, "key");					//ワード
				if (e.key == null)
					continue;
				e.fonttype = getMapItem(map, "fonttype");
				e.bgcolor = getMapItem(map, "bgcolor");
				e.fgcolor = getMapItem(map, "fgcolor");

				Node nn = n.getFirstChild();
				//子ノードがあればテキストとして記憶する
				if (nn != null)
					e.text = nn.getTextContent();
				tbl.put(e.key, e);
			}
		}
	}

	private static String getMapItem(NamedNodeMap map, String key){
		Node n = map.getNamedItem(key);
		if (n == null)
			return null;
		return n.getNodeValue();
	}

	/**
	 * デバッグ用モニタ
	 */
	public void dump() {
		Enumeration<String> keys = tbl.keys();
		while (keys.hasMoreElements()) {
			String k = keys.nextElement();
			HLEntry entry = tbl.get(k);
			System.out.println(entry.toString());
		}
	}
}
