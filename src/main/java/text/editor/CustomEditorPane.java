package text.editor;

import javax.swing.JTextPane;

/**
 * テキストエディタPanel用のEditPane
 * 折り返しやタブ幅はCustomEditorKitのCustomViewFactoryが受け持つ
 */
@SuppressWarnings("serial")
public class CustomEditorPane extends JTextPane {
}
