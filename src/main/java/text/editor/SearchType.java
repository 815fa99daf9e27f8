package text.editor;

/**
 * 検索種別
 *
 */
public enum SearchType {	
	/** ソース */
	SOURCE,
	/** 検索 */
	FIND
}
