package com.teltara.ui.views.output.models;

/**
 * One count of a descriptive: the key, its count and its formatted relative frequency.
 */
public class Count {

  private String key;
  private String value;
  private String rel;

  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public String getRel() {
    return rel;
  }

  public void setRel(String rel) {
    this.rel = rel;
  }

}
