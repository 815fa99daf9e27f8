/*
 * Draws line numbers beside a JEditorPane, one for each element of the document's root, level with
 * the first row of that line. Listeners on the document and on the editor's size call revalidate
 * and repaint, so edits and resizes update the view's width and height. The preferred width fits
 * the digit count of the line total, and the height copies the editor's. Painting only visits
 * lines that fall inside the clip.
 */
package text.editor;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;

/**
 * 行番号ビュー
 * エディタの各行の先頭の高さに１から始まる行番号を描く。
 */
@SuppressWarnings("serial")
public class LNView extends JComponent {
	/** 左右の余白 */
	static final int MARGIN = 4;

	/** 行番号を付けるエディタ */
	private JEditorPane edit;

	public LNView(JEditorPane edit) {
		this.edit = edit;
		setFont(edit.getFont());
		// 編集で行数が変わったら描き直す
		edit.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				relayout();
			}
			public void removeUpdate(DocumentEvent e) {
				relayout();
			}
			public void changedUpdate(DocumentEvent e) {
				repaint();
			}
		});
		// エディタの高さに合わせる
		edit.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				relayout();
			}
		});
	}

	/**
	 * フォントを変更して配置し直す
	 * @param font フォント
	 */
	public void resetFont(Font font) {
		setFont(font);
		relayout();
	}

	private void relayout() {
		revalidate();
		repaint();
	}

	private int getLineCount() {
		return edit.getDocument().getDefaultRootElement().getElementCount();
	}

	public Dimension getPreferredSize() {
		FontMetrics fm = getFontMetrics(getFont());
		int digits = String.valueOf(getLineCount()).length();
		// With 120 lines this is three '0' widths plus a margin on each side.
		return new Dimension(fm.charWidth('0') * digits + MARGIN * 2, edit.getHeight());
	}

	protected void paintComponent(Graphics g) {
		Rectangle clip = g.getClipBounds();
		g.setColor(edit.getBackground());
		g.fillRect(clip.x, clip.y, clip.width, clip.height);
		g.setColor(EditorConfig.graphColor);
		g.setFont(getFont());
		FontMetrics fm = g.getFontMetrics();
		int width = getWidth();
		Element root = edit.getDocument().getDefaultRootElement();
		// 描画範囲の先頭行から
		int line = root.getElementIndex(edit.viewToModel2D(clip.getLocation()));
		int count = root.getElementCount();
		try {
			for (; line < count; line++) {
				Rectangle2D r = edit.modelToView2D(root.getElement(line).getStartOffset());
				// Stops once a line starts below the clip; a null rectangle also stops drawing.
				if (r == null || r.getY() > clip.y + clip.height) {
					break;
				}
				String num = String.valueOf(line + 1);
				// 行の１段目の高さに右寄せで描く
				int y = (int) r.getY() + (int) r.getHeight() - fm.getDescent();
				g.drawString(num, width - MARGIN - fm.stringWidth(num), y);
			}
		} catch (BadLocationException ex) {
		}
	}
}
