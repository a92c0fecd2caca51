/*
 * Dictionary variable whose score is the summed weight of matched words, built either from a
 * supplied map or from entry elements in a variables XML file. The parser handler creates the
 * variable from the variable element's attributes, then collects each entry element's text and
 * weight and adds them as a word when the entry closes. getScorer passes the word map and the case
 * flag to a DictionaryScorer.
 */
package com.teltara.ui.variables;

import com.teltara.core.util.Toolkit;
import com.teltara.ui.models.IDictionProject;
import com.teltara.ui.models.IDictionScorer;
import com.teltara.ui.models.IDictionVariable;
import com.teltara.ui.models.IDictionary;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DictionaryVariable extends AbstractDictionVariable implements IDictionary{
	private Map<String, Float> words;
	private boolean casesensitive = false;

	public DictionaryVariable() {
		this(null);
	}

	public DictionaryVariable(Map<String, Float> words) {
		this.words = (words == null) ? new HashMap<String, Float>():words;
	}

	/**
	 * Words are lower-cased on insert unless the variable is case-sensitive, so casesensitive must
	 * be set before entries are added; the parser sets it in initialize, before any entry arrives.
	 */
	public void addWord(String word, float weight) {
		if (!casesensitive)
			word = word.toLowerCase();
		this.words.put(word, weight);
	}

	public boolean isCasesensitive() {
		return casesensitive;
	}

	public void setCasesensitive(boolean casesensitive) {
		this.casesensitive = casesensitive;
	}
	
	@Override
	public String toString(){
		return new StringBuilder("[@DictionaryVariable ").append(this.ID).append(" : ").append(casesensitive).append(" / ")
			.append(Toolkit.head(words.keySet())).append(", ")
			.append(Toolkit.nthElement(words.keySet(),2)).append(", ")
			.append(Toolkit.nthElement(words.keySet(), 3)).append("]")
			.toString();
	}

	@Override
	public IDictionScorer getScorer(IDictionProject p) {
		return new DictionaryScorer(this, words, casesensitive);
	}

	public static Handler<IDictionVariable> getHandler(){
		return new Handler<IDictionVariable>() {
			
			private StringBuilder entry;
			private float weight;
			private DictionaryVariable result;
			
			@Override
			IDictionVariable initialize(Attributes attributes) {
				this.result = new DictionaryVariable();
				this.result.setIDLabel(attributes);
				String cases = attributes
						.getValue("casesensitive");
				if (cases != null)
					this.result
							.setCasesensitive(cases
							.equalsIgnoreCase("yes"));
				return result;
			}

			@Override
			public void startElement(String uri, String localName,
					String qName, Attributes attributes) throws SAXException {
				if (qName.equals("entry")) {
					entry = new StringBuilder();
					String w = attributes.getValue("weight");
					// A missing weight attribute means 1; a non-numeric value throws
					// NumberFormatException.
					weight = w == null ? 1 : new Float(w);
				}
			}

			@Override
			public void endElement(String uri, String localName, String qName)
					throws SAXException {
				// Surrounding whitespace is trimmed, so "<entry> good </entry>" adds "good"; a
				// later duplicate entry replaces the earlier weight.
				if (qName.equals("entry"))
					result.addWord(entry.toString().trim(),
							weight);
				// entry is reset after every end tag, so only text inside an entry element is
				// collected.
				entry = null;
			}

			@Override
			public void characters(char[] ch, int start, int length)
					throws SAXException {
				if (entry != null)
					entry.append(ch, start, length);
				
			}
		};
	}

	@Override
	public Collection<String> getEntries() {
		return words.keySet();
	}

	@Override
	public File getFile() {
		return null;
	}
}
