package com.teltara.ui.views.output.models;

/**
 * One field value of a segment.
 */
public class Field {

  private String id;
  private String value;

  public void setId(String id) {
    this.id = id;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

}
