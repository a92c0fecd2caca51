/*
 * Computes the type-token ratio for each article as the NWordTypes score divided by the
 * NWordTokens score. Both are listed as dependencies, so they are scored before this variable.
 */
package com.teltara.ui.variables;

import com.teltara.core.util.Toolkit;
import com.teltara.ui.models.IDictionProject;
import com.teltara.ui.models.IDictionScorer;
import com.teltara.ui.models.INorm;

import java.util.Collection;
import java.util.Map;

import org.xml.sax.Attributes;

	public class Variety extends AbstractDictionVariable {

		public Collection<String> getDependencies() {
			return Toolkit.createList("NWordTokens", "NWordTypes");
		}

		public static Variety initialize(Attributes attributes) {
			Variety c = new Variety();
			c.setIDLabel(attributes);
			return c;
		}

		public IDictionScorer getScorer(IDictionProject p) {
			return new DictionScorer(this) {

				public float getScore(Map<String, Float> scores, INorm norm, int chunksize) {
					float variety = 0;
					// Both keys must be in scores; a missing one unboxes null and throws
					// NullPointerException.
					variety += scores.get("NWordTypes");
					// 40 types over 100 tokens gives 0.4; with zero tokens the type count is
					// returned undivided.
					if (scores.get("NWordTokens") != 0)
						variety /= scores.get("NWordTokens");
					return variety;
				}

			};
		}

	}
