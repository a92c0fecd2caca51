package com.teltara.ui.util;

import com.teltara.core.util.Toolkit;
import com.teltara.ui.models.UserDictionary;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the entries of a dictionary file that hold characters dictionary words may not contain.
 */
public class DictionaryScanner {
	private File file;
	private List<String> invalidWords = new ArrayList<String>();

	public DictionaryScanner(File file) {
		this.file = file;
	}

	/**
	 * A file that cannot be read gives no invalid words.
	 */
	public void scan() {
		UserDictionary dictionary = new DictionariesXmlUtil(file).parseFile();
		if (dictionary != null) {
			for (String word : dictionary.getEntries()) {
				if (Toolkit.containsAny(word, "\"&/\\:;*?<>|!@#$%^")) {
					invalidWords.add(word);
				}
			}
		}
	}

	public List<String> getInvalidWords() {
		return invalidWords;
	}
}
