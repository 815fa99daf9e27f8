package text.editor;

import java.util.Stack;

import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * テキストエリアにアンドゥ、リドゥ機能を提供する。
 */
public class TextUndoManager {
	/** アンドゥ用コマンドスタック */
	Stack<TextUndoCommand> undo_stack = new Stack<TextUndoCommand>();
	
	/** リドゥ用コマンドスタック */
	Stack<TextUndoCommand> redo_stack = new Stack<TextUndoCommand>();
  
	/** 状態変化リスナ */
	private UndoStateChangeListener stateChange = null;
  
	/** アンドゥの実行中 */
	boolean undoing = false;
  
	/** リドゥの実行中 */
	boolean redoing = false;
  
	/** テキストコンポーネント */
	JTextComponent text = null;
  
	/** ドキュメント */
	Document doc = null;
  
	/**
	 * コンストラクタ。
	 * @param text テキストコンポーネント
	 * @param doc ドキュメント
	 * @param l 状態変化リスナ
	 */ 
	public TextUndoManager(JTextComponent text, Document doc, UndoStateChangeListener l) {
		this.text = text;
		this.doc = doc;
		this.stateChange = l;
    }
 
	/**
	 * クリアする。
	 */
	public void clear() {
		this.undo_stack.clear();
		this.redo_stack.clear();
		// Notifies so listeners can read the emptied state.
		if(this.stateChange != null) {
			this.stateChange.changed(this);
		}
    }
 
	/**
	 * 終了する。
	 */
	public void dispose() {
		// Repeatable; afterwards the stacks are null, so no other method may be used.
		if(this.undo_stack != null) {
			this.undo_stack.clear();
			this.redo_stack.clear();
			this.undo_stack = null;
			this.redo_stack = null;
			this.stateChange = null;
      }
    }
 
	/**
	 * アンドゥ可能かを判断する。
	 * @return true：アンドゥ可能
	 */
	public boolean canUndo() {
		return this.undo_stack.size() > 0;
	}
 
	/**
	 * リドゥ可能かを判断する。
	 * @return true：リドゥ可能
	 */
	public boolean canRedo() {
		return this.redo_stack.size() > 0;
	}

	/**
	 * アンドゥ／リドゥの処理中かを判断する。
	 * @return true：処理中
	 */
	public synchronized boolean isDoing() {
		return this.undoing || this.redoing;
	}

	/**
	 * アンドゥを実行する。
	 */
	public synchronized void execUndo() {
		if(!this.undoing && !this.redoing) {
			try {
				// Set before applying so push routes any command recorded meanwhile to the redo
				// stack; the guard makes nested calls no-ops.
				this.undoing = true;
				execCommand(this.undo_stack);
			} finally {
				this.undoing = false;
			}
		}
	}

	/**
	 * リドゥを実行する。
	 */
	public synchronized void execRedo() {
		if(!this.undoing && !this.redoing) {
			try {
				this.redoing = true;
				execCommand(this.redo_stack);
			} finally {
				this.redoing = false;
			}
		}
	}
 
	/**
	 * コマンドを実行する。
	 * @param stack スタック
	 */
	private void execCommand(Stack<TextUndoCommand> stack) {
		if(stack.empty()) {
			return;
		}
		// Popped before applying, so a command that fails is dropped.
		TextUndoCommand command = stack.pop();
		try {
			if(command.type == TextUndoCommand.INSERT) {
				this.text.setCaretPosition(command.offs);
				this.doc.insertString(command.offs, command.str, command.att);
			} else {
				this.text.setCaretPosition(command.offs);
				this.doc.remove(command.offs, command.len);
			}
		} catch(Exception e) {
			// nop
		}
    }
        
	/**
	 * 積み重ねる。
	 * @param cmd コマンド
	 */
	public synchronized void push(TextUndoCommand cmd) {
		// Commands arriving while an undo runs go to the redo stack; all others, those during redo
		// included, go to the undo stack. A new edit, made outside undo and redo, empties the redo
		// stack, whose commands were recorded against the text before it.
		if(!this.undoing) {
			if(!this.redoing) {
				this.redo_stack.clear();
			}
			this.undo_stack.push(cmd);
			if(this.stateChange != null) {
				this.stateChange.changed(this);
			}  
		} else if(!this.redoing) {
			this.redo_stack.push(cmd);
			if(this.stateChange != null) {
				this.stateChange.changed(this);
			}
		}
	}
}
