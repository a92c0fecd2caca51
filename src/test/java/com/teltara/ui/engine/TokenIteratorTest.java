/*
 * Tests TokenIterator over a WordIterator by flattening each token into lower-cased word, text as
 * written and the separators after it, joined by bars, so one string checks all three.
 */
package com.teltara.ui.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.teltara.core.nlp.WordIterator;
import com.teltara.ui.models.IToken;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * How a text becomes tokens, each with the text skipped after it.
 */
class TokenIteratorTest {

	private static List<String> tokens(String text) {
		List<String> result = new ArrayList<String>();
		TokenIterator it = new TokenIterator(new WordIterator(text));
		while (it.hasNext()) {
			IToken t = it.next();
			result.add(t.getToken() + "|" + t.getTokenCase() + "|" + t.getSkipped());
		}
		return result;
	}

	@Test
	void wordsAreLowerCasedWithTheTextAfterThem() {
		assertEquals(List.of("the|The|, ", "cat's|Cat's| \"", "dinner|dinner|\"!\n", "end|End|"),
				tokens("  The, Cat's \"dinner\"!\nEnd"));
		// A sentence's final dot is skipped text, not part of the word.
		assertEquals(List.of("no|No|-", "one|one|.  "), tokens("No-one.  "));
	}

	@Test
	void numbersAndDottedWordsBecomeZeroStar() {
		// A decimal, a dotted abbreviation, a year, a dotted short form and a word with a digit
		// all become 0*, while getTokenCase keeps the text as written.
		assertEquals(List.of("0*|3.5| ", "0*|U.S.| ", "0*|1999|, ", "0*|e.g.| ", "0*|x2|"),
				tokens("3.5 U.S. 1999, e.g. x2"));
	}

	@Test
	void noTextGivesNoTokens() {
		// A null text and a text of separators only both give an empty iteration.
		assertFalse(new TokenIterator(new WordIterator(null)).hasNext());
		assertFalse(new TokenIterator(new WordIterator(" ,;\n")).hasNext());
	}
}
