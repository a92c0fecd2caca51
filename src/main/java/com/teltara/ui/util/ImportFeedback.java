package com.teltara.ui.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * ImportFeedback.
 * 
 */
public class ImportFeedback {

	/** The number of successful files completely transferred. */
	public int nok;

	/** The list of problems encountered. */
	public List<String> problems;

	/** The list of error files. */
	public List<File> errorFiles;

	/**
	 * Instantiates a new import feedback.
	 */
	public ImportFeedback() {
		// Starts with no successful transfers and empty, modifiable lists. Callers fill the public
		// fields directly.
		this.nok = 0;
		this.problems = new ArrayList<String>();
		this.errorFiles = new ArrayList<File>();
	}

}
