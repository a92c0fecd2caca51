/*
 * Choices for handling long texts in 500-word units: keep only the first unit, average over units,
 * segment, normalize a whole-text score to a 500-word rate, or report raw scores. Each choice has
 * a label and a description.
 */
package com.teltara.ui.models;

public enum LongOption {
	TRUNCATE("Abbreviated","Analyze first 500 words only"),
	AVERAGE("Averaged"  ,"Analyze in 500 word units and average results"),
	SEGMENT("Segmented", "Divide passage into 500 word units"),
	TRUEAVERAGE("Unsegmented Average", "Compute scores for whole text and normalize to per 500-word score"),
	RAW("Raw Scores", "Do not normalize the scores");

	private String label,desc;
	private LongOption(String label, String desc) {
		this.label = label;
		this.desc = desc;
	}

	public String getLabel() {
		return label;
	}

	public String getDesc() {
		return desc;
	}
}
