/*
 * Pairs an editable combo box with a history icon; clicking the icon pops up a list of up to 20
 * recent entries loaded by key from UserHistory. Enter in the combo's editor adds the trimmed text
 * to the front of that list. In the popup, Enter or a click copies the selected entry into the
 * editor, and Delete removes it. loadHistory must run before adding or showing, since the list
 * starts null.
 */
package text.editor;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;

/**
 * 履歴付きコンボボックス
 */

public class HistoryCombo extends JPanel {

	static final int MAX_HISTORY = 20;

	static ImageIcon icon = Kit.getIconImage("History.GIF");

	private JLabel btn;
	public JComboBox combo;
	public JTextField textField;

	// 最大値20
	private LinkedList<String> hist = null;

	private JList list;
	private DefaultListModel model;
	private JScrollPane scroll;

	public HistoryCombo(int col) {

		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		setBorder(new EmptyBorder(1, 1, 1, 1));

		btn = new JLabel(icon);
		combo = new JComboBox();
		textField = (JTextField) (combo.getEditor().getEditorComponent());
		combo.setEditable(true);

		btn.setToolTipText("クリックで履歴が選択できます.");
		add(btn);
		add(combo);

		model = new DefaultListModel();
		list = new JList(model);
		list.setBorder(new EmptyBorder(new Insets(2, 4, 2, 4)));
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		scroll = new JScrollPane(list, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		list.setFont(EditorConfig.font);

		textField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				int c = e.getKeyCode();
				if (c == KeyEvent.VK_ENTER) {
					addHistory();
				}
			}
		});
		btn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				showPopup();
			}
		});
		list.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				int c = e.getKeyCode();
				if (c == KeyEvent.VK_ENTER) {
					valueChanged();
				} else if (c == KeyEvent.VK_DELETE) {
					delHistory();
				}
			}
		});
		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				valueChanged();
			}
		});
	}

	public void loadHistory(String historyKey) {
		// The list held here is the one returned by UserHistory.get; adds and deletes change it in
		// place.
		hist = UserHistory.get(historyKey);
	}

	/**
	 * Blank text is ignored, and an entry already present keeps its place rather than moving to
	 * the front. Example: with 20 entries, a new one makes 21 and the oldest one, at the end, is
	 * dropped.
	 */
	public void addHistory() {
		String ss = textField.getText().trim();
		if (!ss.equals("")) {
			if (!hist.contains(ss)) {
				hist.addFirst(ss);
				if (hist.size() > MAX_HISTORY) {
					hist.removeLast();
				}
			}
		}
	}

	/**
	 * Removes the entry from both the history and the shown list model so the two stay in step.
	 */
	public void delHistory() {
		String item = (String) list.getSelectedValue();
		if (item == null) {
			return;
		}
		if (hist.contains(item)) {
			hist.remove(item);
			model.removeElement(item);
		}
	}

	public void valueChanged() {
		String item = (String) list.getSelectedValue();
		if (item != null) {
			textField.setText(item);
		}
		pop.setVisible(false);
	}
	JPopupMenu pop = null;

	/**
	 * Builds a new popup under the icon each time but reuses the same list. It refills the model
	 * from the history and selects and focuses the first entry, so Enter picks it at once.
	 */
	private void showPopup() {
		if (hist.size() == 0) {
			return;
		}
		Point los = btn.getLocation();
		Dimension dim = btn.getSize();
		int popX = los.x;
		int popY = los.y + dim.height;

		pop = new JPopupMenu();
		pop.add(scroll);

		model.clear();
		for (Object m : hist) {
			model.addElement(m);
		}

		pop.show(this, popX, popY);
		list.setSelectedIndex(0);
		list.requestFocus();
	}
}
