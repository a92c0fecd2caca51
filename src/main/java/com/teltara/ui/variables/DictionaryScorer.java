package com.teltara.ui.variables;

import com.teltara.ui.models.IDictionVariable;
import com.teltara.ui.models.INorm;
import com.teltara.ui.models.IToken;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Scores variables based on dictionary entries. The score for the variable
 * equals the sum of the weights of the matched entries.
 *
 */
public class DictionaryScorer extends DictionScorer{

	/**
	 * Whether tokens are matched with their original case.
	 */
	private boolean casesensitive;
	
	private Map<String,Float> dict;
	
	private float score;

	/**
	 * @param var the variable being scored
	 * @param dict a map of entry weights
	 * @param casesensitive whether matching respects case; if not, the
	 * entries are lower-cased
	 */
	public DictionaryScorer(IDictionVariable var,Map<String,Float> dict, boolean casesensitive) {
		super(var);
		this.casesensitive = casesensitive;
		// Keys are lowercased into a new map. If two keys differ only in case, the one iterated
		// last keeps its weight.
		if(!casesensitive){
			this.dict = new HashMap<String,Float>();
			for(Map.Entry<String,Float> e:dict.entrySet())
				this.dict.put(e.getKey().toLowerCase(),e.getValue());
		}else
			this.dict = dict;
	}

	@Override
	public float getScore(Map<String,Float> scores,INorm n, int chunksize) {
		return score;
	}

	@Override
	public void handle(IToken token) {
		// Each match adds its weight. Example: a word occurring 3 times with weight 0.5 adds 1.5.
		String word = casesensitive?token.getTokenCase():token.getToken();
		if(dict.containsKey(word))
			score+=dict.get(word);
	}

	@Override
	public void newArticle() {
		// The score covers one article; it is reset here.
		score = 0f;
	}

	public static Map<String,Float> simpledict(Collection<String> keys){
		Map<String,Float> result = new HashMap<String,Float>();
		for(String s:keys)
			result.put(s, 1.0f);
		return result;
	}

}
