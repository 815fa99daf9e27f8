/*
 * Starts the editor: tries the Windows look and feel, takes the working directory from the
 * environment, a fallback or a "-h:" argument, initializes Kit, creates that directory if missing,
 * then builds, registers and shows the main frame.
 */
package text.editor;

import java.io.File;

import javax.swing.UIManager;

/**
 * 
 * アプリEntry
 * 
 */
public class Main {

	private static String windows = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";

	public static void main(String[] args) {

		try {
			// On failure the default look and feel stays.
			UIManager.setLookAndFeel(windows);
		} catch (Exception ex) {
		}

		String home = System.getenv("EDITORKIT_HOME");
		if (home == null) {
			home = "C:/EditorKit";
		}
		String top = System.getProperty("user.dir");

		for (int i = 0; i < args.length; i++) {
			if (args[i].startsWith("-h:")) {
				// "-h:D:/work" sets home to "D:/work".
				home = args[i].substring(3);
			} else {
				top = args[i];
			}
		}
		Kit.initialize(home);

		// Kit gets home as given, while MainFrame.HOME gets slash form: "C:\Ed" becomes "C:/Ed".
		MainFrame.HOME = home.replace("\\", "/");

		File fhome = new File(MainFrame.HOME);
		// mkdir creates only the last path level, and failure is only printed.
		if (!fhome.exists() && !fhome.mkdir()) {
			System.out.println("can't create working home.");
		}

		MainFrame frame = new MainFrame();
		Kit.setMainFrame(frame);
		frame.setVisible(true);
	}

}
