/*
 * Styled document that records an inverse undo step for each edit: an insert pushes a DELETE
 * covering the inserted length, and a removal pushes an INSERT holding the removed text, both onto
 * the toolbar's undoManager.
 */
package text.editor;

import javax.swing.JEditorPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;

public class NormalDocument extends DefaultStyledDocument {
	SourceToolBar tool = null;
	JEditorPane textPane = null;

	public NormalDocument(SourceToolBar tool, JEditorPane textPane) {
		this.tool = tool;
		this.textPane = textPane;
	}
	
	//レコード追加
	@Override
	public void insertString(int offs, String str, AttributeSet attributes)
			throws BadLocationException {
		super.insertString(offs, str, attributes);
		
		tool.undoManager.push(new TextUndoCommand(TextUndoCommand.DELETE,offs,str.length()));
	}

	// レコード削除のupdateイベントを補足
	@Override
	public void remove(int offs, int len) throws BadLocationException {
		// Read before super.remove, because once the removal is done the text at offs is no longer
		// there to record.
		String s = SourceToolBar.delCR(textPane.getText());
		tool.undoManager.push(new TextUndoCommand(TextUndoCommand.INSERT,offs,s.substring(offs, offs + len),null));
		super.remove(offs, len);
	}

}
