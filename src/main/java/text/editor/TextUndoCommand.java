package text.editor;

import javax.swing.text.AttributeSet;

/**
 * アンドゥ／リドゥ用コマンド
 */
public class TextUndoCommand {
	/** 挿入 */
	public final static int INSERT = 0;
	/** 削除 */
	public final static int DELETE = 1;

	/**
	 * 編集タイプ
	 * INSERT：文字入力による追加
	 * DELETE：文字の削除
	 */
	public int type;
	
	/** 編集位置 */
	public int offs;
	
	/** 編集長 */
	public int len;
	
	/** 文字列 */
	public String str = "";
	
	/** 属性 */
	public AttributeSet att;

	/**
	 * アンドゥ／リドゥ用コマンドコンストラクタ
	 * @param _type 編集タイプ
	 * @param _offset 編集位置
	 * @param len 編集長
	 */
	public TextUndoCommand(int _type, int _offset, int len) {
		// Used for DELETE, which removes len characters at offs; str stays empty and att null.
		this.type = _type;
		this.offs = _offset;
		this.len = len;
	}

	/**
	 * アンドゥ／リドゥ用コマンドコンストラクタ
	 * @param _type 編集タイプ
	 * @param _offset 編集位置
	 * @param _text 文字列
	 * @param _attr 属性
	 */
	public TextUndoCommand(int _type, int _offset, String _text, AttributeSet _attr) {
		// Used for INSERT: len stays 0, since the inserted text is str.
		this.type = _type;
		this.offs = _offset;
		this.str = _text;
		this.att = _attr;
	}

	/**
	 * メンバの文字列表現を作成する。
	 * @return 属性以外のメンバの文字列表現
	 */
	public String toString() {
		return "type=" + type + ":offs=" + offs + ":len=" + len + ":str=" + str;
	}
}
