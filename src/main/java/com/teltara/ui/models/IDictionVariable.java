/*
 * Variable with an ID, dependencies, category, name and averaging mode that creates a scorer bound
 * to a given project.
 */
package com.teltara.ui.models;

import java.util.Collection;

public interface IDictionVariable {

	public String getID();

	public Collection<String> getDependencies();

	public String getCategory();

	public String getName();

	public AverageMode getAverageMode();

	public boolean getExtrapolate();

	public IDictionScorer getScorer(IDictionProject project);

	public enum AverageMode {
		AVG, ADD, END
	}
}
