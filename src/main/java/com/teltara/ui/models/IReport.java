/*
 * Contract for one stored analysis report: its file, date, name and input files. Each input file
 * breaks down into segments, and each segment into stakeholders, each with an id.
 */
package com.teltara.ui.models;

import java.io.File;
import java.util.Collection;
import java.util.Date;

public interface IReport {
	File getFile();

	IDictionProject getProject();

	IOutputFile getOutputFile();

	Collection<IInputFile> getFiles();


	/**
	 * @param file Must be in {@link #getFiles() }
	 */
	Collection<String> getSegments(IInputFile file);

	Collection<IStakeHolder> getStakeholders(IInputFile file, String segment);

	String getID(IInputFile file, String segment, IStakeHolder stakeHolder);

	Date getDate();


	String getName();
}
