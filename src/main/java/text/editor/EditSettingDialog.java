/*
 * Editor settings window with a display tab (font, tab size, text, background and symbol colors)
 * and an I/O tab (input and output encodings, tab-to-space options). Fields are filled from the
 * static EditorConfig strings when the window is built. The "..." buttons open a font or color
 * chooser that writes its result into the matching text field. Apply copies the fields back into
 * EditorConfig, converts them to Font, Color and int values, saves the file, calls
 * KitManager.refresh and hides the window; cancel only hides it.
 */
package text.editor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

//////////////////////////////////////////////////////////////
// start of EditSettingDialog.java

/**
 * テキストエディタの環境設定Dialog
 *
 */
public class EditSettingDialog extends JFrame {

    /**
     * Last font returned by the font dialog; stays null until one is chosen.
     */
    Font setfont = null;
    private SourceToolBar toolbar = null;
    private JTextField fontText = null;
    private JButton fontRef = null;
    private JComboBox tabsizeCombo = null;
    private JTextField textColor = null;
    private JButton colorRef1 = null;
    private JTextField bgColor = null;
    private JButton colorRef2 = null;
    private JTextField graphColor = null;
    private JButton colorRef3 = null;
    private JCheckBox popAssistChk = null;
    private JComboBox inputCombo = null;
    private JComboBox outputCombo = null;
    private JCheckBox convTabChk = null;
    private JCheckBox keyTabChk = null;
    private CustomTabPane tabs = null;
    private JButton okBtn;
    private JButton cancelBtn;

    public EditSettingDialog(SourceToolBar toolbar) {
        super("テキストエディタの設定");
        setIconImage(Kit.getIconImage("Setting.GIF").getImage());
        this.toolbar = toolbar;

        tabs = new CustomTabPane();
        // The three-argument JTabbedPane.addTab is used here, not CustomTabPane's addTab(String,
        // JComponent), so these tabs get no close or release buttons.
        tabs.addTab("表示", null, new JScrollPane(createPanel()));
        tabs.addTab("入出力", null, new JScrollPane(createIOPanel()));
        getContentPane().add(tabs, BorderLayout.CENTER);

        JPanel bottm = new JPanel();
        bottm.setBorder(new EmptyBorder(4, 4, 4, 4));
        bottm.setLayout(new BoxLayout(bottm, BoxLayout.X_AXIS));
        bottm.add(Box.createHorizontalGlue());
        okBtn = new JButton("適用");
        bottm.add(okBtn);
        bottm.add(Box.createRigidArea(new Dimension(8, 8)));
        cancelBtn = new JButton("キャンセル");
        bottm.add(cancelBtn);
        bottm.add(Box.createHorizontalGlue());
        getContentPane().add(bottm, BorderLayout.SOUTH);
        
        // setListener and setFieldsInit dereference the buttons and fields that createPanel and
        // createIOPanel create above, so both calls must stay after the addTab calls.
        setListener();
        setSize(500, 500);
        setFieldsInit();
        setAlwaysOnTop(true);
    }

    public void setSourceToolBar(SourceToolBar toolbar) {
        this.toolbar = toolbar;
    }

    /**
     * Combo entries must equal the strings kept in EditorConfig, since setFieldsInit selects by
     * equals and settingOK stores the chosen string unchanged. These initializers run after
     * super(...) but before the rest of the constructor, so createPanel can already use them.
     */
    String[] tabsizeData = {"2","4","8"};
    String[] encodeData = {"UTF-8(LF)","SJIS(CRLF)","EUC(LF)"};

    protected JComponent createPanel() {
        JPanel panel = new JPanel();
        // Null layout places every component by setBounds. Each row has a 70-pixel label at x, a
        // 250-pixel field at x + 70 and a 30-pixel button at x + 320, with rows 35 pixels apart (y
        // = 20, 55, 90, 125, 160).
        panel.setLayout(null);
        int x = 20;
        int y = 20;
        JLabel l1 = new JLabel("フォント");
        l1.setBounds(x, y, 70, 22);
        panel.add(l1);
        fontText = new JTextField();
        fontText.setBounds(x + 70, y, 250, 22);
        panel.add(fontText);
        fontRef = new JButton("...");
        fontRef.setBounds(x + 320, y, 30, 22);
        panel.add(fontRef);

        y += 35;
        JLabel l2 = new JLabel("タブサイズ");
        l2.setBounds(x, y, 70, 22);
        panel.add(l2);
        tabsizeCombo = new JComboBox(new DefaultComboBoxModel(tabsizeData));
        tabsizeCombo.setBounds(x + 70, y, 250, 22);
        panel.add(tabsizeCombo);

        y += 35;
        JLabel l3 = new JLabel("テキスト色");
        l3.setBounds(x, y, 70, 22);
        panel.add(l3);
        textColor = new JTextField();
        textColor.setBounds(x + 70, y, 250, 22);
        panel.add(textColor);
        colorRef1 = new JButton("...");
        colorRef1.setBounds(x + 320, y, 30, 22);
        panel.add(colorRef1);

        y += 35;
        JLabel l4 = new JLabel("背景色");
        l4.setBounds(x, y, 70, 22);
        panel.add(l4);
        bgColor = new JTextField();
        bgColor.setBounds(x + 70, y, 250, 22);
        panel.add(bgColor);
        colorRef2 = new JButton("...");
        colorRef2.setBounds(x + 320, y, 30, 22);
        panel.add(colorRef2);

        y += 35;
        JLabel l5 = new JLabel("記号色");
        l5.setBounds(x, y, 70, 22);
        panel.add(l5);
        graphColor = new JTextField();
        graphColor.setBounds(x + 70, y, 250, 22);
        panel.add(graphColor);
        colorRef3 = new JButton("...");
        colorRef3.setBounds(x + 320, y, 30, 22);
        panel.add(colorRef3);

        return panel;
    }

    /**
     * Same null-layout scheme as createPanel, but each label, combo and checkbox takes its own
     * 250-pixel row.
     */
    protected JComponent createIOPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(null);
        int x = 20;
        int y = 20;

        JLabel l6= new JLabel("入力時のエンコーディング");
        l6.setBounds(x, y, 250, 22);
        panel.add(l6);

        y += 35;
        inputCombo = new JComboBox(new DefaultComboBoxModel(encodeData));
        inputCombo.setBounds(x, y, 250, 22);
        panel.add(inputCombo);

        y += 35;
        keyTabChk = new JCheckBox("Key入力でのタブを空白に変換.");
        keyTabChk.setBounds(x, y, 250, 22);
        panel.add(keyTabChk);

        // The 70-pixel step leaves one empty row between the input and output groups.
        y += 70;
        JLabel l7= new JLabel("出力時のエンコーディング");
        l7.setBounds(x, y, 250, 22);
        panel.add(l7);

        y += 35;
        outputCombo = new JComboBox(new DefaultComboBoxModel(encodeData));
        outputCombo.setBounds(x, y, 250, 22);
        panel.add(outputCombo);

        y += 35;
        convTabChk = new JCheckBox("ファイル出力時にタブを空白に変換.");
        convTabChk.setBounds(x, y, 250, 22);
        panel.add(convTabChk);

        return panel;
    }

    private void setFieldsInit() {
        fontText.setText(EditorConfig.fontStr);
        //2,4,8
        tabsizeCombo.setSelectedItem(EditorConfig.tabSizeStr);
        textColor.setText(EditorConfig.fgColorStr);
        bgColor.setText(EditorConfig.bgColorStr);
        graphColor.setText(EditorConfig.graphColorStr);
        inputCombo.setSelectedItem(EditorConfig.inEncode);
        keyTabChk.setSelected(EditorConfig.keyTab2space);
        outputCombo.setSelectedItem(EditorConfig.outEncode);
        convTabChk.setSelected(EditorConfig.outTab2space);
    }

    /**
     * ActionListenerのセット
     */
    protected void setListener() {
        fontRef.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showFontDialog();
            }
        });
        colorRef1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showColorDialog(textColor);
            }
        });
        colorRef2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showColorDialog(bgColor);
            }
        });
        colorRef3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showColorDialog(graphColor);
            }
        });
        okBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                settingOK();
            }
        });
        cancelBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Cancel only hides the window and leaves EditorConfig untouched. Typed field
                // contents are not reset here, since setFieldsInit runs only in the constructor.
                EditSettingDialog.this.setVisible(false);
            }
        });
    }

    /**
     * フォントダイアログを表示し、結果を格納する。
     */
    private void showFontDialog() {
        // The dialog starts from the applied EditorConfig.font, not from the text currently in
        // fontText.
        FontDialog f = 
                new FontDialog(this, EditorConfig.font);
        f.setVisible(true);
        Font font = f.getResultFont();
        // A null font means nothing was chosen, so setfont and the text field keep their values.
        if (font == null)  return;
        setfont = font;
        fontText.setText(f.getResult());
    }

    /**
     * カラーダイアログを表示し、結果を格納する。
     * @param tgt セット先テキストフィールド
     *
     */
    private void showColorDialog(JTextField tgt) {
        // No initial color is passed; a null return means the chooser was cancelled and the field
        // keeps its text.
        Color c = JColorChooser.showDialog(this, "color", null);
        if (c == null) return ;
        // Builds the R.G.B form that EditorConfig.cnvColorRGB parses, e.g. the color (255, 200, 0)
        // becomes "255.200.0".
        String cRGB = "" + c.getRed() + "." + c.getGreen() + "." + c.getBlue();
        tgt.setText(cRGB);
    }

    /**
     * EditorConfigに設定値をセットする。
     */
    void settingOK() {
        // An empty text field leaves the previous EditorConfig value in place.
        if ( ! fontText.getText().isEmpty() ) {
            // Colons become hyphens, the separator Font.decode takes between name, style and size,
            // so "Monospaced:BOLD:14" is stored as "Monospaced-BOLD-14".
            EditorConfig.fontStr = fontText.getText().replace(':','-');
        }
        Object sel = tabsizeCombo.getSelectedItem();
        if (sel != null) {
            EditorConfig.tabSizeStr = (String)sel;
        }
        if ( ! textColor.getText().isEmpty() ) {
            EditorConfig.fgColorStr = textColor.getText();
        }
        if ( ! bgColor.getText().isEmpty() ) {
            EditorConfig.bgColorStr = bgColor.getText();
        }
        if ( ! graphColor.getText().isEmpty() ) {
            EditorConfig.graphColorStr = graphColor.getText();
        }
        sel = inputCombo.getSelectedItem();
        if (sel != null) {
            EditorConfig.inEncode = (String)sel;
        }
        sel = outputCombo.getSelectedItem();
        if (sel != null) {
            EditorConfig.outEncode = (String)sel;
        }
        // Checkbox states are always copied, unlike the text fields and combos.
        EditorConfig.keyTab2space = keyTabChk.isSelected();
        EditorConfig.outTab2space = convTabChk.isSelected();
        // 文字列変換
        EditorConfig.cnvTypeValue();
        // Saving follows cnvTypeValue, and KitManager.refresh comes after both, so it sees the new
        // Font, Color and tab-size values.
        EditorConfig.save();
        // 全エディタに反映。
        KitManager.refresh();
        setVisible(false);
    }

}
//////////////////////////////////////////////////////////////
// End of EditSettingDialog.java
