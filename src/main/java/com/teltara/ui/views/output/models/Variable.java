/*
 * Plain holder with no checks or conversions; each field stays null until a constructor or setter
 * fills it.
 */
package com.teltara.ui.views.output.models;

/**
 * One variable of a segment: name (the variable ID), label, category and the value as text, plus
 * the range shown by the segment view.
 */
public class Variable {

  private String name;
  private String label;
  /**
   * category has no setter; only the three-argument constructor sets it.
   */
  private String category;
  private String value;
  /**
   * minRange and maxRange are text like value, and nothing here compares value against them.
   */
  private String minRange;
  private String maxRange;
  /**
   * Also plain text; nothing here derives it from value and the range.
   */
  private String outOfRange;

  /**
   * Leaves every field null, for filling through the setters.
   */
  public Variable() {
  }

  public Variable(String name) {
    this.name = name;
  }

  public Variable(String name, String label, String category) {
    this.name = name;
    this.label = label;
    this.category = category;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public String getCategory() {
    return category;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public String getMinRange() {
    return minRange;
  }

  public void setMinRange(String minRange) {
    this.minRange = minRange;
  }

  public String getMaxRange() {
    return maxRange;
  }

  public void setMaxRange(String maxRange) {
    this.maxRange = maxRange;
  }

  public String getOutOfRange() {
    return outOfRange;
  }

  public void setOutOfRange(String outOfRange) {
    this.outOfRange = outOfRange;
  }

}
