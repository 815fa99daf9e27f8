/*
 * Tabbed pane whose tabs, when added through addTab(String, JComponent), get a TabOfTab header
 * with close and release buttons. The buttons hand the tab's content to Kit.removeTab and
 * Kit.dockReleaseTab. The button icons are loaded once and shared by every instance.
 */
package text.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;

//////////////////////////////////////////////////////////////
// start of CustomTabPane.java

/**
 * 閉じる機能を持たせたカスタマイズしたTabbedPane
 */
public class CustomTabPane extends JTabbedPane {

    /**
     * Static, so the first pane constructed loads both icons and later panes reuse them.
     */
    private static Icon closeIcon = null;
    private static Icon releaseIcon = null;

    /**
     * コンストラクタ
     */
    public CustomTabPane() {
        super();
        setCloseIcon();
    }

    /**
     * コンストラクタ
     * @param tabPlacement タブの配置
     */
    public CustomTabPane(int tabPlacement) {
        super(tabPlacement);
        setCloseIcon();
    }

    /**
     * クローズアイコンのセット
     */
    private void setCloseIcon() {
        if (closeIcon == null) {
            closeIcon = Kit.getIconImage("CloseTab.GIF");
            releaseIcon = Kit.getIconImage("ReleaseTab.GIF");
        }
    }

    public void addTab(String title, final JComponent content) {
        final TabOfTab tab = new TabOfTab(title, closeIcon, releaseIcon);
        // The tab gets a null title because the TabOfTab header set next shows it; addTab appends,
        // so the new tab sits at getTabCount() - 1.
        super.addTab(null, content);
        setTabComponentAt(getTabCount() - 1, tab);
        
        //close button
        tab.closeButton.addActionListener(
          new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                  // The listener captures the content component rather than a tab index.
                  Kit.removeTab(content);
              }
          }
        );
        //release button
        tab.releaseButton.addActionListener(
          new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                  Kit.dockReleaseTab(content);
              }
          }
        );
    }

    
}
//////////////////////////////////////////////////////////////
// End of CustomTabPane.java
