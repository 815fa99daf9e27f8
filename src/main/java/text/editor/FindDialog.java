/*
 * Shows a window that takes a file-name wildcard and a folder. A background thread then walks the
 * folder tree depth first and collects the paths of files whose names match. search checks the
 * fields, stops and joins any earlier walk, compiles the pattern into filePattn and starts
 * findThread. findThread runs findDir and gives all matches to resultAct in one addResult call
 * with SearchType.FIND. The walk and the Cancel button share the volatile canceled flag, and
 * status messages reach the label through setStatusBar.
 */
package text.editor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

/**
 * Find window: lists the files under a folder whose names match a wildcard pattern, on a
 * separate thread, and hands them to the IResult given to the constructor in one result.
 */
@SuppressWarnings("serial")
public class FindDialog extends JFrame {
    private JTextField file = null;
    private JTextField folder = null;
    private JButton refBtn = null;
    private JButton searchBtn = null;
    private JButton cancelBtn = null;
    private JLabel statusLabel = null;

    /**
     * Supplies the starting folder list and receives results; when null, the folder list is left
     * unfilled and the matches are dropped.
     */
    private IResult resultAct = null;

    public FindDialog(IResult resultAct) {
        super("Find");

        this.resultAct = resultAct;
        this.setIconImage(Kit.getIconImage("Find.GIF").getImage());

        createField();
        setListener();

        // The children are placed at fixed positions in createField, so resizing is turned off.
        this.setSize(448, 180);
        this.setResizable(false);

        Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres the window on the screen, using the size set just above.
        this.setLocation(size.width / 2 - this.getSize().width / 2, size.height / 2
                - this.getSize().height / 2);
        this.setAlwaysOnTop(true);
    }

    private void createField() {
        JPanel panel = new JPanel();
        // With a null layout every child needs setBounds; a control added without bounds does not
        // show.
        panel.setLayout(null);

        JLabel fileLabel = new JLabel("対象ファイル");
        fileLabel.setBounds(10, 10, 114, 24);
        HistoryText fileHistory = new HistoryText(32);
        fileHistory.loadHistory("FindDialog.file");
        // search reads the inner textField, while the wrapper is the component placed on the
        // panel.
        file = fileHistory.textField;
        fileHistory.setBounds(124, 10, 290, 24);

        JLabel folderLabel = new JLabel("検索するフォルダ");
        folderLabel.setBounds(10, 36, 114, 24);
        HistoryCombo folderHistory = new HistoryCombo(32);
        folderHistory.loadHistory("FindDialog.folder");
        setSrcFolder(folderHistory);
        folder = folderHistory.textField;
        folderHistory.setBounds(124, 36, 290, 24);
        refBtn = new JButton("...");
        refBtn.setBounds(413, 36, 24, 24);

        panel.add(fileLabel);
        panel.add(fileHistory);
        panel.add(folderLabel);
        panel.add(folderHistory);
        panel.add(refBtn);

        searchBtn = new JButton("検索");
        searchBtn.setBounds(180, 70, 110, 24);
        cancelBtn = new JButton("キャンセル");
        cancelBtn.setBounds(300, 70, 110, 24);
        panel.add(searchBtn);
        panel.add(cancelBtn);

        this.getContentPane().add(panel, BorderLayout.CENTER);

        statusLabel = new JLabel("　　　　　");
        statusLabel.setFont(EditorConfig.font);
        statusLabel.setHorizontalAlignment(SwingConstants.LEFT);
        statusLabel.setBorder(new BevelBorder(BevelBorder.LOWERED));
        statusLabel.setPreferredSize(new Dimension(448, 24));
        this.getContentPane().add(statusLabel, BorderLayout.SOUTH);
    }

    /**
     * Lists the source folder and every folder below it, as GrepDialog does.
     */
    private void setSrcFolder(HistoryCombo folderHistory) {
        if (resultAct == null) return;
        GrepDialog.setSrcFolderSub(resultAct.getSrcFolder(), folderHistory);
    }

    private void setStatusBar(final String message) {
        // findDir calls this from the worker thread, so the label change is queued to the event
        // thread.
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

    private void openChooser() {
        JFileChooser fc = new JFileChooser(folder.getText());
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (fc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
            return;
        // Paths are kept with forward slashes, the same form the results use.
        folder.setText(fc.getSelectedFile().getPath().replace("\\", "/"));
    }

    /**
     * Any failed check only sets a status message and returns, so no thread is started.
     */
    public void search() {
        // Checks run in order: file name, folder, folder existence, then the pattern. The first
        // failure decides the message.
        if (file.getText().length() == 0) {
            setStatusBar("対象ファイルが未入力です.");
            return;
        }
        if (folder.getText().length() == 0) {
            setStatusBar("対象フォルダが未入力です.");
            return;
        }
        final File topDir = new File(folder.getText());
        if (!topDir.exists()) {
            setStatusBar("対象フォルダが存在しません.");
            return;
        }
        final String fileText = file.getText();
        // A find still running reads filePattn, so it is stopped and waited for first.
        if (thread != null) {
            cancel();
            try {
                // Waits for the old walk to return, which it does at its next entry now that
                // canceled is set.
                thread.join();
            } catch (InterruptedException e) {
                // If interrupted while waiting, search gives up without starting a new walk.
                return;
            }
        }
        try {
            filePattn = Pattern.compile(GrepDialog.toFilePattern(fileText));
        } catch (Exception e) {
            // By this point any earlier walk has already been stopped.
            setStatusBar("対象ファイルの正規表現が間違っています.");
            return;
        }

        // Cleared so the cancel sent to the earlier walk does not end the new one at once.
        canceled = false;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                findThread(topDir, fileText);
            }
        });
        thread.start();
    }

    /**
     * Only sets the flag. findDir returns at its next entry, and findThread still hands on and
     * counts the matches found so far.
     */
    public void cancel() {
        canceled = true;
    }

    /**
     * The walk now running or last started; search joins it before it starts another.
     */
    Thread thread = null;
    /**
     * volatile so the worker thread sees a Cancel pressed on the event thread.
     */
    volatile boolean canceled = false;
    /**
     * Written by search before the thread starts and read by findDir.
     */
    Pattern filePattn = null;

    /**
     * 一致したファイルを集めてメインに伝達する
     */
    void findThread(File topDir, String title) {
        setStatusBar("検索を開始します.");
        ArrayList<String[]> results = new ArrayList<>();
        findDir(topDir, results);
        // title is the typed wildcard text, passed on as the result's title.
        if (resultAct != null)
            resultAct.addResult(SearchType.FIND, title, results);
        setStatusBar(String.format("検索が終了しました.(結果 %d 件)", results.size()));
    }

    /**
     * Depth first; the cancel flag is checked between entries.
     */
    void findDir(File dir, ArrayList<String[]> results) {
        // listFiles gives null for a folder it cannot read, and that folder is skipped without a
        // message.
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File f : children) {
            if (canceled) return;
            if (f.isFile()) {
                // matches() needs the whole file name to fit the pattern, not just a part of it.
                if (filePattn.matcher(f.getName()).matches()) {
                    // Each result is a one-element array holding the slash-normalised path.
                    results.add(new String[] { f.getPath().replace("\\", "/") });
                }
            } else if (f.isDirectory()) {
                // Only folders reach the status bar, so it shows the folder being entered.
                setStatusBar("処理中:" + f.getPath().replace("\\", "/"));
                findDir(f, results);
            }
        }
    }
}
