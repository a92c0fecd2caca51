/*
 * Computes embellishment from four scores that must already be in the map, as listed by
 * getDependencies; the scorer ignores tokens.
 */
package com.teltara.ui.variables;

import com.teltara.core.util.Toolkit;
import com.teltara.ui.models.IDictionProject;
import com.teltara.ui.models.IDictionScorer;
import com.teltara.ui.models.INorm;
import com.teltara.ui.models.IToken;

import java.util.Collection;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * The embellishment score equals (1 + Praise + Blame) divided by
 * (1 + Present + Past).
 *
 */
public class Embellishment extends AbstractDictionVariable {

	@Override
	public Collection<String> getDependencies(){
		return Toolkit.createList("Praise", "Blame","Present", "Past");
	}

	public static Embellishment initialize(Attributes attributes) {
		Embellishment c = new Embellishment();
		c.setIDLabel(attributes);
		return c;
	}

	@Override
	public IDictionScorer getScorer(IDictionProject p) {
		return new DictionScorer(this){
			@Override
			public void handle(IToken token) {
			}

			@Override
			public float getScore(Map<String, Float> scores,INorm norm,int chunksize) {
				// The added 1 in both parts keeps the divisor positive for non-negative scores;
				// for example, Praise 2, Blame 1, Present 4 and Past 1 give 4/6 ≈ 0.667. A missing
				// key throws NullPointerException when unboxed.
				return (1f + scores.get("Praise") + scores.get("Blame"))
						/ (1f + scores.get("Present") + scores.get("Past"));
			}
		};
	}

}
