/*
 * Counts the characters in each article, adding both each token and the skipped text before it.
 * newArticle resets the total and getScore returns it.
 */
package com.teltara.ui.variables;

import com.teltara.ui.models.IDictionProject;
import com.teltara.ui.models.IDictionScorer;
import com.teltara.ui.models.INorm;
import com.teltara.ui.models.IToken;

import java.util.Map;

import org.xml.sax.Attributes;

	public class NChars extends AbstractDictionVariable {

		public static NChars initialize(Attributes attributes) {
			NChars c = new NChars();
			c.setIDLabel(attributes);
			return c;
		}

		public IDictionScorer getScorer(IDictionProject p) {
			return new DictionScorer(this) {

				private int nchars;

				public void handle(IToken token) {
					this.nchars += token.getToken().length();
					// Skipped text may be null, in which case only the token is counted; token
					// "cat" after skipped ", " adds 5.
					if (token.getSkipped() != null)
						this.nchars += token.getSkipped().length();
				}

				public void newArticle() {
					this.nchars = 0;
				}

				public float getScore(Map<String, Float> scores, INorm norm, int chunksize) {
					// Ignores scores, norm and chunksize and returns the raw count.
					return this.nchars;
				}

			};
		}

	}
