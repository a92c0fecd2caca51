/*
 * Defines a derived variable as a weighted sum of other variables' standard scores, built from XML
 * component elements. The handler's initialize creates the variable, and each component element
 * then adds one name and weight. getDependencies exposes those names so that their scores exist
 * before this variable is scored. The scorer combines those scores through the norm and centres
 * the result on 50.
 */
package com.teltara.ui.variables;

import com.teltara.ui.models.IDictionProject;
import com.teltara.ui.models.IDictionScorer;
import com.teltara.ui.models.IDictionVariable;
import com.teltara.ui.models.INorm;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

	public class LinearCalculatedVariable extends AbstractDictionVariable {

		/**
		 * Maps each dependency ID to its integer weight; adding the same ID again replaces its
		 * weight.
		 */
		Map<String, Integer> variables = new HashMap<String, Integer>();

		public Collection<String> getDependencies() {
			return variables.keySet();
		}

		public void addEntry(String ID, int weight) {
			variables.put(ID, weight);
		}

		public IDictionScorer getScorer(IDictionProject p) {
			return new DictionScorer(this) {

				public float getScore(Map<String, Float> scores, INorm norm, int chunksize) {
					float score = 0;
					for (Map.Entry<String, Integer> entry : variables.entrySet()) {
						int w = entry.getValue();
						String key = entry.getKey();
						// A dependency missing from scores is skipped and contributes nothing.
						if (scores.containsKey(key)) {
							float s = scores.get(key);
							// Weights 2 and -1 with standard scores 1.5 and 0.5 give 50 + 3 - 0.5
							// = 52.5.
							score += w * norm.getEntry(key).getStandardScore(s);
						}
					}
					return 50 + score;
				}

			};
		}

		public String toString() {
			String s = "[@LinearVariable " + ID + " : ";
			for (Map.Entry<String, Integer> entry : variables.entrySet()) {
				int w = entry.getValue();
				String key = entry.getKey();
				s += " " + w + "*" + key;
			}
			return s + "]";
		}

		public static Handler<IDictionVariable> getHandler() {
			return new Handler<IDictionVariable>() {

				private LinearCalculatedVariable result;

				IDictionVariable initialize(Attributes attributes) {
					result = new LinearCalculatedVariable();
					result.setIDLabel(attributes);
					return result;
				}

				public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
					if (qName.equals("component")) {
						String weight = attributes.getValue("weight");
						// A missing weight attribute means 1; non-numeric text makes
						// Integer.parseInt throw NumberFormatException.
						int w = weight == null ? 1 : Integer.parseInt(weight);
						String id = attributes.getValue("name");
						// Relies on initialize having already set result before any component
						// element arrives.
						result.addEntry(id, w);
					}
				}
			};
		}

	}
