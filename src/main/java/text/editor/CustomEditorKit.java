package text.editor;

import javax.swing.text.StyledEditorKit;
import javax.swing.text.ViewFactory;

//////////////////////////////////////////////////////////////
// start of CustomEditorKit.java

/**
 * テキストエディタPanel用のEditorKit
 */
public class CustomEditorKit extends StyledEditorKit {
    
    /**
     * Fetch a factory that is suitable for producing
     * views of any models that are produced by this
     * kit.
     * @return factory that is suitable for producing
     * views of any models that are produced by this
     * kit.
     */
    public ViewFactory getViewFactory() {
        // Builds a new factory on each call. The true flag is the only difference from
        // CustomPagerKit.
        return new CustomViewFactory(true);
    }


}

//////////////////////////////////////////////////////////////
// End of CustomEditorKit.java
