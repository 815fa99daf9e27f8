/*
 * Builds a tab header: the title on the left and two small icon buttons, release then close,
 * separated by a 2-pixel gap. The panel is transparent so the tab's own background shows, and the
 * label and buttons are public so the owner attaches actions and updates the title.
 */
package text.editor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

/**
 * タブのタブ
 */
public class TabOfTab extends JPanel {
	/** タイトルラベル */
	public JLabel label;
	/** 閉じるボタン */
	public JButton closeButton;
	/** 開放ボタン */
	public JButton releaseButton;
	
	/**
	 * タブのタブのコンストラクタ
	 * @param title タイトル
	 * @param closeIcon 閉じるボタン用アイコン
	 * @param releaseIcon 開放ボタン用アイコン
	 */
	public TabOfTab(String title, Icon closeIcon, Icon releaseIcon) {
		super(new BorderLayout());
		this.setOpaque(false);

		this.label = new JLabel(title);
		// A 4-pixel right gap keeps the title off the buttons.
		this.label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));

		this.closeButton = new JButton();
		this.closeButton.setIcon(closeIcon);
		this.closeButton.setBorder(new LineBorder(Color.GRAY));
		// Both buttons share this one 12×12 size object.
		Dimension size = new Dimension(12, 12);
		// The box layout of the button panel reads the preferred and maximum sizes.
		this.closeButton.setPreferredSize(size);
		this.closeButton.setMaximumSize(size);

		this.releaseButton = new JButton();
		this.releaseButton.setIcon(releaseIcon);
		this.releaseButton.setBorder(new LineBorder(Color.GRAY));
		this.releaseButton.setPreferredSize(size);
		this.releaseButton.setMaximumSize(size);

		add(this.label, BorderLayout.WEST);
		JPanel buttons = new JPanel();
		buttons.setLayout(new BoxLayout(buttons, BoxLayout.X_AXIS));
		buttons.add(this.releaseButton);
		buttons.add(Box.createHorizontalStrut(2));
		buttons.add(this.closeButton);
		// Added with no constraint, so BorderLayout puts the buttons in the center, taking the
		// width left after the label.
		add(buttons);
		// Pads 2 pixels above, 6 below and 1 at each side.
		setBorder(BorderFactory.createEmptyBorder(2, 1, 6, 1));
	}

	/**
	 * タイトルをセットする。
	 * @param t タイトル
	 */
	public void setTitle(String t) {
		this.label.setText(t);
	}
}
