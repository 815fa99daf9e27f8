/*
 * Callback for undo state changes, passed an untyped state object.
 */
package text.editor;

public interface UndoStateChangeListener {
	public void changed( Object state );
}
