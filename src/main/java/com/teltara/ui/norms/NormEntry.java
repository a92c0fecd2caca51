package com.teltara.ui.norms;

import com.teltara.ui.models.INormEntry;

public class NormEntry implements INormEntry {
	
	String target;
	
	float avg;
	float stdev;
	
	/**
	 * 
	 * @param target the variable this entry pertains to
	 * @param avg The average score for this variable
	 * @param stdev The standard deviation below and above which scores will be mildly out of range
	 */
	public NormEntry(String target, float avg, float stdev) {
		this.target = target;
		this.avg =  avg;
		this.stdev = stdev;
	}

	public float getLow() {
		// The low and high bounds are avg ∓ stdev. For example, avg 50 and stdev 10 give 40..60.
		return this.avg - this.stdev;
	}

	public float getHi() {
		return this.avg + this.stdev;
	}
	
	/**
	 * Returns the "standard score" (or Z)
	 */
	public float getStandardScore(float score) {
		// For example, score 65 with avg 50 and stdev 10 gives 1.5. With stdev 0 this float
		// division yields ±Infinity, or NaN when the score equals avg.
		return (score-this.avg) / this.stdev;
	}
	
	/**
	 * True when the score lies more than one standard deviation from the average.
	 */
	public boolean outOfRange(float score) {
		// This test is strict, so a score exactly one deviation away is in range. A NaN score
		// compares false and counts as in range.
		if (Math.abs(getStandardScore(score)) > 1)
			return true;
		return false;
	}
	
	public String getTarget() {
		return this.target;
	}

}
