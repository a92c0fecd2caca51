package com.teltara.ui.models;

/**
 * Option for files shorter than 500 words; each constant pairs a label with a description.
 */
public enum ShortOption {
	EXTRAPOLATE("Extrapolate", "Extrapolate scores to a 500-word basis"),
	RAW("Raw Scores", "Do not extrapolate the scores");

	private String label,desc;
	private ShortOption(String label, String desc) {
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
