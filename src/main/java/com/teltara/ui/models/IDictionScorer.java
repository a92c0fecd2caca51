package com.teltara.ui.models;

import java.util.Map;

/**
 * The (code-running) part of a dictionary variable that responds to incoming
 * tokens.
 */
public interface IDictionScorer
	
	extends IDictionHandler
{

	/**
	 * Converts the scores for a given output file into the final, normalized value.
	 *
	 * @param frequencies
	 *            the frequencies map
	 * @param norm
	 *            the normalizer object
	 * @param tokenCount
	 *            the token number of the output file
	 * @return the score
	 */
	public float getScore(Map<String, Float> frequencies, INorm norm, int tokenCount);

	
	/**
	 * Disposes the variable. The variable is expected to release any long-living
	 * (especially, large) resources.
	 */
	public void dispose();
	
	/**
	 * The variable this scorer belongs to; scorers are obtained through IDictionVariable.getScorer
	 * for a project.
	 */
	public IDictionVariable getVariable();
}
