/*
 * Declares two calls for a tab panel: a title string and a boolean tabClose.
 */
package text.editor;

public interface ISyncCloseable {
	String getPanelTitle();
	boolean tabClose();
}
