package com.teltara.ui.views.output.models;

import com.teltara.ui.models.StakeHolder;

import org.eclipse.swt.graphics.Color;

/**
 * A stakeholder as read from an analysis output file.
 */
public class Author extends StakeHolder {

  public Author(int id, String name, Color color) {
    super(id, name, color);
  }

}
