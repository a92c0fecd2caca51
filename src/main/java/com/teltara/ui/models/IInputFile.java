package com.teltara.ui.models;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

/**
 * An input file represents text for analysis. Each input file is stored as a
 * separate xml file with xml tags separating the input text from the header.
 * <p>
 * Only the constructor registers an id with the project, so other implementations need not follow
 * that rule.
 */
public interface IInputFile {

	String getText();

	Collection<? extends Region> getIncludedRegions();

	/**
	 * With usestakeholder false every included region counts; otherwise only regions tagged with
	 * the given stakeholder, or untagged ones when it is null.
	 */
	String getIncludedText(boolean usestakeholder, IStakeHolder stakeholder);

	File getOriginalFile();

	String getTitle();

	String getField(int i);

	void setField(int field, String text) throws IOException;

	void setTitle(String text) throws IOException;

	/**
	 * When exclude is true the region is removed from the included set, otherwise it is added.
	 */
	void include(Region point, boolean exclude) throws IOException;

	/**
	 * Regions must not overlap once sorted; zero-length regions are dropped.
	 */
	void setText(String text, Collection<? extends Region> inc) throws IOException, IllegalArgumentException;

	int getSortPosition();

	void setSortPosition(int sortposition);

	int getID();

	String getName();

	IDictionProject getProject();

	File getFile();

	File getFolder();
}
