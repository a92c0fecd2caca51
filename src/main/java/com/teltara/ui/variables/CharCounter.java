/*
 * Counts how often one character occurs in each article's raw tokens and skipped text; the
 * character is chosen by its index into the project's character settings.
 */
package com.teltara.ui.variables;

import com.teltara.ui.models.IDictionProject;
import com.teltara.ui.models.IDictionScorer;
import com.teltara.ui.models.INorm;
import com.teltara.ui.models.IToken;

import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Occurrences of a certain character in the original text.
 */
public class CharCounter extends AbstractDictionVariable{

	private int i;
	
	public CharCounter(int i) {
		this.i = i;
	}

	public static CharCounter initialize(Attributes attributes) {
		int i = Integer.parseInt(attributes.getValue("i"));
		CharCounter c = new CharCounter(i);
		c.setIDLabel(attributes);
		return c;
	}

	@Override
	public IDictionScorer getScorer(IDictionProject p) {
		String chars = p.getSettings().getCharacters();
		// An index past the end of the settings string gives a scorer that keeps the inherited
		// zero score, for example i = 5 with a five-character string.
		if(chars.length()<=i)
			return new DictionScorer(this) {};
		final char c = chars.charAt(i);
		return new DictionScorer(this) {
			int n;
			@Override
			public void newArticle() {
				n = 0;
			}
			@Override
			public void handle(IToken token) {
				String s = token.getRawToken() + token.getSkipped();
				for(int i=0;i<s.length();i++)
					if(s.charAt(i)==c)
						n++;
			}
			@Override
			public float getScore(Map<String, Float> scores, INorm norm,
					int chunksize) {
				// The raw count is returned as is; the norm and chunk size are ignored.
				return n;
			}
		};
	}
	
	
}
