/*
 * Contract for a named, categorized norm that looks up an entry per target string.
 */
package com.teltara.ui.models;

public interface INorm {

	INormEntry getEntry(String target);

	String getId();

	String getLabel();

	String getName();

	String getCategory();

}
