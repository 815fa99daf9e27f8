/*
 * Holds the editor settings in static fields in two forms: strings that are edited and saved, and
 * the Font, Color and int values that cnvTypeValue builds from them. initialize must run first to
 * set the file path. load then makes sure the file exists (create writes the current values when
 * it is missing), reads it as properties and converts. save writes each setting as a key:value
 * line in UTF-8, which load reads back through Properties.
 */
package text.editor;

import java.awt.Color;
import java.awt.Font;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Properties;
import java.util.StringTokenizer;

//////////////////////////////////////////////////////////////
// start of EditorConfig.java

/**
 * テキストエディタの設定情報クラス
 *
 */
public class EditorConfig {

    private static String HOME;
    private static String FILE;

    private static final String FONT_TAG = "font";
    private static final String TAB_SIZE = "tabsize";
    private static final String FG_COLOR = "fg.color";
    private static final String BG_COLOR = "bg.color";
    private static final String GRAPH_COLOR = "graph.color";
    private static final String INPUT_ENCODE = "in.encode";
    private static final String OUTPUT_ENCODE = "out.encode";
    private static final String KEY_TAB2SPC = "key.tab2space";
    private static final String OUT_TAB2SPC = "out.tab2space";

    // default value : フォント
    static String fontStr = "ＭＳ ゴシック-PLAIN-12";
    // default value : ２／４／８スペースタブ
    static String tabSizeStr = "4";
    // default value : テキストカラー
    static String fgColorStr = "0.0.0";
    // default value : 背景カラー
    static String bgColorStr = "255.255.255";
    // default value : グラフィックカラー
    static String graphColorStr = "130.140.120";
    // default value : 入力時のコード変換
    static String inEncode = "UTF-8(LF)";
    // default value : 出力時のコード変換
    static String outEncode = "UTF-8(LF)";
    // default value : KeyInputのタブを空白に変える
    static boolean keyTab2space = false;
    // default value : ファイル出力時タブを空白に変える
    static boolean outTab2space = false;
    // 設定値オブジェクト
    public static Font font = new Font("ＭＳ ゴシック", Font.PLAIN, 12);
    /**
     * The converted values start out matching the string defaults except graphColor, which stays
     * LIGHT_GRAY until cnvTypeValue runs.
     */
    public static int tabSize = 4;
    public static Color bgColor = Color.WHITE;
    public static Color fgColor = Color.BLACK;
    public static Color graphColor = Color.LIGHT_GRAY;

    /**
     * 設定ファイルのパスを初期化
     */
    public static void initialize() {
        // Until this runs FILE is null, so load, create and save depend on this call coming first.
        HOME = Kit.HOME;
        FILE = HOME + "/config/settings/editor.ini";
    }

    /**
     * 初期化時の文字列変換
     */
    public static void cnvTypeValue() {
        // An unparsable tabsize keeps the previous tab size, and the colors are still converted.
        try {
            // Font.decode reads the name-style-size form, e.g. the default gives a plain 12-point
            // font. An exception from any step here skips the steps after it.
            font = Font.decode(fontStr);
            try {
                tabSize = Integer.parseInt(tabSizeStr);
            } catch (NumberFormatException e) {
            }
            fgColor = cnvColorRGB(fgColorStr);
            bgColor = cnvColorRGB(bgColorStr);
            graphColor = cnvColorRGB(graphColorStr);
        } catch(Exception e) {
        }
    }

    /**
     * 文字列 -> Color変換
     * @param t 色情報格納文字列（Red.Green.Blue）
     * @return 変換したColorオブジェクト
     */
    public static Color cnvColorRGB(String t) {
        try {
            // Splits on dots and parses the first three tokens, e.g. "130.140.120" gives
            // Color(130, 140, 120). Fewer than three tokens, a non-number, a component outside
            // 0–255 or a null string all reach the catch and return null; tokens after the third
            // are ignored.
            StringTokenizer tok = new StringTokenizer(t, ".");
            int R = Integer.parseInt(tok.nextToken());
            int G = Integer.parseInt(tok.nextToken());
            int B = Integer.parseInt(tok.nextToken());
            
            return new Color(R, G, B);
        } catch (Exception ex) { }
        return null;
    }

    /**
     * 設定値を設定ファイルから読み込む
     */
    public static void load() {
        Properties prop = new Properties();
        InputStreamReader in = null;
        try {
            // If no file exists, create writes one from the current values, so a first run reads
            // back the defaults.
            create();
            in = new InputStreamReader(new FileInputStream(FILE), "UTF-8");
            // Properties accepts ':' as well as '=' between key and value, which matches the form
            // save writes.
            prop.load(in);

            String v = prop.getProperty(FONT_TAG);
            if (v != null) { fontStr = v; }
            v = prop.getProperty(TAB_SIZE);
            if (v != null) { tabSizeStr = v; }
            v = prop.getProperty(FG_COLOR);
            if (v != null) { fgColorStr = v; }
            v = prop.getProperty(BG_COLOR);
            if (v != null) { bgColorStr = v; }
            v = prop.getProperty(GRAPH_COLOR);
            if (v != null) { graphColorStr = v; }
            v = prop.getProperty(INPUT_ENCODE);
            if (v != null) { inEncode = v; }
            v = prop.getProperty(OUTPUT_ENCODE);
            if (v != null) { outEncode = v; }
            v = prop.getProperty(KEY_TAB2SPC);// true/false
            // Only a case-insensitive "true" sets the flag; any other value leaves it as it was
            // rather than clearing it.
            if (v != null && v.compareToIgnoreCase("true") == 0) {
                keyTab2space = true;
            }
            v = prop.getProperty(OUT_TAB2SPC);// true/false
            if (v != null && v.compareToIgnoreCase("true") == 0) {
                outTab2space = true;
            }
        } catch (Exception ex) {
        } finally {
            try { if (in != null) in.close(); } 
            catch (Exception ex) {}
        }
        // Conversion runs even when reading failed, so the objects then reflect the unchanged
        // strings.
        cnvTypeValue();
    }

    /**
     * 設定ファイルの生成
     */
    public static void create() {
        File f = new File(FILE);
        if (f.exists()) { return; }
        save();
    }

    /**
     * 設定ファイルを保存
     */
    public static void save() {
        File f = new File(FILE);
        OutputStream os = null;
        Writer w = null;
        BufferedWriter bw = null;

        try {
            // FileOutputStream truncates an existing file. A failure anywhere, such as a missing
            // settings directory, is swallowed with no error reported.
            os = new FileOutputStream(f);
            w = new OutputStreamWriter(os, "UTF-8");
            bw = new BufferedWriter(w);
            bw.write(FONT_TAG+":"+fontStr);bw.newLine();
            bw.write(TAB_SIZE+":"+tabSizeStr);bw.newLine();
            bw.write(FG_COLOR+":"+fgColorStr);bw.newLine();
            bw.write(BG_COLOR+":"+bgColorStr);bw.newLine();
            bw.write(GRAPH_COLOR+":"+graphColorStr);bw.newLine();
            bw.write(INPUT_ENCODE+":"+inEncode);bw.newLine();
            bw.write(OUTPUT_ENCODE+":"+outEncode);bw.newLine();
            // String concatenation writes the booleans as "true" or "false", which load's
            // case-insensitive check reads back.
            bw.write(KEY_TAB2SPC+":"+keyTab2space);bw.newLine();
            bw.write(OUT_TAB2SPC+":"+outTab2space);bw.newLine();

        } catch (Exception ex) {
        } finally {
            // Closing bw also closes w and os; the later closes matter only when bw or w was never
            // created.
            if (bw != null) {
                try { bw.close();} catch (IOException ex) {}
            }
            if (w != null) {
                try { w.close();} catch (IOException ex) {}
            }
            if (os != null) {
                try { os.close();} catch (IOException ex) {}
            }
        }
    }

}
//////////////////////////////////////////////////////////////
// End of EditorConfig.java
