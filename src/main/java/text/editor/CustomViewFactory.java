/*
 * Builds the views for a styled document: content, section, component and icon elements get the
 * standard Swing views, and paragraphs get CustomParagraphView. That paragraph view reads the
 * factory's noWrap flag. When the flag is set, it lays lines out at Short.MAX_VALUE width and
 * reports its preferred width as its minimum, so long lines widen the pane instead of wrapping. It
 * also places tab stops from the document property "tabSize" when a paragraph has no TabSet.
 */
package text.editor;

import java.awt.Container;
import java.awt.FontMetrics;

import javax.swing.text.AbstractDocument;
import javax.swing.text.BoxView;
import javax.swing.text.ComponentView;
import javax.swing.text.Element;
import javax.swing.text.IconView;
import javax.swing.text.LabelView;
import javax.swing.text.ParagraphView;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

//////////////////////////////////////////////////////////////
// start of CustomViewFactory.java

/**
 * CustomEditorKit / CustomPagerKit用のViewFactory
 * 要素の種類ごとにStyledEditorKitと同じViewを作り、段落だけ独自のものにする。
 */
public class CustomViewFactory implements ViewFactory {

    /** true：折り返さない（エディタ）、 false：折り返す（ページャ） */
    private boolean noWrap;

    public CustomViewFactory(boolean noWrap) {
        this.noWrap = noWrap;
    }

    public View create(Element elem) {
        String kind = elem.getName();
        if (kind != null) {
            if (kind.equals(AbstractDocument.ContentElementName)) {
                return new LabelView(elem);
            } else if (kind.equals(AbstractDocument.ParagraphElementName)) {
                return new CustomParagraphView(elem);
            } else if (kind.equals(AbstractDocument.SectionElementName)) {
                return new BoxView(elem, View.Y_AXIS);
            } else if (kind.equals(StyleConstants.ComponentElementName)) {
                return new ComponentView(elem);
            } else if (kind.equals(StyleConstants.IconElementName)) {
                return new IconView(elem);
            }
        }
        // Elements with a null or unrecognised name fall back to a LabelView.
        return new LabelView(elem);
    }

    /**
     * 段落View
     * TabSetの無い段落はドキュメントプロパティ"tabSize"の空白幅ごとにタブ位置を置く。
     */
    class CustomParagraphView extends ParagraphView {

        public CustomParagraphView(Element elem) {
            super(elem);
        }

        public float nextTabStop(float x, int tabOffset) {
            if (getTabSet() != null) {
                return super.nextTabStop(x, tabOffset);
            }
            Container c = getContainer();
            Object size = getDocument().getProperty("tabSize");
            if (c == null || !(size instanceof Integer)) {
                return super.nextTabStop(x, tabOffset);
            }
            FontMetrics fm = c.getFontMetrics(c.getFont());
            // tabSize counts spaces: with a space 7 pixels wide and tabSize 4, a stop falls every
            // 28 pixels.
            int tabLength = fm.charWidth(' ') * ((Integer) size).intValue();
            // A zero or negative size, or a zero-width space, gives no usable length, so the
            // default stops are used.
            if (tabLength <= 0) {
                return super.nextTabStop(x, tabOffset);
            }
            float tabBase = getTabBase();
            // Rounds down to the current stop and adds one more: with tabBase 0, tabLength 28 and
            // x 30, (30 / 28 + 1) * 28 = 56; x exactly on a stop, such as 28, also moves on to 56.
            return tabBase + (((int) (x - tabBase) / tabLength) + 1) * tabLength;
        }

        public void layout(int width, int height) {
            // 折り返さない場合は十分な幅で行を組む
            super.layout(noWrap ? Short.MAX_VALUE : width, height);
        }

        public float getMinimumSpan(int axis) {
            // 最小幅を行の幅にして、ビューポートより長い行は横スクロールさせる
            if (noWrap && axis == View.X_AXIS) {
                return super.getPreferredSpan(axis);
            }
            return super.getMinimumSpan(axis);
        }
    }
}

//////////////////////////////////////////////////////////////
// End of CustomViewFactory.java
