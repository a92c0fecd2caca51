/*
 * Computes mean word length per article as the NWordChars score divided by the NWordTokens score.
 * Both are listed as dependencies and are read from the scores map rather than counted here.
 */
package com.teltara.ui.variables;

import com.teltara.core.util.Toolkit;
import com.teltara.ui.models.IDictionProject;
import com.teltara.ui.models.IDictionScorer;
import com.teltara.ui.models.INorm;

import java.util.Collection;
import java.util.Map;

import org.xml.sax.Attributes;

	public class MeanWordLength extends AbstractDictionVariable {

		public static MeanWordLength initialize(Attributes attributes) {
			MeanWordLength c = new MeanWordLength();
			c.setIDLabel(attributes);
			return c;
		}

		public Collection<String> getDependencies() {
			return Toolkit.createList("NWordChars", "NWordTokens");
		}

		/**
		 * An absent entry reads as 0 instead of unboxing null.
		 */
		static private float getFloat(Map<String, Float> scores, String entry) {
			Float s = scores.get(entry);
			if (s == null)
				return 0;
			return s;
		}

		public IDictionScorer getScorer(IDictionProject p) {
			return new DictionScorer(this) {

				public float getScore(Map<String, Float> scores, INorm n, int chunksize) {
					float c = getFloat(scores, "NWordChars");
					float t = getFloat(scores, "NWordTokens");
					// No tokens gives 0 instead of dividing; otherwise 25 characters over 5 tokens
					// gives 5.
					if (t == 0)
						return 0;
					return c / t;
				}

			};
		}

	}
