/*
 * Modal form dialog built from parallel arrays and laid out at absolute positions. Each explain
 * entry becomes a labelled text field, or a checkbox when the entry starts with @. OK checks that
 * required text fields are filled, then sets result and closes; cancel closes with result left
 * false. getResult then reads every field back as a string.
 */
package text.editor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class InputDialog extends JDialog {
	public boolean result = false;
	public JComponent[] fields = null; //JTextField | JCheckBox
	private JButton ok = null;
	private JButton ng = null;
	/**
	 * Parallel to fields: a true entry marks a text field that must not be empty, and the entry is
	 * ignored for checkboxes.
	 */
	boolean[] mustBe;
	/**
	 * ダイアログの作成
	 * @param owner	親
	 * @param title	タイトル
	 * @param icon	アイコン
	 * @param explain	説明"@は JCheckBox"
	 * @param initValue	初期値
	 * @param mustbe	必須項目
	 */
	public InputDialog(Frame owner, String title, Image icon,
		String[] explain, String[] initValue, boolean[] mustbe) {
		super(owner, title, true);
		setIconImage(icon);
		mustBe = mustbe;
		JPanel p = new JPanel();
		p.setLayout(null);
		fields = new JComponent[explain.length];
		int x = 10;
		int y = 10;
		// initValue and mustbe need at least explain.length entries. Both row kinds end at x = 323
		// (23+300, or 23+100+200), and rows are 26 pixels apart. Three rows give y = 88 and a
		// window 333 by 154.
		for(int i=0; i < explain.length; i++) {
			x = 23;
			if(explain[i].startsWith("@")) {
				JCheckBox chk = new JCheckBox(explain[i].substring(1));
				// Only "True" or "true" checks the box; any other value leaves it clear.
				if(initValue[i].equals("True") || initValue[i].equals("true"))
					chk.setSelected(true);
				chk.setBounds(x, y, 300, 23);
				fields[i] = chk;
				p.add(fields[i]);
				x += 300;
			} else {
				JLabel lbl = new JLabel(explain[i]);
				lbl.setBounds(x, y, 100, 23);
				x += 100;
				JTextField txt = new JTextField(initValue[i]);
				txt.setBounds(x,y, 200, 23);
				txt.setCaretPosition(0);
				fields[i] = txt;
				p.add(lbl);
				p.add(fields[i]);
				x += 200;
			}
			y += 26;
		}
		p.setPreferredSize(new Dimension(x+10, y+10));
		getContentPane().add(p, BorderLayout.CENTER);
		getContentPane().add(createBtns(), BorderLayout.SOUTH);
		//イベント受信ルールの登録をします。
		setListener();
		pack();
		// This fixed size, set after pack, is the final window size, and the centring below uses
		// it.
		setSize(x+10, y+16+50);
		setResizable(false);
		//ディスプレイ中心に押し出す
		Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation(
			size.width / 2 - getSize().width / 2,
			size.height / 2 - getSize().height / 2);
	}
	/**
	 * ボタンの作成と登録
	 * @return コンポーネント
	 */
	private JComponent createBtns() {
		JPanel p = new JPanel();
		ok = new JButton("了解");
		ng = new JButton("取消");
		p.add(Box.createHorizontalGlue());
		p.add(ok);p.add(ng);
		p.add(Box.createHorizontalGlue());
		return p;
	}
	/**
	 * イベント受信ルールの登録をします。
	 */
	private void setListener() {
		ActionListener act = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ending(e);
			}
		};
		ok.addActionListener(act);
		ng.addActionListener(act);
	}
	/**
	 * ＯＫまたはキャンセルを決定します。
	 * @param e イベント
	 */
	public void ending(ActionEvent e) {
		JButton s = (JButton)e.getSource();
		// The buttons are told apart by their caption, so changing the OK text in createBtns
		// requires changing this test as well.
		if(s.getText().equals("了解")) {
			if(!emptyCheck())
				return;
			result = true;
		}
		dispose();
	}
	/**
	 * 入力項目の空き全チェック
	 * @return 入力ＯＫ=true 入力ＮＧ=false
	 */
	public boolean emptyCheck() {
		// Stops at the first empty required text field, shows a message and moves focus there, so
		// the dialog stays open.
		for(int i=0;i<fields.length;i++) {
			if (mustBe[i]
			 &&	fields[i] instanceof JTextField
			 &&	((JTextField)fields[i]).getText().length()==0) {
				Kit.messageDialog("必須項目が入力されていません.");
				fields[i].requestFocus();
				return false;
			}
		}
		return true;
	}
	/**
	 * 項目の入力全てを取得する
	 */
	public String[] getResult() {
		String[] res = new String[fields.length];
		for(int i=0;i<fields.length;i++) {
			if (fields[i] instanceof JTextField) {
				res[i] = ((JTextField)fields[i]).getText();
			} else {
				// Checkboxes yield "true" or "false", which the constructor accepts back as an
				// initial value.
				res[i] = "" + ((JCheckBox)fields[i]).isSelected();
			}
		}
		return res;
	}
}
