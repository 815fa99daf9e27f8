/*
 * Splits a text into tokens on demand, each an int array of start offset, exclusive end offset and
 * one of the TOK_ kinds. setLexicalChars replaces the default character sets and comment style:
 * comType 0 handles slash comments, 1 handles <!-- --> comments and 2 a configurable line-comment
 * prefix. The source is copied with eight spare characters, the first set to the EOF marker, and
 * the scanning loops write sentinel characters into those slots so they stop without bounds
 * checks. getToken advances pos from the starting offset, and getTokens calls it until it returns
 * null.
 */
package text.editor;

import java.util.ArrayList;

/**
 * 
 * 字句解析用クラス
 * 
 */
public class Lexer {

	/**
	 * Kind codes stored in the third element of each token.
	 */
	static final int TOK_END = -1;
	static final int TOK_SPACE = 0;
	static final int TOK_LF = 1;
	static final int TOK_TAB = 2;
	static final int TOK_GRAPH = 3;
	static final int TOK_COMMENT_S = 4;
	static final int TOK_COMMENT_M = 5;
	static final int TOK_IDENT = 6;
	static final int TOK_NUMBER = 7;
	static final int TOK_CONST = 8;

	static final int TOK_EOF = 100;

	// ------------------------------
	// 解析用文字列
	// ------------------------------

	static final char EOF = '\0'; // 0x00
	static final char LCHAR = '\''; // 0x27
	static final char LSTR = '"'; // 0x22
	static final char LSLASH = '/'; // 0x2f
	static final char LASTER = '*'; // 0x2a
	static final char LSEMI = ';'; // 0x3b
	static final char ESC = '\\'; // 0x5c
	static final char LDOT = '.'; // 0x2e
	static final char LF = '\n'; // 0x0a
	static final char CR = '\r'; // 0x0d
	static final char TAB = '\t'; // 0x09
	static final char SPC = ' ';
	static final char ZSPC = 0x3000;

	/**
	 * Signs and dot can start a number, so a lone '+' or '-' is a single-character token.
	 */
	String numStartChar = "0123456789.+-";
	String numNextChar = "0123456789.";

	String idStartChar = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_$#";
	String idNextChar = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789_$#";

	/**
	 * While empty, identifiers end only at the first character outside idNextChar.
	 */
	String idEndChar = "";
	String cnstChar = "\"'";
	/**
	 * Single characters listed here come back as TOK_IDENT instead of TOK_GRAPH.
	 */
	String graphKeyChar = "";
	String onelineComChar = "";

	int comType = 0;

	// 0:"//", /* ~ */
	// 1:<!----->
	// 2:one line[onelineComChar]

	char[] src = null;
	/**
	 * pos is the next index to read; len is the original text length, so src[len] holds EOF
	 * between scans.
	 */
	int pos = 0;
	int len = 0;
	ArrayList<int[]> tokens = null;
	ArrayList<int[]> bktokens = new ArrayList<int[]>();

	String text = null;

	/**
	 * When false, a run of spaces becomes one token; when true, each space is its own token.
	 */
	public boolean isVisible = false;

	// ---------------------------------
	// public API
	// ---------------------------------

	public Lexer(String src, int offs) {
		this(src, offs, true);
	}

	public Lexer(String src, int offs, boolean isVisible) {
		this.text = src;
		// The eight spare characters keep lookahead up to src[len + 3] and sentinel writes at len
		// to len + 2 inside the array.
		this.src = (src + "        ").toCharArray();
		this.len = src.length();
		tokens = new ArrayList<int[]>();
		// offs must lie between 0 and the text length.
		this.pos = offs;
		this.src[len] = EOF;
		this.isVisible = isVisible;
	}

	// 字句文字設定
	public void setLexicalChars(HighLightControler cntrl) {
		idStartChar = cntrl.idStartChar;
		idNextChar = cntrl.idNextChar;
		idEndChar = cntrl.idEndChar;
		cnstChar = cntrl.cnstChar;
		graphKeyChar = cntrl.graphKeyChar;
		comType = cntrl.comType;
		onelineComChar = cntrl.onelineComChar;
	}

	/**
	 * After dispose, getToken and getTokens fail because src and tokens are null.
	 */
	public void dispose() {
		tokens = null;
		src = null;
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			super.finalize();
		} finally {
			dispose();
		}
	}

	// 解析実行
	public ArrayList<int[]> getTokens() {
		int[] tok = null;
		// Tokens are appended to the same list, so a second call returns that list unchanged once
		// the end has been reached.
		while ((tok = getToken()) != null) {
			tokens.add(tok);
		}
		return tokens;
	}

	// トークン取得
	public int[] getToken() {
		int start_pos;
		char c;

		// CR is skipped by looping; start_pos is reset each pass, so for "\r\n" the LF token spans
		// only the LF.
		do {

			if (src[pos] == EOF) {
				return null;
			}

			start_pos = pos;
			c = src[pos++];

			if (c == TAB) {
				return new int[] { start_pos, pos, TOK_TAB };
			}
			if (c == LF) {
				return new int[] { start_pos, pos, TOK_LF };
			}

		} while (c == CR);

		// CRは出力対象外

		// ---------------------------------
		// スペース
		// ---------------------------------
		if (c == SPC) {
			if (!isVisible) {
				while ((c = src[pos]) == SPC) {
					pos++;
				}
			}
			return new int[] { start_pos, pos, TOK_SPACE };
		}

		// ---------------------------------
		// 識別子トークン
		// ---------------------------------
		if (idStartChar.indexOf(c) != -1) {
			// Default sets: "ab1 " gives TOK_IDENT from 0 to 3, while a one-character name such as
			// "x" gives TOK_GRAPH unless x is in graphKeyChar.
			char o = c;
			for (;;) {
				c = src[pos];
				if (idNextChar.indexOf(c) == -1)
					break;
				pos++;
				if (idEndChar.length() == 0) {
					continue;
				}
				// A character from idEndChar is included in the identifier and then ends it.
				if (idEndChar.indexOf(c) != -1) {
					break;
				}
			}
			if (pos - start_pos == 1 && graphKeyChar.indexOf(o) == -1) {
				return new int[] { start_pos, pos, TOK_GRAPH };
			} else {
				// Only an identifier equal to the whole prefix counts: with prefix "rem", "rem"
				// starts a comment but "remark" does not.
				if (comType == 2 && onelineComChar.length() > 0
						&& onelineComChar.charAt(0) == src[start_pos]) {

					String ss = new String(src, start_pos, pos - start_pos);
					if (ss.equals(onelineComChar)) {
						// An LF sentinel at len stops the scan at the end of text; the comment
						// ends before the LF, so the LF is returned next as TOK_LF.
						src[len] = LF;
						while ((c = src[pos]) != LF) {
							pos++;
						}
						src[len] = EOF;
						return new int[] { start_pos, pos, TOK_COMMENT_S };
					}

				}
				return new int[] { start_pos, pos, TOK_IDENT };
			}
		}

		// ---------------------------------
		// 数値トークン
		// ---------------------------------
		if (numStartChar.indexOf(c) != -1) {
			char o = c;
			boolean dotstart = (c == LDOT);
			for (;;) {
				c = src[pos];
				// A number that starts with a dot stops at the next dot: ".5." yields ".5", while
				// "1.2.3" stays one token.
				if (dotstart && c == '.') {
					break;
				}
				if (numNextChar.indexOf(c) == -1) {
					break;
				}
				pos++;
			}
			// A lone digit, sign or dot, such as "7", is TOK_GRAPH.
			if (pos - start_pos == 1 && graphKeyChar.indexOf(o) == -1) {
				return new int[] { start_pos, pos, TOK_GRAPH };
			} else {
				return new int[] { start_pos, pos, TOK_IDENT };
			}
		}

		// ---------------------------------
		// コメントトークン
		// ---------------------------------
		if (c == LSLASH && comType == 0) {
			c = src[pos];
			if (c == LSLASH) {
				pos++;
				// The line comment stops before the LF, using the same sentinel as above.
				src[len] = LF;
				while ((c = src[pos]) != LF) {
					pos++;
				}
				src[len] = EOF;
				return new int[] { start_pos, pos, TOK_COMMENT_S };
			} else if (c == LASTER) {
				int bk = pos;
				pos++;
				src[len] = LASTER;
				src[len + 1] = LSLASH;
				for (;;) {
					if (((c = src[pos]) == LASTER) && src[pos + 1] == LSLASH) {
						break;
					}
					if (c == LSLASH && pos < len - 1 && src[pos + 1] == LASTER) {
						return new int[] { start_pos, pos, TOK_COMMENT_M };
					}
					pos++;
				}
				src[len] = EOF;

				// Reaching the sentinel means the comment is unterminated: scanning rewinds to
				// just after '/' and emits '/' alone.
				if (pos == len) {
					pos = bk;
					return new int[] { start_pos, pos, TOK_GRAPH };
				}

				pos += 2;
				return new int[] { start_pos, pos, TOK_COMMENT_M };
			}
			if (graphKeyChar.indexOf(LSLASH) != -1) {
				return new int[] { start_pos, pos, TOK_IDENT };
			}
			return new int[] { start_pos, pos, TOK_GRAPH };
		}

		// <!- - - - - - - - >
		// ---------------------------------
		// コメントトークン
		// ---------------------------------

		if (c == '<' && comType == 1) {
			// bkt is the index just after '<'; a comment needs "<!--" and scanning starts at its
			// second '-', with "-->" written at len as the sentinel.
			int bkt = pos;
			c = src[pos];
			pos++;

			if (c == '!' && pos < len - 1 && src[pos] == '-'
					&& src[pos + 1] == '-') {
				int bk = pos;
				pos++;
				src[len] = '-';
				src[len + 1] = '-';
				src[len + 2] = '>';
				for (;;) {
					if ((c = src[pos]) == '-' && src[pos + 1] == '-'
							&& src[pos + 2] == '>') {
						break;
					}
					if (c == '<' && pos < len - 1 && src[pos + 1] == '!'
							&& src[pos + 2] == '-' && src[pos + 3] == '-') {
						src[len] = EOF;
						return new int[] { start_pos, pos, TOK_COMMENT_M };
					}
					pos++;
				}
				src[len] = EOF;

				// Unterminated: pos goes back to just after "<!", so "<!" forms the token.
				if (pos == len) {
					pos = bk;
					if (graphKeyChar.indexOf('<') != -1) {
						return new int[] { start_pos, pos, TOK_IDENT };
					}
					return new int[] { start_pos, pos, TOK_GRAPH };
				}
				pos += 3;
				return new int[] { start_pos, pos, TOK_COMMENT_M };
			} else {
				// Not a comment opener, so only '<' is consumed.
				pos = bkt;
			}
			if (graphKeyChar.indexOf('<') != -1) {
				return new int[] { start_pos, pos, TOK_IDENT };
			}
			return new int[] { start_pos, pos, TOK_GRAPH };
		}

		// Prefix that does not start like an identifier, e.g. ";": it is matched character by
		// character and fails if the text ends first.
		if (comType == 2 && onelineComChar.length() > 0
				&& onelineComChar.charAt(0) == c) {

			int ll = onelineComChar.length();
			boolean match = true;

			for (int i = 1; i < ll; i++) {

				if (start_pos + i >= len) {
					match = false;
					break;
				}

				if (src[start_pos + i] != onelineComChar.charAt(i)) {
					match = false;
					break;
				}
			}

			if (!match) {
				if (graphKeyChar.indexOf(c) != -1) {
					return new int[] { start_pos, pos, TOK_IDENT };
				}
				return new int[] { start_pos, pos, TOK_GRAPH };
			}

			src[len] = LF;
			while ((c = src[pos]) != LF) {
				pos++;
			}
			src[len] = EOF;
			return new int[] { start_pos, pos, TOK_COMMENT_S };
		}

		// ---------------------------------
		// 文字列トークン
		// ---------------------------------
		if (cnstChar.indexOf(c) != -1) {

			if (src[pos] == EOF) {
				if (graphKeyChar.indexOf(c) != -1) {
					return new int[] { start_pos, pos, TOK_IDENT };
				}
				return new int[] { start_pos, pos, TOK_GRAPH };
			}

			int bk = pos;
			// The SPC at len clears a pending escape, so the quote at len + 1 always stops the
			// scan even when the text ends with a backslash.
			src[len] = SPC;
			src[len + 1] = c;
			int escflg = -1;

			while (true) {
				if (src[pos] == c && escflg == -1) {
					break;
				}
				if (src[pos] == LF) {
					src[len] = EOF;
					return new int[] { start_pos, pos, TOK_CONST };
				}
				// Each backslash toggles escflg, so in \\" the pair cancels and the quote closes,
				// while in \" the quote is skipped.
				if (src[pos] == ESC) {
					escflg *= -1;
				} else if (escflg == 1) {
					escflg = -1;
				}
				pos++;
			}
			src[len] = EOF;

			// Hitting the sentinel quote means no closing quote: rewind to just after the opening
			// quote and emit it alone.
			if (pos >= len + 1) {
				pos = bk;
				return new int[] { start_pos, pos, TOK_IDENT };
			}

			pos++;
			return new int[] { start_pos, pos, TOK_CONST };
		}

		// Any other character is a one-character token, TOK_IDENT if listed in graphKeyChar, else
		// TOK_GRAPH.
		if (graphKeyChar.indexOf(c) != -1) {
			return new int[] { start_pos, pos, TOK_IDENT };
		}

		return new int[] { start_pos, pos, TOK_GRAPH };
	}
}
