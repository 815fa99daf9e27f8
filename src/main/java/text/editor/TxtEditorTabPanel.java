/*
 * Wraps one text editor tab around a TxtEditorPanel and the file it edits, and tracks an edited
 * flag and the file's disk modification time. A document listener marks the tab edited on each
 * change, and setEdited pushes the title with its * marker through Kit. Opening runs setFile, then
 * read, then records lastModified. Before a save, writeCheckTimeStamp compares the disk time
 * against that record and may choose a name through newName; write and saveSilent write without
 * that check. canDestroy guards reload, newFile and tabClose with a discard prompt whenever the
 * tab is edited.
 */
package text.editor;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

//--------------------------------------------------------

public class TxtEditorTabPanel extends JPanel
	implements ISyncCloseable {

	public TxtEditorPanel editorPanel = null;	// 親ラッパーエレメント
	public JEditorPane edit = null;				// エディタ本体

	/**
	 * Disk modification time recorded at open, file change or silent save; writeCheckTimeStamp
	 * treats any later disk time as an outside change.
	 */
	long	openMtime;							// オープン時最終更新日時
	File file = null;							// 対応ファイル名（パスも含む）

	/**
		ファイル名のパスを取得
	*/
	public String getFilePath() {
		if ( file == null ) return "";
		// Normalises separators, so a Windows path such as C:\a\b.txt comes back as C:/a/b.txt;
		// with no file the result is an empty string.
		return file.getAbsolutePath().replace('\\', '/');
	}

	/**
		作業ファイルを設定
		作業ファイルオブジェクトをセットするのみ。
		＊読み込みや表示クリアは行わない
	*/
	public void setFile(File ofile) {
		file = ofile;
		if ( file == null ) return;
	}

	/**
		作業ファイルを変更してタイトルを更新
		＊読み込みは行わない
	*/
	public void changeFile(File f) {
		setFile( f );
		if ( file == null ) return;
		// Takes the new file's disk time as the baseline; java.io.File gives 0 for a file that
		// does not exist yet, so a new name picked in newName starts from 0.
		openMtime = file.lastModified();
		Kit.setEditorTitleUpdate( this );
	}

	/**
	 * Set to 0 by canDestroy and saveSilent, 1 by newFile and 2 by openFile; writeCheckTimeStamp
	 * reads 1 to ask for a name when the file is not on disk.
	 */
	int mode = 0;
	private ActionListener templateAct;

	private CustomDocListener docListener;
	private ActionListener loadEndAct;

	/**
		初期ファイルタイトル
		＊デフォルトはファイル名
	*/
	public String getPanelTitle() {
		if ( file == null ) return "";	// 初期化時の処理
		return file.getName();
	}

	/**
		編集中チェック込みのタイトル
		test.txt*で*が編集中で未保存フラグ
	*/
	public String getTabTitle() {
		String t = getPanelTitle();
		// For example test.txt while saved and test.txt* while edited.
		if ( isEdited ) t += "*";
		return t;
	}

	public TxtEditorTabPanel( String ext ) {
		super();

		editorPanel = new TxtEditorPanel( ext );
		edit = editorPanel.edit;		// ショートカットを作成

		setLayout(new BorderLayout());
		add( editorPanel, BorderLayout.CENTER );

		// Cleared before the document listener is attached, so emptying the text here does not
		// mark the new tab as edited.
		newFile();

		//------------- タイトル（タブ）更新用イベントを登録

		docListener = new CustomDocListener();
		edit.getDocument().addDocumentListener( docListener );
	}

	//--------------------------------------------------------

	/**
		指定個所にジャンプ
	*/
	public void jumpCommand( String m ) {
		editorPanel.jumpCommand( m );
	}

	/**
		プロパティ反映と再描画
		＊エディタウィンドウ上からプロパティ変更時
	*/
	public void refresh() {
		editorPanel.tools.resetProperties();
		invalidate();
		repaint();
	}

	//--------------------------------------------------------

	/**
		シンプルテキストエディタを挙動を持つ
		DocumentListener 実装
		＊pendingフラグが立っている間は、タイムアウト
		＊するかフラグを解除されるまで通知しない
	*/
	class CustomDocListener implements DocumentListener {
		/**
		 * While true, document changes do not mark the tab edited; checkTimeout drops the flag
		 * once 15000 ms (15 s) have passed since setPending, so a pending state cannot hide edits
		 * for longer.
		 */
		boolean pending = false;		// 通知しない状態
		long t;

		/**
			通知しないモードの切り替え
		*/
		public void setPending( boolean onoff ) {
			pending = onoff;
			// Each switch restarts the timeout clock.
			t = System.currentTimeMillis();
		}

		/**
			タイムアウトチェック
		*/
		private void checkTimeout() {
			if ( ! pending ) return;
			long n = System.currentTimeMillis();
			if ( ( n - t )> 15000L ) {
				pending = false;
			}
		}

		public void changedUpdate(DocumentEvent de) {
			checkTimeout();
			// Insert, remove and attribute changes are handled alike: each sets the edited flag
			// unless it is suppressed.
			if ( ! pending ) TxtEditorTabPanel.this.setEdited( true );
		}
		public void insertUpdate(DocumentEvent de) {
			checkTimeout();
			if ( ! pending ) TxtEditorTabPanel.this.setEdited( true );
		}
		public void removeUpdate(DocumentEvent de) {
			checkTimeout();
			if ( ! pending ) TxtEditorTabPanel.this.setEdited( true );
		}
	}

	//--------------------------------------------------------

	/**
		マウスクリック時の動作登録
	*/
	private void setMenuAction() {
		edit.addMouseListener( new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if ( ( e.getModifiers() & e.BUTTON3_MASK ) != 0 ) {
					//右マウスボタンが押された時の処理を記述
				}
			}
			public void mouseClicked(MouseEvent e) {
				if ( e.getClickCount() == 2 ) {
					//ダブルクリックされた時の処理を記述
				}
			}
		});

		//---- フォーカスイベント

		FocusListener focus = new FocusListener() {
			public void focusGained(FocusEvent e) {
			}
			public void focusLost(FocusEvent e) {
			}
		};
		edit.addFocusListener( focus );
	}

	//--------------------------------------------------------

	public boolean isEdited = false;

	/**
		編集フラグを設定
		＊リスナのタイトル変更連携用
	*/
	public void setEdited( boolean onoff ) {
		isEdited = onoff;
		// The title is refreshed on every call, so the * marker follows the flag.
		Kit.setEditorTitleUpdate( this );
	}

	/**
		ファイル更新チェック無しでファイル再読み込み
		ファイルあり時のみ有効だが無くてもしれっと処理する
	*/
	public void reload() {
		// Rereads the current file with no disk timestamp check; only the unsaved-edit prompt can
		// cancel it.
		if ( ! canDestroy() ) return;
		openFile( file );
	}

	/**
		エディタコンテンツ破棄可否
		編集フラグが有効なときに確認ダイアログを出す
	*/
	public boolean canDestroy() {
		if ( isEdited ) {
			boolean result = Kit.yesNoDialog( "編集中のデータは破棄されます."
				+ "よろしいですか?", "確認" );
			if ( ! result ) {
				return false;
			}
		}
		// Reached when nothing is edited or the user agreed to discard; mode is reset here, so
		// newFile sets its own mode afterwards.
		mode = 0;
		return true;
	}

	/**
		新規ファイル
		作業ファイルを解除して表示をクリアする
	*/
	public void newFile() {
		if ( ! canDestroy() ) return;
		file = null;
		edit.setText("");		// テキスト表示全消去
		mode = 1;
	}

	/**
		既存ファイルオープン
	*/
	public void openFile(File ofile) {
		setFile( ofile );
		if ( file == null ) return;
		try {
			// read handles its own failures by reporting them and removing the tab.
			read();
		}
		catch ( Exception ex ) {
			ex.printStackTrace();
		}
		mode = 2;
		// Baseline for the later save check.
		openMtime = file.lastModified();
	}

	/**
		保存前の同ファイルの最終更新チェック
	*/
	public boolean writeCheckTimeStamp() {
		File ff = new File( file.getPath() );
		if ( ! ff.exists() ) {
			// An unsaved new file has no place on disk yet, so the user is asked for a name
			// instead of a confirmation.
			if ( mode == 1 ) return newName();
			return Kit.comfirmDialog( file.getName()
				+ "\nは存在しません、削除されている可能性があります."
				+ "\n保存しますか？", "確認" );
		}
		long stmp = ff.lastModified();
		// A disk time newer than the baseline, say 2000 against an openMtime of 1000, means the
		// file changed after it was opened here.
		if ( stmp > openMtime ) {
			return Kit.comfirmDialog( file.getName()
				+ "\nは更新されている可能性があります."
				+ "\nこのまま保存すると更新が無効になり"
				+ "\nエラーの原因になります."
				+ "\n後から保存し直すこともできるので\n"
				+ "<いいえ>をお勧めします.\n"
				+ "\n保存しますか？", "確認" );
		}
		return true;
	}

	/**
		保存先ファイル名を選択
	*/
	public boolean newName() {

		JFileChooser fc = new JFileChooser();
		fc.setFileSelectionMode( JFileChooser.FILES_ONLY );
		fc.setMultiSelectionEnabled( false );

		int selected = fc.showSaveDialog( MainFrame.instance_ );
		if ( selected != JFileChooser.APPROVE_OPTION ) return false;

		File dst = fc.getSelectedFile();

		if ( dst.exists() ) {
			boolean result = Kit.comfirmDialog(
				"同名のファイルがあります.\n上書きしますか？",
				"確認" );
			if ( ! result ) return false;
		}
		// Only switches the target file and title; writing the text is left to the caller.
		changeFile(dst);		// rename
		return true;
	}

	/**
		サイレント保存
	*/
	public void saveSilent() {
		if ( file == null ) return;
		try {
			write( file );
		}
		catch ( IOException ex ) {
			// The tab stays edited, and the status line tells that the file was not written.
			MainFrame.instance_.setStatusText( file.getName() + " を保存できませんでした: " + ex.getMessage() );
			return;
		}
		mode = 0;
		// Taking the time after writing keeps this tab's own save from looking like an outside
		// change at the next check.
		openMtime = new File(file.getPath()).lastModified();
	}

	/**
		ファイルを読み込む
	*/
	public void read() {
		try {
			// Loads through initText, then moves the caret to the start and clears undo, so the
			// loaded text cannot be undone away.
			editorPanel.tools.initText( TxtEditorPanel.read( file ) );
			edit.setCaretPosition( 0 );
			editorPanel.tools.undoClear();
			// Clears the flag after the load, so changes the listener saw during loading do not
			// leave the tab marked.
			setEdited( false );
		}
		catch ( Exception ex ) {
			ex.printStackTrace();
			// A file that could not be read is not kept in a tab, so other text is never saved
			// over it.
			MainFrame.instance_.setStatusText( file.getName() + " を読み込めませんでした: " + ex.getMessage() );
			Kit.removeTab( this );
		}
	}

	/**
		ファイルを書き出す
		＊タイムスタンプチェック等は行わない
	*/
	public void write( File f ) throws IOException {
		// An IOException skips setEdited, so the edited flag stays set.
		TxtEditorPanel.write( f, edit.getText() );
		setEdited( false );
	}

	//--------------------------------------------------------

	public boolean disposed = false;

	/**
		タブ内全オブジェクトを解消/解放
	*/
	public boolean tabClose() {
		if ( ! canDestroy() ) return false;
		// Cleanup runs once; a second close still passes canDestroy but then only returns true.
		if ( ! disposed ) {
			KitManager.removeEditor( this );
			editorPanel.tools.dispose();
			Document doc = edit.getDocument();
			// Only a highlighting document gets its own dispose call.
			if ( doc instanceof HighLightedDocument ) {
				( ( HighLightedDocument ) doc ).dispose();
			}
		}
		disposed = true;		// 二重処理を避ける
		return true;
	}
}

//--------------------------------------------------------
//--------------------------------------------------------
