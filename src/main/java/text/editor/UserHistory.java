/*
 * Keeps one LinkedList of entries per history key in a static table. Every get with the same key
 * returns the same list, which is created empty on first use.
 */
package text.editor;

import java.util.Hashtable;
import java.util.LinkedList;

/**
 * 入力履歴の保管場所
 * 履歴キーごとに１つのリストを持ち、同じキーの入力欄は同じ履歴を共有する
 */
public class UserHistory {

	// 履歴キー→履歴リスト
	static Hashtable<String, LinkedList<String>> histMap = new Hashtable<String, LinkedList<String>>();

	// 履歴を空にする
	public static void initilaize() {
		histMap.clear();
	}

	// キーの履歴を取得する（無ければ作成）
	public static LinkedList<String> get(String key) {
		LinkedList<String> hist = histMap.get(key);
		if (hist == null) {
			hist = new LinkedList<String>();
			histMap.put(key, hist);
		}
		return hist;
	}
}
