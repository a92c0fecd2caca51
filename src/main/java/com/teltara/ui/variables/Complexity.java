package com.teltara.ui.variables;

import com.teltara.core.util.Toolkit;
import com.teltara.ui.models.IDictionProject;
import com.teltara.ui.models.IDictionScorer;
import com.teltara.ui.models.INorm;

import java.util.Collection;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * The complexity score equals NWordChars divided by NWordTokens.
 *
 */
public class Complexity extends AbstractDictionVariable {

	@Override
	public Collection<String> getDependencies(){
		// Scores for these IDs must be computed before this one.
		return Toolkit.createList("NWordTokens", "NWordChars");
	}

	public static Complexity initialize(Attributes attributes) {
		Complexity c = new Complexity();
		c.setIDLabel(attributes);
		return c;
	}

	@Override
	public IDictionScorer getScorer(IDictionProject p) {
		return new DictionScorer(this){
			@Override
			public float getScore(Map<String, Float> scores,INorm norm,int chunksize) {
				// Example: 50 word characters over 10 word tokens gives 5.0. A missing key throws
				// NullPointerException on unboxing. No word tokens gives 0.
				if (scores.get("NWordTokens") == 0)
					return 0f;
				return 0f
					+ scores.get("NWordChars")
					/ scores.get("NWordTokens");
			}
		};
	}

}
