/*
 * Provides a fixed-size grep window: the user enters a search string, a file-name wildcard and a
 * start folder, and search() turns them into two regular expressions and starts a worker thread.
 * The worker walks the folder tree depth first, matches the file-name pattern against each name
 * and the text pattern against each line, and gathers hits per file in resMap until the hit limit
 * is reached or the user cancels. It then passes each file's hit list to resultAct and reports the
 * total in the status bar. The fields below the listeners are written by search() on the event
 * thread and read by the worker, so search() stops any running worker before it overwrites them.
 */
package text.editor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

@SuppressWarnings("serial")
public class GrepDialog extends JFrame {
    /**
     * Text fields come from the history widgets built in createField, so the dialog reads and
     * writes the same field the widget keeps its history for.
     */
    private JTextField src = null;
    private JTextField file = null;
    private JTextField folder = null;
    private JCheckBox wordChk = null;
    private JCheckBox caseChk = null;
    private JCheckBox regChk = null;
    private JComboBox<Object> maxCombo = null;
    private JButton refBtn = null;
    private JButton searchBtn = null;
    private JButton cancelBtn = null;
    private JLabel statusLabel = null;

    /**
     * Choices for the hit limit; search() parses the selected one with Integer.parseInt, so every
     * entry must be a plain integer.
     */
    private final Object comboItems[] = new Object[] {
            "100", "250", "500", "1000"
    };

    /**
     * Receives the source folder and the results; it may be null, and then the folder list comes
     * only from history and results are counted but not delivered.
     */
    private IResult resultAct = null;

    public GrepDialog(IResult resultAct) {
        super("Grep");

        // Must be assigned before createField, because createField calls setSrcFolder, which reads
        // resultAct.
        this.resultAct = resultAct;
        this.setIconImage(Kit.getIconImage("Search.GIF").getImage());

        createField();
        setListener();

        this.setSize(448, 240);
        this.setResizable(false);
        file.setText("*.*");

        Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
        // Centers the window, e.g. on a 1920x1080 screen: x = 960 - 224 = 736, y = 540 - 120 =
        // 420.
        this.setLocation(size.width / 2 - this.getSize().width / 2, size.height / 2
                - this.getSize().height / 2);
        this.setAlwaysOnTop(true);
    }

    private void createField() {
        JPanel panel = new JPanel();
        // With no layout manager every component is placed by the absolute setBounds values, which
        // is why the window size is fixed and not resizable.
        panel.setLayout(null);

        JLabel srcLabel = new JLabel("検索する文字列");
        srcLabel.setBounds(10, 10, 114, 24);
        HistoryText srcHistory = new HistoryText(32);
        srcHistory.loadHistory("GrepDialog.source");
        src = srcHistory.textField;
        srcHistory.setBounds(124, 10, 290, 24);

        JLabel fileLabel = new JLabel("対象ファイル");
        fileLabel.setBounds(10, 36, 114, 24);
        HistoryText fileHistory = new HistoryText(32);
        fileHistory.loadHistory("GrepDialog.file");
        file = fileHistory.textField;
        fileHistory.setBounds(124, 36, 290, 24);

        JLabel folderLabel = new JLabel("検索するフォルダ");
        folderLabel.setBounds(10, 62, 114, 24);
        HistoryCombo folderHistory = new HistoryCombo(32);
        folderHistory.loadHistory("GrepDialog.folder");
        // Adds the source folder tree after the loaded history, so both appear in the folder
        // combo.
        setSrcFolder(folderHistory);
        folder = folderHistory.textField;
        folderHistory.setBounds(124, 62, 290, 24);
        refBtn = new JButton("...");
        refBtn.setBounds(413, 62, 24, 24);

        panel.add(srcLabel);
        panel.add(srcHistory);
        panel.add(fileLabel);
        panel.add(fileHistory);
        panel.add(folderLabel);
        panel.add(folderHistory);
        panel.add(refBtn);

        caseChk = new JCheckBox("大文字と小文字を区別しない");
        caseChk.setBounds(10, 90, 192, 24);
        wordChk = new JCheckBox("単語単位での検索");
        wordChk.setBounds(10, 118, 172, 24);
        regChk = new JCheckBox("正規表現");
        regChk.setBounds(10, 146, 100, 24);
        searchBtn = new JButton("検索");
        searchBtn.setBounds(300, 118, 110, 24);
        cancelBtn = new JButton("キャンセル");
        cancelBtn.setBounds(300, 146, 110, 24);

        JLabel maxLabel = new JLabel("検索数の上限");
        maxLabel.setBounds(120, 146, 100, 24);
        maxCombo = new JComboBox<Object>(comboItems);
        maxCombo.setBounds(200, 146, 60, 24);
        maxCombo.setSelectedIndex(0);

        panel.add(caseChk);
        panel.add(wordChk);
        panel.add(regChk);
        panel.add(maxLabel);
        panel.add(maxCombo);
        panel.add(searchBtn);
        panel.add(cancelBtn);

        this.getContentPane().add(panel, BorderLayout.CENTER);

        // The status bar spans the full width below the form and shows validation errors, progress
        // and the final count.
        statusLabel = new JLabel("　　　　　");
        statusLabel.setFont(EditorConfig.font);
        statusLabel.setHorizontalAlignment(SwingConstants.LEFT);
        statusLabel.setBorder(new BevelBorder(BevelBorder.LOWERED));
        statusLabel.setPreferredSize(new Dimension(448, 24));
        this.getContentPane().add(statusLabel, BorderLayout.SOUTH);
    }

    private void setSrcFolder(HistoryCombo folderHistory) {
        if (resultAct == null) return;

        File srcHome = resultAct.getSrcFolder();
        setSrcFolderSub(srcHome, folderHistory);
    }

    /**
     * Adds the directory and then every subdirectory below it, depth first, with each parent
     * listed before its children. Plain files add nothing, and an unreadable directory adds only
     * itself.
     */
    static void setSrcFolderSub(File dir, HistoryCombo folderHistory) {
        if (dir.isDirectory()) {
            folderHistory.combo.addItem(dir.getPath());
            File[] children = dir.listFiles();
            if (children != null)
                for (File child: children)
                    setSrcFolderSub(child, folderHistory);
        }
    }

    /**
     * The worker thread calls this, so the label update is queued on the event thread, and updates
     * are shown in the order they were requested.
     */
    private void setStatusBar(final String message) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                statusLabel.setText(message);
            }
        });
    }

    private void setListener() {
        refBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                openChooser();
            }
        });
        searchBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                search();
            }
        });
        cancelBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        });
    }

    /**
     * Parent of the last chosen folder, so the next chooser opens beside it; while null the
     * chooser opens at its default directory.
     */
    File selDir = null;
    private void openChooser() {
        JFileChooser fc;
        if (selDir != null)
            fc = new JFileChooser(selDir);
        else
            fc = new JFileChooser();
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fc.setMultiSelectionEnabled(false);
        int selected = fc.showOpenDialog(this);
        if (selected != JFileChooser.APPROVE_OPTION)
            return;

        try {
            File file = fc.getSelectedFile();
            // Stores the path with forward slashes, the same form used for status text and result
            // keys.
            folder.setText(file.getPath().replace("\\", "/"));
            selDir = file.getParentFile();
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Returns regex input exactly as typed, so the word and case options are not applied to it
     * here. Otherwise the listed metacharacters are escaped, e.g. "a.b" becomes "a\.b" and "a*b"
     * becomes "a\*b". The backslash must stay first in the list, or the backslashes added for the
     * later characters would be escaped again.
     */
    private String getSearchTargetText() {
        String text = src.getText();
        if (regChk.isSelected()) {
            return text;
        }

        String metaChars[] = new String[] {
                "\\", ".", "(", ")", "+", "*", "?", "|", "$", "^", "[", "]", ":", "{", "}", ">", "<", "=", ","
        };

        for (String c: metaChars) {
            text = text.replace(c, "\\" + c);
        }

        // Word boundaries around the escaped text, e.g. "cat" becomes "\bcat\b", which matches "a
        // cat" but not "concat".
        if (wordChk.isSelected()) {
            text = "\\b" + text + "\\b";
        }

        // Lowercasing after escaping leaves the added backslashes and "\b" as they are, because
        // they contain no uppercase letters.
        if (caseChk.isSelected()) {
            // 検索対象の行も小文字化して比較する
            text = text.toLowerCase();
        }

        return text;
    }

    private String getFileTargetText() {
        return toFilePattern(file.getText());
    }

    /**
     * Also used by FindDialog for its file name pattern.
     */
    static String toFilePattern(String text) {
        //*.*をPatternに適用できるように変更する
        //「.」 → 「\\.」
        //「*」 → 「.*」  0個以上の文字列
        text = text.replace(".", "\\.");
        // Dots are escaped before stars are expanded, so the dots in ".*" are not escaped again,
        // e.g. "*.*" becomes ".*\..*" and "*.java" becomes ".*\.java".
        text = text.replace("*", ".*");

        return text;
    }

    /**
     * Validates the inputs in order, and on the first failure writes a status message and returns
     * without starting a worker.
     */
    public void search() {
        //文字列入力チェック
        if (src.getText().length() == 0) {
            setStatusBar("検索文字列が未入力です.");
            return;
        }

        //対象ファイルチェック
        if (file.getText().length() == 0) {
            setStatusBar("対象ファイルが未入力です.");
            return;
        }

        //対象フォルダ存在チェック
        if (folder.getText().length() == 0) {
            setStatusBar("対象フォルダが未入力です.");
            return;
        }
        topDir = new File(folder.getText());
        // exists() also accepts a plain file; grepDir then lists nothing, and the search ends with
        // zero hits.
        if (!topDir.exists()) {
            setStatusBar("対象フォルダが存在しません.");
            return;
        }

        // A grep still running reads the fields below, so it is stopped and waited for first.
        if (thread != null) {
            cancel();
            try {
                // If this wait is interrupted, no new search starts and the old worker still has
                // its cancel flag set.
                thread.join();
            } catch (InterruptedException e) {
                return;
            }
        }

        //検索文字列の変換
        targetText = getSearchTargetText();
        fileText = getFileTargetText();

        try {
            // Regex input is not lowercased, so the case option also goes to the pattern.
            txtPattn = Pattern.compile(targetText, caseChk.isSelected()
                    ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0);
        } catch (Exception e) {
            setStatusBar("検索文字列の正規表現が間違っています.");
            return;
        }
        try {
            filePattn = Pattern.compile(fileText);
            // The limit is read here, on the event thread, so the worker uses the value chosen
            // when the search started.
            limmit = Integer.parseInt((String) maxCombo.getSelectedItem());
        } catch (Exception e) {
            setStatusBar("対象ファイルの正規表現が間違っています.");
            return;
        }

        // The grep runs off the event thread so the window stays responsive. The cancel flag is
        // reset before the thread starts.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                grepThread();
            };
        };
        canceled = false;
        thread = new Thread(task);
        thread.start();
    }

    /**
     * Only sets the flag: grepDir checks it on entry and after each entry, so a file already being
     * read is finished first.
     */
    public void cancel() {
        canceled = true;
    }

    Thread thread = null;
    /**
     * volatile so the worker sees a cancel set on the event thread.
     */
    volatile boolean canceled = false;
    String targetText = "";
    String fileText = "";
    File topDir = null;
    Pattern txtPattn = null;
    Pattern filePattn = null;
    int limmit = 100;
    /**
     * Hit total across all files, checked against limmit by both grepDir and grepFile.
     */
    int resCount = 0;
    /**
     * Key is the file path with forward slashes; value holds one {line number, column, line text}
     * row per hit, numbers 1-based.
     */
    Hashtable<String, ArrayList<String[]>> resMap = new Hashtable<>();

    /**
     * 各ファイルの検索結果を集約し、メインに伝達する
     */
    public void grepThread() {
        int count = 0;
        try {
            setStatusBar("検索を開始します.");

            // Results from an earlier run are dropped before walking again.
            resMap.clear();
            resCount = 0;
            grepDir(topDir);

            // Hashtable iteration order is unspecified, so files reach resultAct in no particular
            // order.
            Set<String> keySet = resMap.keySet();
            for (String k: keySet) {
                if (resultAct != null)
                    resultAct.addResult(SearchType.SOURCE, k, resMap.get(k));
                count += resMap.get(k).size();
            }
        } catch (Exception e) {
            // Any failure ends the run silently, without the final status message.
            return;
        }
        setStatusBar(String.format("検索が終了しました.(結果 %d 件)", count));
    }

    /**
     * 選択フォルダ内に該当ファイルがあれば検索処理を行う
     */
    public void grepDir(File dir) {
        if (canceled) return;

        // Recurses depth first. The limit and cancel checks run after every entry, so a stop
        // inside a subfolder also ends every level above it. A file or an unreadable folder
        // lists nothing.
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isFile()) {
                // matches() requires the whole name to match, e.g. ".*\.java" accepts "Main.java"
                // but not "Main.java.bak".
                Matcher matcher = filePattn.matcher(f.getName());
                if (matcher.matches()) {
                    grepFile(f);
                }
            } else if (f.isDirectory()) {
                setStatusBar("処理中:" + f.getPath().replace("\\", "/"));
                grepDir(f);
            }
            if (canceled)
                return;
            if (resCount >= limmit) {
                return;
            }
        }
    }

    /**
     * 指定ファイルのgrepを行う
     */
    public void grepFile(File f) {
        ArrayList<String[]> results = new ArrayList<>();
        try {
            String str = TxtEditorPanel.read(f);
            // Carriage returns are removed so CRLF and LF files split alike: "a\r\nb" gives rows
            // "a" and "b", and row index i becomes line number i+1.
            String rows[] = str.replace("\r", "").split("\n");
            for (int i = 0; i < rows.length; i++) {
            	String s;
                if (caseChk.isSelected())
                	s = rows[i].toLowerCase();
                else
                	s = rows[i];
                Matcher matcher = txtPattn.matcher(s);
                // Each match on a line is its own hit, e.g. searching "a" in "aXa" gives columns 1
                // and 3; the stored text is the original line, not the lowercased one.
                while (matcher.find()) {
                    MatchResult match = matcher.toMatchResult();
                    results.add(new String[] {
                        "" + (i+1), "" + (match.start()+1), rows[i]
                    });
                    resCount++;
                    // The inner break ends the line and the outer break ends the file; hits found
                    // so far are still stored below.
                    if (resCount >= limmit)
                        break;
                }
                if (resCount >= limmit)
                    break;
            }
            // Only files with at least one hit get a map entry.
            if (results.size() != 0) {
                resMap.put(f.getPath().replace("\\", "/"), results);
            }
        } catch (Exception e) {
        }
    }
}
