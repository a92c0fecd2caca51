package com.teltara.core.nlp;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The words of a text. A word is a run of letters and digits, joined by single apostrophes or
 * dots ("don't", "3.5"), or an abbreviation of single letters each followed by a dot ("U.S.").
 * After next(), getSkipped() holds the text between that word and the next one.
 */
public class WordIterator implements Iterator<String> {
	private static final Pattern WORD = Pattern.compile("(?:\\p{L}\\.){2,}|[\\p{L}\\p{N}]+(?:['.][\\p{L}\\p{N}]+)*");

	private final String text;
	private final Matcher m;
	private boolean found;
	private String skipped = "";

	/**
	 * A null text has no words.
	 */
	public WordIterator(String text) {
		this.text = text == null ? "" : text;
		m = WORD.matcher(this.text);
		found = m.find();
	}

	@Override
	public boolean hasNext() {
		return found;
	}

	@Override
	public String next() {
		if (!found) {
			throw new NoSuchElementException();
		}
		String word = m.group();
		int end = m.end();
		found = m.find();
		skipped = text.substring(end, found ? m.start() : text.length());
		return word;
	}

	/**
	 * The non-word text after the word last returned; "" before the first word.
	 */
	public String getSkipped() {
		return skipped;
	}
}
