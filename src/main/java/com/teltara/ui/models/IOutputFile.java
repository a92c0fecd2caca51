/*
 * Contract for an output file of reports: its reports, folder, project and backing file, and
 * deletion of one report.
 */
package com.teltara.ui.models;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

import org.eclipse.core.resources.IFolder;

public interface IOutputFile {
	Collection<IReport> getReports();

	IFolder getOutputFolder();
	IDictionProject getProject();
	File getFile();
	String getName();

	void deleteReport(IReport report) throws IOException;
}
