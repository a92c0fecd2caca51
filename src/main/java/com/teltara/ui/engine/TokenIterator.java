/*
 * Turns the words from a WordIterator over a file's included text into Token objects, one per
 * word. When the source is a WordIterator, each token also stores what getSkipped reports right
 * after its word is read. remove is passed on to the source.
 */
package com.teltara.ui.engine;

import com.teltara.core.nlp.WordIterator;
import com.teltara.ui.models.IInputFile;
import com.teltara.ui.models.IStakeHolder;
import com.teltara.ui.models.IToken;

import java.util.Iterator;

class TokenIterator implements Iterator<IToken>{
	private Iterator<String> it;

	TokenIterator(IInputFile f, boolean selectStakeholder, IStakeHolder stakeholder) {
		this(new WordIterator(f.getIncludedText(selectStakeholder, stakeholder)));
	}
	TokenIterator(Iterator<String> it) {
		this.it = it;
	}
	public boolean hasNext() {
		return it.hasNext();
	}
	public IToken next() {
		Token result = new Token(it.next());
		if(it instanceof WordIterator) {
			WordIterator w = (WordIterator) it;
			result.setSkipped(w.getSkipped());
		}
		return result;
	}
	public void remove() {
		it.remove();
	}
}
