/*
 * Represents one XML output file of reports in a project folder. When the file exists, the
 * constructor parses it and hands each run element to a handler from Report.getHandler, then adds
 * the handler's result to an in-memory list. When it is missing, the file is created holding only
 * an empty report root. appendReport and removeReport change only that list, while deleteReport
 * also cuts the run element out of the file.
 */
package com.teltara.ui.models;

import com.teltara.core.util.Toolkit;
import com.teltara.ui.DictionManager;
import com.teltara.ui.util.ResultDefaultHandler;
import com.teltara.ui.util.XmlUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFolder;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** An outputfile represents an xml file containing multiple {@link Report}s. */
public class OutputFile implements IOutputFile {
	private final Logger logger = Logger.getLogger(getClass().getName());

	private File file;

	private DictionProject project;
	private IFolder parent;
	/**
	 * In-memory list filled from the file and by appendReport; of the methods here, only
	 * deleteReport also changes the file.
	 */
	private Collection<IReport> reports = new ArrayList<IReport>();

	public OutputFile(IFolder parent, File file) throws Exception {
		project = DictionManager.getDictionProject(parent.getProject());

		this.file = file;
		this.parent = parent;
		if (file.exists()) {
			initFromFile();
		} else {
			// Writes only the empty root, so reports stays empty.
			newReport();
		}
	}

	private void newReport() throws IOException {
		logger.debug("Create New Report in file: " + file.getAbsolutePath());
		// The schema location points to report.xsd under the URI of the DictionManager resources
		// folder.
		XmlUtil.writefile(file,
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
						"<?mso-application progid=\"Excel.Sheet\"?>\n" +
						"<report \n" +
						"   xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
						"  xsi:noNamespaceSchemaLocation=\"" + DictionManager.getInstance().getResources().toURI() + "/report.xsd\">" +
						"\n" +
						"</report>");
	}

	/**
	 * Forwards every SAX event from a run start tag through its end tag, the run tags included, to
	 * a new Report handler; events outside run elements are ignored.
	 */
	private void initFromFile() throws Exception {
		Toolkit.parse(file, new DefaultHandler() {
			private ResultDefaultHandler<Report> runHandler;
			@Override
			public void startElement(
					final String uri, final String localName, final String name,
					final Attributes attributes) throws SAXException {
				if (name.equals("run")) {
					runHandler = Report.getHandler(OutputFile.this);
				}
				if (runHandler != null) {
					runHandler.startElement(uri, localName, name, attributes);
				}
			}

			@Override
			public void characters(final char[] ch, final int start, final int length) throws SAXException {
				if (runHandler != null) {
					runHandler.characters(ch, start, length);
				}
			}

			@Override
			public void endElement(final String uri, final String localName, final String name) throws SAXException {
				if (runHandler != null) {
					runHandler.endElement(uri, localName, name);
				}
				// The handler receives the end tag before its result is taken, so each report is
				// complete when added.
				if (name.equals("run")) {
					reports.add(runHandler.getResult());
					runHandler = null;
				}
			}
		});

	}

	/**
	 * @throws IOException
	 *             if a report with the same name already exists
	 */
	public void appendReport(Report r) throws IOException{
		// Names compare case-insensitively, so an existing Run1 blocks a new run1.
		if (containsName(r.getName())) {
			throw new IOException("An analysis named "+ r.getName()+" already exists!");
		}
		this.reports.add(r);
	}

	public boolean containsName(String name) {
		for (IReport r : this.reports) {
			// Reports with a null name never match.
			if (r.getName() != null && r.getName().equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	public void removeReport(Report r) throws IOException {
		// Only the list changes; the file still holds the run element.
		this.reports.remove(r);
	}

	@Override
	public void deleteReport(IReport report) throws IOException {
		// Cuts the text from the matched run start through the end of the next </run>, rewrites
		// the file, and only then drops the report from the list, so the list is unchanged if the
		// file step throws.
		String s = Toolkit.read(file);
		// The name must appear in the file escaped as Report writes it, as the first attribute and
		// in double quotes.
		int i = s.indexOf("<run name=\""+XmlUtil.escape(report.getName())+"\"");
		// indexOf treats a fromIndex of -1 as 0, so when i is -1 this still searches, and the
		// check below rejects it.
		int j = s.indexOf("</run>",i);
		if (i == -1 || j == -1) {
			throw new IOException("Output File "+file+" corrupted?");
		}
		j+= "</run>".length();
		// Truncates the file; its content exists only in s until the writer is closed.
		OutputStream os = new FileOutputStream(file);
		try {
			Writer w = new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));
			w.write(s,0,i);
			w.write(s, j, s.length()-j);
			// Closing the writer flushes its buffer; the finally block still closes the stream if
			// a write throws.
			w.close();
		}
		finally {
			os.close();
		}
		reports.remove(report);
	}

	@Override
	public Collection<IReport> getReports() {
		return reports;
	}

	@Override
	public IDictionProject getProject() {
		return project;
	}

	@Override
	public File getFile() {
		return file;
	}

	@Override
	public IFolder getOutputFolder() {
		return parent;
	}

	@Override
	public String getName() {
		String fn = file.getName();
		// Cuts the extension's length from the end without checking the suffix, so results.xml
		// gives results.
		fn = fn.substring(0,fn.length() - getExtension().length());
		return fn;
	}

	protected final String getExtension() {
		return ".xml";
	}
}
