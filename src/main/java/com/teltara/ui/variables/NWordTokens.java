/*
 * Counts the tokens in each article: handle adds one per token, newArticle resets the count and
 * getScore returns it.
 */
package com.teltara.ui.variables;

import com.teltara.ui.models.IDictionProject;
import com.teltara.ui.models.IDictionScorer;
import com.teltara.ui.models.INorm;
import com.teltara.ui.models.IToken;

import java.util.Map;

import org.xml.sax.Attributes;

	public class NWordTokens extends AbstractDictionVariable {

		public static NWordTokens initialize(Attributes attributes) {
			NWordTokens c = new NWordTokens();
			c.setIDLabel(attributes);
			return c;
		}

		public IDictionScorer getScorer(IDictionProject p) {
			return new DictionScorer(this) {

				private int nwords;

				public void handle(IToken token) {
					// Repeats count too, so tokens "the", "the" give 2, where NWordTypes would
					// give 1.
					this.nwords++;
				}

				public void newArticle() {
					this.nwords = 0;
				}

				public float getScore(Map<String, Float> scores, INorm norm, int chunksize) {
					return this.nwords;
				}

			};
		}

	}
