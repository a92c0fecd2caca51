/*
 * Enumerates the output display options, each paired with the human-readable text that getLabel
 * returns, such as SEGMENT with "Segmented".
 */
package com.teltara.ui.views.output.models;

public enum OptionType {

  TRUNCATE("Abbreviated"), AVERAGE("Averaged"), SEGMENT(
      "Segmented"), TRUEAVERAGE("Unsegmented Average"), RAW(
          "Raw Scores"), EXTRAPOLATE("Extrapolate");

  private String label;

  OptionType(String label) {
    this.label = label;
  }

  public String getLabel() {
    return this.label;
  }

}
