package com.teltara.ui.variables;

import com.teltara.ui.models.IDictionScorer;
import com.teltara.ui.models.IDictionVariable;
import com.teltara.ui.models.INorm;
import com.teltara.ui.models.IToken;

import java.util.Map;

/**
 * Provides a do nothing implementation of dictionary scorer.
 *
 */
public class DictionScorer implements IDictionScorer{

	/**
	 * The variable this scorer belongs to.
	 */
	protected IDictionVariable var;

	/**
	 * @param var the variable to be managed in this class
	 */
	public DictionScorer(IDictionVariable var) {
		// Every method is a no-op, and getScore returns 0. Subclasses override only what they
		// need.
		this.var = var;
	}

	@Override
	public float getScore(Map<String,Float> scores,INorm n, int chunksize) {
		return 0;
	}

	@Override
	public IDictionVariable getVariable() {
		return var;
	}

	@Override
	public void handle(IToken token) {
		
	}

	@Override
	public void newArticle() {
		
	}
	
	@Override
	public void dispose(){
		
	}

	public void newChunk(int chunksize) {
		
	}

}
