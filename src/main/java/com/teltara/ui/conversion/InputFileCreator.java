/*
 * Writes an XML input file while moving through three states. The constructor opens the header and
 * writes the original path and the ID. Header methods add a title and positional fields, content
 * lines follow, and closefile ends the document. The status only moves forward, from INHEADER to
 * INCONTENT to CLOSED. Header writes are refused once content has begun, and the first content
 * line closes the header by itself. The static convert feeds a string line by line: leading '#…#'
 * and '*…*' lines become header entries, and every line after that becomes content.
 */
package com.teltara.ui.conversion;

import com.teltara.core.util.Toolkit;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class InputFileCreator {

	private File location;
	private BufferedWriter writer;
	private Status status;
	/**
	 * Once a field or a title has been written, tryHeader treats lines that merely start with '#'
	 * or '*' as content.
	 */
	private boolean fieldswritten;
	private boolean titlewritten;

	public enum Status {
		INHEADER, INCONTENT, CLOSED
	}

	/**
	 * The ID is written right after the original path, while the status is still INHEADER.
	 */
	public InputFileCreator(File location, File original, int ID) throws IOException {
		this.location = location;
		initFile(original);
		writeID(ID);
	}

	private void initFile(File original) throws IOException {

		// The writer uses UTF-8 so that the bytes match the encoding named in the XML prolog.
		writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(location), "UTF-8"));
		try {
		writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		writer.write("<inputfile>\n");
		writer.write("  <header>\n");
		} catch (IOException e) {}
		// A null original still produces an empty originalfile element, so the header layout stays
		// the same.
		if (original == null) {
			try {
			writer.write("  <originalfile></originalfile>\n");
			} catch (IOException e) {}
		} else {
			writer.write("  <originalfile>" + Toolkit.xmlClean(original.toString()) + "</originalfile>\n");
		}
		status = Status.INHEADER;
	}

	public void writetitle(String title) throws IOException {
		titlewritten = true;
		if (status != Status.INHEADER) throw new IllegalStateException(
		"Cannot add header entries after starting content part");
		writer.write("    <title>" + Toolkit.xmlClean(title) + "</title>\n");
		
	}
	
	public void writeID(int ID) throws IOException {
		if (status != Status.INHEADER) throw new IllegalStateException(
		"Cannot add header entries after starting content part");
		writer.write("    <id>" + ID + "</id>\n");
	}

	public void writepositional(String value) throws IOException {

		if (status != Status.INHEADER) throw new IllegalStateException(
				"Cannot add header entries after starting content part");
		writer.write("    <posfield>" + Toolkit.xmlClean(value) + "</posfield>\n");
		fieldswritten = true;
	}

	/**
	 * Does nothing while already in INCONTENT; only CLOSED is rejected.
	 */
	public void startContent() throws IOException {
		if (status == Status.INHEADER) {
			writer.write("  </header>\n");
			writer.write("  <content>\n   <include>\n");
			status = Status.INCONTENT;
		} else if (status == Status.CLOSED) throw new IllegalStateException("Cannot change state after closing");
	}

	/*
	 * Tries to interpret the line as a header line, before composition of the
	 * content. A line like '#positional fields#' or '*title*' is
	 * recognized. A line starting with '*' but not ending with it is only
	 * taken as title while no title has been written yet.
	 */

	public boolean tryHeader(String line) throws IOException {

		// Once content has started every line counts as content, which lets addText pass all later
		// lines straight through.
		if (status != Status.INHEADER) return false;
		// Blank lines in the header are consumed and written nowhere.
		if (line.trim().equals("")) return true;

		String trimmed = line.trim();
		if (trimmed.length() == 0) return true;

		char start = trimmed.charAt(0);
		char end = trimmed.charAt(trimmed.length() - 1);
		// '#name date#' becomes two posfield entries; an unterminated '#name date' is taken only
		// while no field has been written yet.
		if (start == '#' && end == '#') {
			setFieldsFromLine(trimmed);
			return true;
		}
		if (start == '#' && !fieldswritten) {
			setFieldsFromLine(trimmed);
			return true;
		}
		// '*Report*' becomes the title Report; an unterminated '*Report' counts only while no
		// title exists, otherwise it falls through to content.
		if (start == '*' && end == '*') {
			setTitleFromLine(trimmed);
			return true;
		}
		if (start == '*' && !titlewritten) {
			setTitleFromLine(trimmed);
			return true;
		}
		return false;
	}

	public void addContent(String content) throws IOException {

		// The first content line ends the header implicitly.
		if (status == Status.INHEADER) startContent();
		else if (status == Status.CLOSED) throw new IllegalStateException("Cannot add content after closing");
		writer.write(Toolkit.xmlClean(content));
		writer.write('\n');
	}

	public void addContent(BufferedReader content) throws IOException {

		if (status == Status.INHEADER) startContent();
		else if (status == Status.CLOSED) throw new IllegalStateException("Cannot add content after closing");
		String line;
		while ((line = content.readLine()) != null) {
			addContent(line);
		}
	}

	public void closefile() throws IOException {
		// A file that has only header lines cannot be closed, so convert throws
		// IllegalStateException for empty text or text made only of blank and header lines; a
		// second close does nothing.
		if (status == Status.INHEADER) throw new IllegalStateException("Cannot close file before writing content");
		if (status == Status.INCONTENT) {
			writer.write("   </include>\n  </content>\n");
			writer.write("</inputfile>\n");
			writer.close();
			status = Status.CLOSED;
		}
	}

	public void setFieldsFromLine(String line) throws IOException {

		if (! line.startsWith("#")) throw new IOException(
				"Cannot parse fields from line "+line);
		// Trace: '# a  b #' becomes 'a  b #', then 'a  b', which splits on whitespace runs into a
		// and b; '##' yields one empty field.
		line = line.substring(1).trim();
		if (line.endsWith("#")) line = line.substring(0, line.length()-1).trim();
		for (String field: line.split("\\s+")) {
			writepositional(field);
		}
	}

	public void setTitleFromLine(String line) throws IOException {
		if (! line.startsWith("*")) throw new IOException(
				"Cannot parse title from line "+line);
		line = line.substring(1).trim();
		if (line.endsWith("*")) line = line.substring(0, line.length()-1).trim();
		writetitle(line);
	}
	
	/*
	 * utility to add text from a string
	 */
	
	public static void addText(String text, InputFileCreator ifc) throws IOException {

		boolean pastheader = false;
		// Each line is offered to tryHeader first, which returns false once content has begun, so
		// every later line goes to addContent.
		for (String s : text.split("\n")) {
			if (pastheader || ! ifc.tryHeader(s)) ifc.addContent(s);
		}
	}
	
	/*
	 * Quick write of a text to a dfxml file.
	 */
	
	public static void convert(File location, File original, int ID, String text) throws IOException {
		
		// The constructor has already written the header start and the ID; closefile must run last
		// to close the XML.
		InputFileCreator ifc = new InputFileCreator(location, original, ID);
		addText(text, ifc);
		ifc.closefile();
	}
	
}
