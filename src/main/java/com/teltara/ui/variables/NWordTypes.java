/*
 * Counts distinct token strings per article by collecting them in a set that newArticle replaces.
 */
package com.teltara.ui.variables;

import com.teltara.ui.models.IDictionProject;
import com.teltara.ui.models.IDictionScorer;
import com.teltara.ui.models.INorm;
import com.teltara.ui.models.IToken;

import java.util.HashSet;
import java.util.Map;

import org.xml.sax.Attributes;

	public class NWordTypes extends AbstractDictionVariable {

		public static NWordTypes initialize(Attributes attributes) {
			NWordTypes c = new NWordTypes();
			c.setIDLabel(attributes);
			return c;
		}

		public IDictionScorer getScorer(IDictionProject p) {
			return new DictionScorer(this) {

				// Created only by newArticle, so newArticle must run before handle or getScore.
				private HashSet<String> words;

				public void handle(IToken token) {
					// The set keeps each string once, and the match is case-sensitive: "the",
					// "the", "cat" give 2, while "The" and "the" count as 2.
					words.add(token.getToken());
				}

				public void newArticle() {
					words = new HashSet<String>();
				}

				public float getScore(Map<String, Float> scores, INorm norm, int chunksize) {
					return this.words.size();
				}

			};
		}

	}
