package com.wm.ff.parse.jcc;

import com.wm.ff.parse.sef.ACodeSetManager;
import com.wm.ff.parse.sef.AddElementChanger;
import com.wm.ff.parse.sef.AlternateCodeSet;
import com.wm.ff.parse.sef.CodeSetAddress;
import com.wm.ff.parse.sef.CompositeAddress;
import com.wm.ff.parse.sef.ElementOrdinalAddress;
import com.wm.ff.parse.sef.NoChangeValidator;
import com.wm.ff.parse.sef.ReferenceChanger;
import com.wm.ff.parse.sef.RemoveElementChanger;
import com.wm.ff.parse.sef.SegmentAddress;
import com.wm.ff.parse.sef.ValidatorChanger;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

/**
 * Parses the alternate code sets that follow '%' in a .CODES line of an SEF file. Sets are
 * numbered from 1 in text order; "#n" refers to set n.
 * <pre>
 * Input    := AltSet+ EOF
 * AltSet   := Changer [ "+" List ] "{" Address ( "," Address )* "}"
 * Changer  := "*"                                 the element's own codes
 *           | "-" List                            the own codes less List
 *           | List [ "|#" NUMBER ( ",#" NUMBER )* ] only the codes of List (and of the sets named)
 *           | "#" NUMBER ( ",#" NUMBER )*         only the codes of the sets named
 *   "+" List adds the codes of List afterwards.
 * Address  := NUMBER "/" NUMBER "///" Ordinal     set/segment position///element    850/3///2-1
 *           | "//" ALPHA_NUM "/" Ordinal          a segment, wherever it is used      //N1/2-1
 *           | "///" ALPHA_NUM "/" NUMBER          a composite, wherever it is used    ///C001/2
 * Ordinal  := NUMBER [ "-" NUMBER ]               element [- sub element]
 * List     := "[" codes "]"                        as NodeValidatorImpl.EDIChoiceValidator reads them
 * </pre>
 */
public class CodeSets implements CodeSetsConstants {

	/**
	 * These kinds sit beside those of CodeSetsConstants. next() strips the first and last
	 * characters of tokenImage[kind], so each literal there must stand in quotes at its kind's
	 * index.
	 */
	static final int SLASH = 7, TRIPLE_SLASH = 8, DOUBLE_SLASH = 9, MINUS = 10, OPEN_BRACE = 11,
		CLOSE_BRACE = 12, OPEN_PAREN = 13, CLOSE_PAREN = 14, HASH = 15, COMMA_HASH = 16,
		BAR_HASH = 17, BAR = 18, COMMA = 19, STAR = 20;

	/** Literal tokens, longest first so that "///" is not read as "/" three times. */
	static final int[] LITERALS = { TRIPLE_SLASH, DOUBLE_SLASH, COMMA_HASH, BAR_HASH, SLASH, MINUS,
		OPEN_BRACKET, CLOSE_BRACKET, PLUS_SIGN, OPEN_BRACE, CLOSE_BRACE, OPEN_PAREN, CLOSE_PAREN, HASH,
		BAR, COMMA, STAR };

	private final String _text;
	private int _pos;
	private int _kind;
	private String _image;

	/**
	 * The whole reader is read into memory, and the first token is read at once so that _kind is
	 * set before Input() runs.
	 */
	public CodeSets(Reader in) throws IOException {
		StringBuilder buf = new StringBuilder();
		for (int c = in.read(); c >= 0; c = in.read())
			buf.append((char) c);
		_text = buf.toString();
		next();
	}

	public ACodeSetManager Input() throws ParseException {
		ArrayList sets = new ArrayList();
		// At least one set is always parsed, so empty text fails in list() with "Encountered
		// <EOF>". Ordinals are 1-based text positions, which is how "#n" refers to a set.
		do {
			sets.add(altSet(sets.size() + 1));
		} while (_kind != EOF);
		return new ACodeSetManager((AlternateCodeSet[]) sets.toArray(new AlternateCodeSet[sets.size()]));
	}

	private AlternateCodeSet altSet(int ordinal) throws ParseException {
		ValidatorChanger first;
		// The first character decides the changer. '*', '-' and '#' lead; anything else must be a
		// "[" list, optionally followed by "|#" references.
		if (_kind == STAR) {
			next();
			first = new NoChangeValidator();
		} else if (_kind == MINUS) {
			next();
			first = new RemoveElementChanger(list());
		} else if (_kind == HASH) {
			next();
			first = new ReferenceChanger(references(), null);
		} else {
			String codes = list();
			if (_kind == BAR_HASH) {
				next();
				first = new ReferenceChanger(references(), codes);
			} else
				first = new AddElementChanger(codes);
		}
		AddElementChanger second = null;
		if (_kind == PLUS_SIGN) {
			next();
			second = new AddElementChanger(list());
			// The "+" list is appended after the first changer's codes rather than replacing them.
			second.setAppend(true);
		}
		ArrayList addresses = new ArrayList();
		expect(OPEN_BRACE);
		addresses.add(address());
		while (_kind == COMMA) {
			next();
			addresses.add(address());
		}
		expect(CLOSE_BRACE);
		return new AlternateCodeSet(ordinal, first, second, addresses);
	}

	private int[] references() throws ParseException {
		ArrayList refs = new ArrayList();
		refs.add(Integer.valueOf(number()));
		while (_kind == COMMA_HASH) {
			next();
			refs.add(Integer.valueOf(number()));
		}
		int[] retval = new int[refs.size()];
		for (int i = 0; i < retval.length; i++)
			retval[i] = ((Integer) refs.get(i)).intValue();
		return retval;
	}

	private Object address() throws ParseException {
		if (_kind == DOUBLE_SLASH) {
			next();
			String segment = expect(ALPHA_NUM);
			expect(SLASH);
			return new SegmentAddress(segment, ordinal());
		}
		if (_kind == TRIPLE_SLASH) {
			next();
			String composite = expect(ALPHA_NUM);
			expect(SLASH);
			return new CompositeAddress(composite, number());
		}
		// Here the address takes the set/segment form, e.g. "850/3///2-1": set "850", segment 3,
		// element 2, sub element 1.
		String set = expect(NUMBER);
		expect(SLASH);
		int segment = number();
		expect(TRIPLE_SLASH);
		return new CodeSetAddress(set, segment, ordinal());
	}

	private ElementOrdinalAddress ordinal() throws ParseException {
		int element = number();
		if (_kind != MINUS)
			return new ElementOrdinalAddress(element);
		next();
		return new ElementOrdinalAddress(element, number());
	}

	/** The text between "[" and "]", as it stands. */
	private String list() throws ParseException {
		// _pos is just past '[' here. Everything up to the next ']' is taken raw, spaces included
		// ("[A, B]" gives "A, B"), so a code cannot contain ']'.
		if (_kind != OPEN_BRACKET)
			throw error();
		int end = _text.indexOf(']', _pos);
		if (end < 0)
			throw error();
		String retval = _text.substring(_pos, end);
		// Setting _pos to the ']' lets next() read it as CLOSE_BRACKET for expect.
		_pos = end;
		next();
		expect(CLOSE_BRACKET);
		return retval;
	}

	private int number() throws ParseException {
		// NUMBER is all digits, so parsing fails only when the run exceeds int range, with
		// NumberFormatException rather than ParseException.
		return Integer.parseInt(expect(NUMBER));
	}

	private String expect(int kind) throws ParseException {
		if (_kind != kind)
			throw error();
		String retval = _image;
		next();
		return retval;
	}

	private ParseException error() {
		// _pos is the index just past the token being reported, and counts from 0.
		return new ParseException("Encountered " + (_kind == EOF ? tokenImage[EOF] : "\"" + _image + "\"")
			+ " at column " + _pos + " of \"" + _text + "\"");
	}

	/** Reads the next token; a letter or digit run is NUMBER, ALPHA_NUM or, around ':', RANGE. */
	private void next() {
		while (_pos < _text.length() && Character.isWhitespace(_text.charAt(_pos)))
			_pos++;
		if (_pos >= _text.length()) {
			_kind = EOF;
			_image = "";
			return;
		}
		// Literals are tried in LITERALS order, so "///" wins over "//" and "/".
		for (int i = 0; i < LITERALS.length; i++) {
			String literal = tokenImage[LITERALS[i]];
			literal = literal.substring(1, literal.length() - 1);
			if (_text.startsWith(literal, _pos)) {
				_kind = LITERALS[i];
				_image = literal;
				_pos += literal.length();
				return;
			}
		}
		int start = _pos;
		// ':' is kept in the run, so "1:5" is one token. It is RANGE only when a ':' follows the
		// first character; ":5" is ALPHA_NUM.
		while (_pos < _text.length() && (Character.isLetterOrDigit(_text.charAt(_pos)) || _text.charAt(_pos) == ':'))
			_pos++;
		// A character that is neither a literal nor a letter or digit becomes a one-character
		// ALPHA_NUM token, so every call advances.
		if (_pos == start)
			_pos++;
		_image = _text.substring(start, _pos);
		if (_image.indexOf(':') > 0)
			_kind = RANGE;
		else if (_image.chars().allMatch(Character::isDigit))
			_kind = NUMBER;
		else
			_kind = ALPHA_NUM;
	}

	/** A line that does not follow the grammar above. */
	public static class ParseException extends Exception {
		public ParseException(String message) {
			super(message);
		}
	}
}
