/*
 * Base for rules that each handle one kind of "<!-- INSERT:" command. A rule is called with
 * startPoint just past that prefix and returns how many characters it consumed, counted from the
 * start of the prefix, which is why every helper here adds _INSERT_START_LEN. Each helper adds one
 * token to the list. parseStandardElements handles comment-removal regions and returns -1 for
 * anything else, leaving the command to the subclass or to processBadElement.
 */
package com.velvedex.wave.servlets;

import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.utility.Utility;

import java.util.List;
import java.util.Locale;

/**
 * A rule in a chain of responsibility for parsing insert commands. Rules can
 * be combined or changed to suit a particular instance.
 */

public abstract class InserterParseRule {
	/**
	 * Each rule instance keeps its own reference to the shared translator factory, used for the
	 * bad-command message.
	 */
	private com.velvedex.ncw.i18n.NCWTranslatorFactory _tranFactory = com.
		velvedex.ncw.i18n.NCWTranslatorFactory.getInstance();
	static protected final String _REMOVED_COMMENT_START = "<!-- INSERT:REMOVE_COMMENT_START -->";
	static protected final String _REMOVED_COMMENT_END = "<!-- INSERT:REMOVE_COMMENT_END -->";
    static protected final String _REMOVED_COMMENT_START_PART = "REMOVE_COMMENT_START -->";
    static protected final String _REMOVED_COMMENT_END_PART = "REMOVE_COMMENT_END -->";
	static protected final String _BAD_INSERT_COMMAND = "Bad insert command found: {0}";
	static protected final String _INSERT_START = "<!-- INSERT:";
	/**
	 * 12, the length of "<!-- INSERT:".
	 */
	static protected final int _INSERT_START_LEN = _INSERT_START.length();

	public InserterParseRule() {
	}

	/**
	 * Checks the rule: either inserts a token or leaves the command to
	 * another rule in the chain.
	 *
	 * @param src
	 * @param startPoint
	 * @param tokens
	 * @param locale
	 */
	abstract public int insertToken(String src, int startPoint, List tokens,
									Locale locale);

	/**
	 * For src "<!-- INSERT:REMOVE_COMMENT_START -->abc<!-- INSERT:REMOVE_COMMENT_END -->tail" with
	 * startPoint 12, the end marker starts at 39 and is 34 long. The method returns 39 + 34 - 12 +
	 * 12 = 73, which consumes everything before "tail".
	 */
	protected int commentOutRegion(String src, int startPoint, List tokens) {
		// find the REMOVE_COMMENT_END
		// and remove - if missing use EOF
		int index = indexOfIgnoringCase(src, _REMOVED_COMMENT_END,
										startPoint);
		// create a NULL token placeholder
		InserterParseElement element = new InserterParseElement("", 0);
		// An empty token with code 0 stands in for the removed region, so the command still yields
		// one entry in the token list.
		tokens.add(element);
		// Without an end marker, the rest of src is removed.
		if (index == -1) {
			return src.length() - startPoint + _INSERT_START_LEN;
		}
		return index + _REMOVED_COMMENT_END.length() - startPoint +
			_INSERT_START_LEN;
	}

	/**
	 * Pairs a consumed length, 1 unless set, with the token produced for it.
	 */
	protected class StandardParseElement {
		protected int _length = 1;
		protected InserterParseElement _element = null;

		StandardParseElement(int length, InserterParseElement element) {
			_length = length;
			_element = element;
		}

		int getLength() {
			return _length;
		}

		InserterParseElement getElement() {
			return _element;
		}
	}

	protected int processBadElement(String src, int startPoint, List tokens,
									Locale locale) {
		String badInsertCommand;
		com.velvedex.ncw.i18n.NCWTranslator translator =
			_tranFactory.getTranslator(locale,
									   "inserterparserule");
		Utility.debug(0, "Translator loaded " + translator);
		InserterParseElement element = null;

		// The bad command runs up to and including the next "-->", or to the end of src when there
		// is none.
		int index = src.indexOf("-->", startPoint);
		if (index == -1) {
			index = src.length();
		} else {
			index += 3;
		}

		// Only the leading "<" is written as "&lt;" so the quoted command shows as text; the rest
		// of the command follows unchanged.
		Object[] args = new Object[] {
			"&lt;!-- INSERT:" + src.substring(startPoint, index)
		};
		badInsertCommand = translator.format(
			"bad.insert.command",
			_BAD_INSERT_COMMAND,
			args);
		// Code -1 marks this token as an error message rather than inserted content.
		element = new InserterParseElement(badInsertCommand, -1);
		tokens.add(element);

		// For src "<!-- INSERT:FOO -->x" with startPoint 12, "-->" is found at 16, index becomes
		// 19, and the method returns 19 - 12 + 12 = 19, leaving "x".
		return index - startPoint + _INSERT_START_LEN;
	}

	protected int parseStandardElements(String src, int startPoint,
	                                    List tokens) {
	    // Returns -1 when no standard element matches, so the caller tries its own rules.
	    if (startsWithIgnoringCase(src, _REMOVED_COMMENT_START_PART, startPoint)) {
	        return commentOutRegion(src, startPoint, tokens);
	    }
	    return -1;
	}



		/**
		 * Linear case-insensitive search using regionMatches; it returns -1 at once when substring
		 * is longer than the rest of str, since limit is then below fromIndex.
		 */
		protected static int indexOfIgnoringCase(String str, String
												 substring,
												 int fromIndex) {
			int substringLength = substring.length();
			int limit = str.length() - substringLength;

			for (; fromIndex <= limit; fromIndex++) {
				if (str.regionMatches(true, fromIndex, substring, 0,
									  substringLength)) {
					return fromIndex;
				}
			}

			return -1;
		}

		protected static boolean startsWithIgnoringCase(String str, String
			prefix, int fromIndex) {
		  // regionMatches returns false when prefix would run past the end of str, so no separate
		  // bounds check is needed.
		  return str.regionMatches(true, fromIndex, prefix, 0,prefix.length());
      }
}
