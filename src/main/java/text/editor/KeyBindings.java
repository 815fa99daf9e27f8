package text.editor;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JEditorPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.Keymap;

/**
 * このファイルは主にコードエリアで
 * キーバインディングの対応する個所です.
 */
public class KeyBindings {
	/**
	 * Holds 36 key characters: the digits, then the capital letters.
	 */
	static char[] bindCode = new char[] {
		'0','1','2','3','4','5','6','7','8','9',
		'A','B','C','D','E','F','G','H','I','J','K','L','M',
		'N','O','P','Q','R','S','T','U','V','W','X','Y','Z'
	};
	/**
	 * keyStr and keyMask are parallel: index 0 pairs "C-" with Ctrl, 1 pairs "CShft-" with
	 * Ctrl+Shift, and 2 pairs "CAlt-" with Ctrl+Alt.
	 */
	static String[] keyStr = new String[] {"C-", "CShft-", "CAlt-"};
	static int[] keyMask = new int[] {
		InputEvent.CTRL_DOWN_MASK,
		InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK,
		InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK
	};
	JEditorPane text;
	/**
	 * コンストラクター
	 */
	public KeyBindings(SourceToolBar tools) {
		text = tools.textPane;
	}
	public void keyBind() {
		Keymap km = text.getKeymap();
		//KeyStroke つまり "TAB"キーに、専用のアクションをセットします。
		KeyStroke tabKey = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0);
		// Each stroke's existing keymap entry is dropped and replaced by an action that forwards
		// to the toolbar.
		km.removeKeyStrokeBinding(tabKey);
		km.addActionForKeyStroke(tabKey, new TabKeyAction());
		KeyStroke shiftTabKey = KeyStroke.getKeyStroke(KeyEvent.VK_TAB,
			InputEvent.SHIFT_MASK);
		km.removeKeyStrokeBinding(shiftTabKey);
		km.addActionForKeyStroke(shiftTabKey, new ShiftTabKeyAction());
		KeyStroke ctrlZKey = KeyStroke.getKeyStroke("ctrl Z");
		km.removeKeyStrokeBinding(ctrlZKey);
		km.addActionForKeyStroke(ctrlZKey, new CtrlZAction());
		KeyStroke ctrlYKey = KeyStroke.getKeyStroke("ctrl Y");
		km.removeKeyStrokeBinding(ctrlYKey);
		km.addActionForKeyStroke(ctrlYKey, new CtrlYAction());
		KeyStroke ctrlAKey = KeyStroke.getKeyStroke("ctrl A");
		km.removeKeyStrokeBinding(ctrlAKey);
		km.addActionForKeyStroke(ctrlAKey, new CtrlAAction());
		KeyStroke ctrlShiftDKey =
			KeyStroke.getKeyStroke("ctrl shift DELETE");
		km.removeKeyStrokeBinding(ctrlShiftDKey);
		km.addActionForKeyStroke(ctrlShiftDKey, new CtrlShiftDAction());
		KeyStroke altIKey =
			KeyStroke.getKeyStroke("alt I");
		km.removeKeyStrokeBinding(altIKey);
		km.addActionForKeyStroke(altIKey, new FocusIncTextAction());
		actionMap();
	}
	/**
	 * ダブルクリック等による単語・行の選択動作を無効にする。
	 **/
	void actionMap() {
		// Only this pane's ActionMap entries change. The shared static noselAction holds no state,
		// so one instance can serve every pane.
		ActionMap am = text.getActionMap();
		am.put("select-word", noselAction);
		am.put("select-line", noselAction);
	}
	static final Action noselAction = new AbstractAction() {
		public void actionPerformed(ActionEvent e) {}
	};
	static class CtrlZAction extends BindsAction {
		public CtrlZAction() {super("CtrlZAction");}
		public void actionPerformed(ActionEvent e) {
			// tool is final so the deferred Runnable can capture it; the undo runs only after this
			// key event returns.
			final SourceToolBar tool = getTools(e);
			if(tool == null) return;
			SwingUtilities.invokeLater(new Runnable() {
				public void run(){ tool.undo(); }
			});
		}
	}
	static class CtrlYAction extends BindsAction {
		public CtrlYAction() {super("CtrlYAction");}
		public void actionPerformed(ActionEvent e) {
			final SourceToolBar tool = getTools(e);
			if(tool == null) return;
			SwingUtilities.invokeLater(new Runnable() {
				public void run(){ tool.redo(); }
			});
		}
	}
	/**
	 * Bound to Ctrl+A in keyBind.
	 */
	static class CtrlAAction extends BindsAction {
		public CtrlAAction() {super("CtrlAAction");}
		public void actionPerformed(ActionEvent e) {
			final SourceToolBar tool = getTools(e);
			if(tool == null) return;
			SwingUtilities.invokeLater(new Runnable() {
				public void run(){ tool.setSelectionAll(); }
			});
		}
	}
	/**
	 * Bound to Ctrl+Shift+Delete in keyBind, not to a D key.
	 */
	static class CtrlShiftDAction extends BindsAction {
		public CtrlShiftDAction() {super("CtrlShiftDAction");}
		public void actionPerformed(ActionEvent e) {
			final SourceToolBar tool = getTools(e);
			if(tool == null) return;
			SwingUtilities.invokeLater(new Runnable() {
				public void run(){ tool.lineEndDel(); }
			});
		}
	}
	static class TabKeyAction extends BindsAction {
		public TabKeyAction() {super("TabKeyAction");}
		public void actionPerformed(ActionEvent e) {
			final SourceToolBar tool = getTools(e);
			if(tool == null) return;
			SwingUtilities.invokeLater(new Runnable() {
				public void run(){ tool.tabInput(); }
			});
		}
	}
	/**
	 * Bound to Shift+Tab in keyBind.
	 */
	static class ShiftTabKeyAction extends BindsAction {
		public ShiftTabKeyAction() {super("ShiftTabKeyAction");}
		public void actionPerformed(ActionEvent e) {
			final SourceToolBar tool = getTools(e);
			if(tool == null) return;
			SwingUtilities.invokeLater(new Runnable() {
				public void run(){ tool.indentDelTab(); }
			});
		}
	}
	static class FocusIncTextAction extends BindsAction {
		public FocusIncTextAction() {super("FocusIncTextAction");}
		public void actionPerformed(ActionEvent e) {
			final SourceToolBar tool = getTools(e);
			if(tool == null) return;
			SwingUtilities.invokeLater(new Runnable() {
				public void run(){ tool.focusedIncText(); }
			});
		}
	}
}
