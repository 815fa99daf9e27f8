/*
 * Provides shared setup and helpers for the editor tests. Before each test it creates a temporary
 * home once per run, holding copies of editor.ini and java.csv from EditorKit/config. It then
 * copies editor.ini again, so settings a test changed start over. Next it points Kit and
 * MainFrame.HOME at that home, resets the tab-to-space flags and shows a new MainFrame on the
 * event thread. After each test it marks every editor unedited, closes all tabs and disposes the
 * frame.
 */
package text.editor;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.function.Executable;

/**
 * Test helper: a home folder with a copy of the shipped config/, and a MainFrame joined as Main
 * joins it, made anew for each test.
 */
abstract class EditorTest {
	static Path home;
	MainFrame frame;

	@BeforeEach
	void startFrame() throws Exception {
		if (home == null) {
			home = Files.createTempDirectory("editorkit");
			for (String f : new String[] { "settings/editor.ini", "hilight/java.csv" }) {
				Path dst = home.resolve("config/" + f);
				Files.createDirectories(dst.getParent());
				Files.copy(Path.of("EditorKit/config/" + f), dst);
			}
		}
		Files.copy(Path.of("EditorKit/config/settings/editor.ini"),
				home.resolve("config/settings/editor.ini"), StandardCopyOption.REPLACE_EXISTING);
		Kit.initialize(home.toString());
		MainFrame.HOME = home.toString();
		EditorConfig.keyTab2space = false;
		EditorConfig.outTab2space = false;
		edt(() -> {
			frame = new MainFrame();
			Kit.setMainFrame(frame);
			frame.setVisible(true);
		});
	}

	@AfterEach
	void closeFrame() throws Exception {
		edt(() -> {
			for (TxtEditorTabPanel ed : new ArrayList<>(KitManager.editors)) {
				// Cleared so that closeTabAll sees every tab as unmodified.
				ed.isEdited = false;
			}
			frame.closeTabAll();
		});
		edt(() -> frame.dispose());
	}

	/** Runs on the event thread, as the program's listeners do, and waits for what it queued. */
	static void edt(Executable r) throws Exception {
		AtomicReference<Throwable> err = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				r.execute();
			} catch (Throwable t) {
				err.set(t);
			}
		});
		// The second, empty call runs after anything the first one queued with invokeLater, so
		// that work is done when edt returns.
		SwingUtilities.invokeAndWait(() -> { });
		Throwable t = err.get();
		// A failure inside the block is rethrown on the test thread, and assertion errors keep
		// their type.
		if (t instanceof Error) throw (Error) t;
		if (t != null) throw (Exception) t;
	}

	@SuppressWarnings("unchecked")
	static <T> T get(Object o, String name) throws Exception {
		Class<?> c = o.getClass();
		while (true) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(o);
			} catch (NoSuchFieldException e) {
				c = c.getSuperclass();
				if (c == null) throw e;
			}
		}
	}

	static File write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		Files.writeString(f.toPath(), text, StandardCharsets.UTF_8);
		return f;
	}

	static String read(File f) throws Exception {
		return Files.readString(f.toPath(), StandardCharsets.UTF_8);
	}

	/** Opens a file as 開く does and returns its tab once it is read. */
	TxtEditorTabPanel open(File f) throws Exception {
		edt(() -> MainFrame.openEditFile(f));
		// An extra pass lets work queued by the open finish before the tab is looked up.
		edt(() -> { });
		return KitManager.getTextEditor(f.getAbsolutePath());
	}

	static String title(TxtEditorTabPanel ed) throws Exception {
		AtomicReference<String> t = new AtomicReference<>();
		edt(() -> {
			CustomTabPane tabs = (CustomTabPane) SwingUtilities.getAncestorOfClass(CustomTabPane.class, ed);
			t.set(((TabOfTab) tabs.getTabComponentAt(tabs.indexOfComponent(ed))).label.getText());
		});
		return t.get();
	}

	static void waitFor(java.util.function.BooleanSupplier cond) throws Exception {
		// Polls every 50 ms for up to 100 tries, about five seconds, and does not fail when time
		// runs out, so the caller's assertion reports it. It then flushes the event queue.
		for (int i = 0; i < 100 && !cond.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		edt(() -> { });
	}
}
