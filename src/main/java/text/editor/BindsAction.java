/*
 * Base class for the editor's key-binding actions. actionPerformed does nothing, and getTools maps
 * the event's text component to its SourceToolBar, refusing read-only or disabled components.
 */
package text.editor;

import java.awt.event.ActionEvent;

import javax.swing.UIManager;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

/**
 * キーバインドの親クラス
 */
class BindsAction extends TextAction {

    /**
     * コンストラクタ
     */
    public BindsAction(String name) {
        super(name);
    }

    /**
     * TextActionの自動実行を無効化
     * @param e アクション
     */
    public void actionPerformed(ActionEvent e) {
        //スーパー未呼び出し
    }

    /**
     * 有効なコンポーネントとツールを取得
     * @param e アクション
     * @return ツールバー
     */
    public SourceToolBar getTools(ActionEvent e) {
        JTextComponent target = getTextComponent(e);

        // No text component behind the event gives null, with no feedback.
        if (target == null) { return null; }

        // A read-only or disabled target gets the look-and-feel error feedback and null instead of
        // a toolbar.
        if (( ! target.isEditable()) || ( ! target.isEnabled())) {
            UIManager.getLookAndFeel().provideErrorFeedback(target);
            return null;
        }
        return SourceToolBar.toolTbl.get(target);
    }
}
//////////////////////////////////////////////////////////////
// End of BindsAction.java
