/*
 * Always-on-top tool window holding one tab, a SearchPanel bound to the editor pane passed in. The
 * public fields expose that panel and the tab pane.
 */
package text.editor;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JEditorPane;
import javax.swing.JFrame;

//////////////////////////////////////////////////////////////
// start of EditorToolsDialog.java

public class EditorToolsDialog extends JFrame {

    public SearchPanel search = null;
    public CustomTabPane tabs = null;

    public EditorToolsDialog(JEditorPane owner) {
        super("ツール");
        setIconImage(Kit.getIconImage("ToolBox.GIF").getImage());
        getContentPane().setLayout(new BorderLayout());

        tabs = new CustomTabPane();
        search = new SearchPanel(owner);
        // The three-argument addTab gives this tab no close or release buttons.
        tabs.addTab("検索/置換", null, search);

        getContentPane().add(tabs, BorderLayout.CENTER);
        setListener();
        setSize(440,216);
        setAlwaysOnTop(true);
    }

    private void setListener() {
        addWindowListener(new WindowAdapter() {
            // Closing only hides the frame, so the same window and its search panel can be shown
            // again.
            public void windowClosing(WindowEvent e) {
                setVisible(false); //hide the Frame
            }
        });
    }

    public void resetFont() {
    }

}
//////////////////////////////////////////////////////////////
// End of EditorToolsDialog.java
