/*
 * Appends a new run to an existing report XML file through a temp file. The constructor copies the
 * file up to its closing report tag and opens the run element. newSegment, addVariable and
 * addDescriptive then stream segments into the temp file. close finishes the XML, copies it over
 * the report file and registers the run, while cancel deletes the temp file instead. newSegment
 * must come before any variable, and within a segment all variables must come before any
 * descriptive.
 */
package com.teltara.ui.models;

import com.teltara.ui.util.ProjectUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;

import org.apache.log4j.Logger;

public class RunAppender {

	enum State {
		OUT, INVAR, INDESC
	};

	private final Logger logger = Logger.getLogger(getClass().getName());
	private BufferedWriter w;
	private OutputStream os;
	private Report report;
	private ReportSegment current;
	private File reportfile, tmpfile;
	private State state = State.OUT;
	/**
	 * Counts segments: the first newSegment makes it 1, giving IDs such as "runA:1" and "runA:2".
	 */
	private int i;
	private OutputFile outputfile;

	public RunAppender(OutputFile outputfile, ISettings settings, String name) throws IOException {
		// Names are compared ignoring case, so "Run1" clashes with an existing "run1".
		for (IReport r : outputfile.getReports())
			if (r.getName().equalsIgnoreCase(name))
				throw new IOException("A report named "+name+" already exists in outputfile "+outputfile.getName());
		report = new Report(outputfile, settings, name, new Date());

		reportfile = outputfile.getFile();
		this.outputfile = outputfile;
		tmpfile = File.createTempFile(reportfile.getName(), ".xml-temp");
		os = new FileOutputStream(tmpfile);
		w = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

		// copy the existing report file up to its closing tag
		InputStream is = new FileInputStream(reportfile);
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			try {
				boolean done;
				do {
					done = false;
					String l = reader.readLine();
					if (l == null)
						throw new IOException("Corrupt report file: </report> closing tag not found");
					// Text before the tag on that line is kept; the tag and anything after it are
					// dropped. close later writes a fresh closing tag.
					if (l.contains("</report>")) {
						l = l.substring(0, l.indexOf("</report>"));
						done = true;
					}
					w.write(l);
					w.write('\n');
				} while (!done);
			} finally {
				reader.close();
			}
		} finally {
			is.close();
		}
		report.writeOpenXML(w);
	}

	public void newSegment(IInputFile file, String segment, IStakeHolder stakeholder) throws IOException {
		changeState(State.OUT);
		i++;
		if (current != null)
			current.closeXML(w);

		current = new ReportSegment(report, file, segment, stakeholder, report.getName() + ":" + i);
		// The segment is registered before any of its XML is written. A duplicate file, segment
		// name and stakeholder therefore throws before the temp file is touched, though the
		// counter has already advanced.
		report.addSegment(current);
		current.writeOpenXML(w);

	}

	public void addVariable(IDictionVariable var, float score) throws IOException {
		changeState(State.INVAR);
		current.writeVarXML(w, var, score);
	}

	public void addDescriptive(IDescriptiveVariable var, String value) throws IOException {
		changeState(State.INDESC);
		current.writeDescriptiveXML(w, var, value);
	}

	public void close() throws IOException {
		changeState(State.OUT);
		if (current != null)
			current.closeXML(w);
		report.writeCloseXML(w);
		w.write("\n</report>");
		w.close();
		os.close();
		// Up to this point the report file has only been read; it becomes a target only after
		// every closing tag is written.
		ProjectUtil.copyFile(tmpfile, reportfile);
		outputfile.appendReport(report);
	}

	/**
	 * Moving from variables to descriptives writes the closing variables tag and then the opening
	 * descriptives tag. Going back from descriptives to variables throws, and asking for the
	 * current state writes nothing.
	 */
	private void changeState(State newstate) throws IOException {
		if (state == newstate)
			return;
		if (state == State.INDESC && newstate == State.INVAR)
			throw new IOException("Cannot switch from descriptives to variables");
		switch (state) {
		case INVAR:
			current.writeCloseVariables(w);
			break;
		case INDESC:
			current.writeCloseDescriptives(w);
			break;
		default:
			break;
		}
		switch (newstate) {
		case INVAR:
			current.writeStartVariables(w);
			break;
		case INDESC:
			current.writeStartDescriptives(w);
			break;
		default:
			break;
		}
		state = newstate;
	}

	public void cancel() {
		try {
			w.close();
			os.close();
		} catch (IOException e) {
			logger.error(e);
		}
		tmpfile.delete();
	}

}
