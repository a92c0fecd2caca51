/*
 * Tallies insistence words for each article and reports them as XML count elements sorted by word,
 * each with its total and its share of all tokens handled. getHandler builds one object that
 * counts every token through handle and receives word totals through insist. It then registers
 * that object as Insistence.listener. newArticle clears both tallies, so the reported numbers
 * cover a single article.
 */
package com.teltara.ui.variables;

import com.teltara.core.util.Toolkit;
import com.teltara.ui.models.IDescriptiveHandler;
import com.teltara.ui.models.IDescriptiveVariable;
import com.teltara.ui.models.IToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

	public class InsistenceCount implements IDescriptiveVariable {

		/**
		 * Shared instance for callers that need this variable without creating their own.
		 */
		public static InsistenceCount instance = new InsistenceCount();

		/**
		 * Joins both interfaces so that one object can be returned as the handler and also
		 * registered as the listener.
		 */
		interface InsistenceCountHandler extends IDescriptiveHandler, Insistence.InsistenceListener {
		};

		public IDescriptiveHandler getHandler() {
			InsistenceCountHandler handler = new InsistenceCountHandler() {

				Map<String, Integer> counts = new HashMap<String, Integer>();
				int ntotal = 0;

				public String getData() {
					StringBuilder result = new StringBuilder();
					List<String> keys = new ArrayList<String>(counts.keySet());
					Collections.sort(keys);
					for (String c : keys) {
						int wc = counts.get(c);
						// rel is the word's total divided by all tokens handled: 6 insists over
						// 200 tokens gives 0.03.
						String rel = Toolkit.formatNumber((float) wc / ntotal, 3, true);
						result.append("<count key=\"" + c + "\" val=\"" + wc + "\" rel=\"" + rel + "\" />\n");
					}
					return result.toString();
				}

				public IDescriptiveVariable getVariable() {
					return InsistenceCount.this;
				}

				public void handle(IToken token) {
					ntotal++;
				}

				public void newArticle() {
					ntotal = 0;
					counts.clear();
				}

				public void insist(String word, int count) {
					Integer i = counts.get(word);
					// Adds to any existing total, starting from zero for a new word, so
					// insist("very", 2) called twice stores 4.
					counts.put(word, (i == null ? 0 : i) + count);

				}

			};
			// Replaces any earlier listener, so a later getHandler call sends insist calls to its
			// own handler instead of this one.
			Insistence.listener = handler;
			return handler;
		}

		public String getID() {
			return "InsistenceCount";
		}

		public String getLabel() {
			return "Insistence Words";
		}

	};
