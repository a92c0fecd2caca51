/*
 * Sums token lengths for each article without the skipped text between tokens, unlike NChars.
 * newArticle resets the sum, and getScore returns it unchanged.
 */
package com.teltara.ui.variables;

import com.teltara.ui.models.IDictionProject;
import com.teltara.ui.models.IDictionScorer;
import com.teltara.ui.models.INorm;
import com.teltara.ui.models.IToken;

import java.util.Map;

import org.xml.sax.Attributes;

	public class NWordChars extends AbstractDictionVariable {

		public static NWordChars initialize(Attributes attributes) {
			NWordChars c = new NWordChars();
			c.setIDLabel(attributes);
			return c;
		}

		public IDictionScorer getScorer(IDictionProject p) {
			return new DictionScorer(this) {

				private int nchars;

				public void handle(IToken token) {
					// Tokens "a" and "dog" give 4.
					this.nchars += token.getToken().length();
				}

				public void newArticle() {
					this.nchars = 0;
				}

				public float getScore(Map<String, Float> scores, INorm norm, int chunksize) {
					return this.nchars;
				}

			};
		}

	}
