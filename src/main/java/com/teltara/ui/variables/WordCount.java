/*
 * Counts each token string per article and reports only the frequent ones as XML count elements in
 * sorted order, each with its count and its share of all tokens. newArticle creates the map and
 * must run before handle or getData.
 */
package com.teltara.ui.variables;

import com.teltara.core.util.Toolkit;
import com.teltara.ui.models.IDescriptiveHandler;
import com.teltara.ui.models.IDescriptiveVariable;
import com.teltara.ui.models.IToken;
import com.teltara.ui.util.XmlUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

	class WordCount implements IDescriptiveVariable {

		public IDescriptiveHandler getHandler() {
			return new IDescriptiveHandler() {

				private Map<String, Integer> counts;
				int ntotal;

				public String getData() {
					StringBuilder result = new StringBuilder();
					List<String> keys = new ArrayList<String>(counts.keySet());
					Collections.sort(keys);
					// Integer division makes the threshold 3 below 1000 tokens, then 3 per full
					// 500: 1200 tokens gives 3 * 2 = 6.
					int thres = Math.max(3, 3 * (ntotal / 500)); 
					for (String c : keys) {
						int wc = counts.get(c);
						if (wc < thres) continue;  // don't show if less than 3 per 500 tokens
						// 12 occurrences out of 1200 tokens gives a share of 0.01.
						String rel = Toolkit.formatNumber((float)wc/ntotal,3,true);
						// The token is escaped so characters such as quotes or ampersands keep the
						// attribute well formed.
						result.append("<count key=\"" + XmlUtil.escape(c) + "\" val=\"" + wc + "\" rel=\""+rel+"\" />\n");
						}
					return result.toString();
				}

				public IDescriptiveVariable getVariable() {
					return WordCount.this;
				}

				public void handle(IToken token) {
					String s = token.getToken();
					Integer count = counts.get(s);
					// The first occurrence stores 1.
					counts.put(s, count == null ? 1 : count + 1);
					ntotal++;
				}

				public void newArticle() {
					counts = new HashMap<String, Integer>();
					ntotal = 0;
				}

			};
		}

		public String getID() {
			return "WordCount";
		}

		public String getLabel() {
			return "Word Counts";
		}

	};
