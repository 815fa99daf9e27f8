/*
 * Styled editor kit whose views come from a CustomViewFactory built with false. CustomEditorKit
 * passes true, so the two kits differ only in that flag.
 */
package text.editor;

import javax.swing.text.StyledEditorKit;
import javax.swing.text.ViewFactory;

//////////////////////////////////////////////////////////////
// start of CustomPagerKit.java

/**
 * テキストエディタPanel用のEditorKit
 */
public class CustomPagerKit extends StyledEditorKit {
    
    /**
     * CustomViewFactoryを使ってすべてのViewを構築する。
     *
     * @return 独自構築したViewFactory
     */
    public ViewFactory getViewFactory() {
        return new CustomViewFactory(false);
    }


}

//////////////////////////////////////////////////////////////
// End of CustomPagerKit.java
