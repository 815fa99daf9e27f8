/*
 * Text field with an icon label that keeps a short, newest-first history of entered strings and
 * shows it in a popup list. Enter in the field records the trimmed text, and Down or a click on
 * the icon refills and opens the popup. In the list, Enter or a click copies the chosen entry into
 * the field and fires the field's action listeners, and Delete removes the entry. loadHistory must
 * run first, since the history list is null until then.
 */
package text.editor;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;

@SuppressWarnings("serial")
public class HistoryText extends JPanel {
	static final int MAX_HISTORY = 20;
	static ImageIcon icon = Kit.getIconImage("History.GIF");
	private JLabel btn;
	public JTextField textField;
	/**
	 * Holds the same list object UserHistory.get returned, so additions and deletions change that
	 * list in place.
	 */
	private LinkedList<String> hist = null;
	private JList list;
	private DefaultListModel model;
	private JScrollPane scroll;
	public HistoryText(int col) {
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		setBorder(new EmptyBorder(1,1,1,1));
		btn = new JLabel(icon);
		textField = new JTextField(col);
		btn.setToolTipText("クリック/Downキーで履歴が選択できます.");
		add(btn);
		add(textField);

		model = new DefaultListModel();
		list = new JList(model);
		list.setBorder(new EmptyBorder(new Insets(2,4,2,4)));
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		scroll = new JScrollPane(list, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		textField.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				int c = e.getKeyCode();
				if(c == KeyEvent.VK_ENTER) {
					addHistory();
				} else if(c == KeyEvent.VK_DOWN) {
					showPopup();
				}
			}
		});
		btn.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				showPopup();
			}
		});
		list.addKeyListener(new KeyAdapter() {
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
			public void mouseClicked(MouseEvent e) {
				valueChanged();
			}
		});
	}
	public void loadHistory(String historyKey) {
		hist = UserHistory.get(historyKey);
	}
	public void addHistory() {
		String ss = textField.getText().trim();
		// Blank or duplicate entries are ignored, not moved to the front: with history [b, a],
		// entering " a " trims to "a" and changes nothing. Past MAX_HISTORY, the oldest (last)
		// entry is dropped.
		if (!ss.equals("") && !hist.contains(ss)) {
			hist.addFirst(ss);
			if(hist.size() > MAX_HISTORY) hist.removeLast();
		}
	}
	public void delHistory() {
		String str = (String)list.getSelectedValue();
		if(str == null) return;
		if(hist.contains(str)) {
			hist.remove(str);
			// Removing the entry from the model as well keeps the open popup in step with the
			// history.
			model.removeElement(str);
		}
	}
	public void valueChanged() {
		String str = (String)list.getSelectedValue();
		if (str != null) {
			textField.setText(str);
			// Listeners are called with a null event and must not rely on it.
			for (ActionListener act: textField.getActionListeners()) {
				act.actionPerformed(null);
			}
		}
		pop.setVisible(false);
	}
	JPopupMenu pop = null;
	private void showPopup() {
		// Nothing opens for an empty history. The popup sits just under the icon label, in this
		// panel's coordinates, and the model is refilled each time so it mirrors the current
		// history.
		if(hist.size() == 0) return;
		Point los = btn.getLocation();
		Dimension dim = btn.getSize();
		int popX = los.x;
		int popY = los.y + dim.height;
		pop = new JPopupMenu();
		pop.add(scroll);
		model.clear();
		for(Object m: hist) model.addElement(m);
		pop.show(this, popX, popY);
		// Selecting the first entry and taking focus lets Enter, Delete and the arrow keys act on
		// the list at once.
		list.setSelectedIndex(0);
		list.requestFocus();
	}
}
