/*
 * Shows a modal dialog for choosing a font family, style and size, starting from the font passed
 * in. OK turns the choice into a "family-STYLE-size" string, decodes it into resultFont and
 * closes. Cancel closes with both results left null. Callers read getResultFont or getResult after
 * the dialog has closed.
 */
package text.editor;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

//////////////////////////////////////////////////////////////
// start of FontDialog.java

/**
 * フォント選択Dialog
 * 結果はFont.decodeで読み戻せる「ファミリ-スタイル-サイズ」の文字列で返す。
 */
@SuppressWarnings("serial")
public class FontDialog extends JDialog {

    /** スタイル名（Font.PLAIN, BOLD, ITALIC, BOLD|ITALICの順） */
    static final String[] styleData = {"PLAIN", "BOLD", "ITALIC", "BOLDITALIC"};
    /**
     * These are only the listed sizes; the combo is editable, so any typed whole number is
     * accepted as well.
     */
    static final String[] sizeData = {"8", "9", "10", "11", "12", "14", "16", "18", "20", "24", "28", "36"};

    private JComboBox<String> familyCombo = null;
    private JComboBox<String> styleCombo = null;
    private JComboBox<String> sizeCombo = null;
    private JButton okBtn = null;
    private JButton cancelBtn = null;

    private Font resultFont = null;
    private String result = null;

    public FontDialog(Frame owner, Font font) {
        super(owner, "フォント", true);

        JPanel panel = new JPanel();
        panel.setLayout(null);
        JLabel l1 = new JLabel("フォント名");
        l1.setBounds(20, 20, 70, 22);
        panel.add(l1);
        familyCombo = new JComboBox<String>(GraphicsEnvironment
                .getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
        familyCombo.setBounds(90, 20, 250, 22);
        panel.add(familyCombo);
        JLabel l2 = new JLabel("スタイル");
        l2.setBounds(20, 55, 70, 22);
        panel.add(l2);
        styleCombo = new JComboBox<String>(styleData);
        styleCombo.setBounds(90, 55, 250, 22);
        panel.add(styleCombo);
        JLabel l3 = new JLabel("サイズ");
        l3.setBounds(20, 90, 70, 22);
        panel.add(l3);
        sizeCombo = new JComboBox<String>(sizeData);
        sizeCombo.setEditable(true);
        sizeCombo.setBounds(90, 90, 250, 22);
        panel.add(sizeCombo);
        getContentPane().add(panel, BorderLayout.CENTER);

        JPanel bottm = new JPanel();
        bottm.add(Box.createHorizontalGlue());
        okBtn = new JButton("了解");
        bottm.add(okBtn);
        cancelBtn = new JButton("取消");
        bottm.add(cancelBtn);
        bottm.add(Box.createHorizontalGlue());
        getContentPane().add(bottm, BorderLayout.SOUTH);

        // 開いた時は指定フォント
        familyCombo.setSelectedItem(font.getFamily());
        // This works because styleData follows the Font style values 0 to 3, so a style number is
        // also its index.
        styleCombo.setSelectedIndex(font.getStyle());
        // A size that is not in the list still shows, because the combo is editable.
        sizeCombo.setSelectedItem("" + font.getSize());

        setListener();
        setSize(380, 200);
        setLocationRelativeTo(owner);
    }

    private void setListener() {
        okBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fontOK();
            }
        });
        cancelBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // 結果はnullのまま
                dispose();
            }
        });
    }

    /**
     * 選択内容を結果にする。サイズが数字でなければ閉じない。
     */
    void fontOK() {
        int size;
        try {
            // A blank or non-numeric size, or a null selection, ends up in the catch, and the
            // dialog stays open.
            size = Integer.parseInt(((String) sizeCombo.getSelectedItem()).trim());
        } catch (Exception e) {
            return;
        }
        // For example, Monospaced, BOLD and 14 give "Monospaced-BOLD-14", a form Font.decode reads
        // back.
        result = familyCombo.getSelectedItem() + "-" + styleCombo.getSelectedItem() + "-" + size;
        resultFont = Font.decode(result);
        dispose();
    }

    /**
     * @return 選択したフォント（未選択はnull）
     */
    public Font getResultFont() {
        return resultFont;
    }

    /**
     * @return 選択したフォントの文字列表現（未選択はnull）
     */
    public String getResult() {
        return result;
    }
}
//////////////////////////////////////////////////////////////
// End of FontDialog.java
