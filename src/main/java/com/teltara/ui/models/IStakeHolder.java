/*
 * A stakeholder with a numeric id, an editable name and an editable color.
 */
package com.teltara.ui.models;

import org.eclipse.swt.graphics.Color;

public interface IStakeHolder  {

	int getID();

	String getName();

	void setName(String name);

	Color getColor();

	void setColor(Color color);

}
