/*
 * Holds one analysis run of an output file: its name, date, settings and segments, indexed by
 * input file, then by segment name, then by stakeholder. Segments come in through addSegment,
 * either from an appender or from the SAX handler built by getHandler, which fills a fresh Report
 * as run, settings and segment elements stream past. Lookups walk the three map levels and return
 * null as soon as a level is missing. writeOpenXML and writeCloseXML bracket the run element; the
 * segment elements between them are written by other code.
 */
package com.teltara.ui.models;

import com.teltara.core.util.Toolkit;
import com.teltara.ui.util.ResultDefaultHandler;
import com.teltara.ui.util.XmlUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Report implements ISettingsResource, IReport {
	private static final Logger logger = Logger.getLogger(Report.class);
	/**
	 * Each level is a LinkedHashMap, so files, segment names and stakeholders come back in the
	 * order they were added or parsed.
	 */
	Map<IInputFile, Map<String, Map<IStakeHolder, ReportSegment>>> segments = new LinkedHashMap<IInputFile, Map<String, Map<IStakeHolder, ReportSegment>>>();
	ISettings settings;
	String name;
	Date date;
	OutputFile parent;

	Report(OutputFile parent) {
		this.parent = parent;
	}

	Report(OutputFile parent, ISettings settings, String name, Date date) {
		this.parent = parent;
		this.settings = settings;
		this.name = name;
		this.date = date;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Date getDate() {
		return date;
	}

	/**
	 * Missing file and segment levels are created on demand. A second segment with the same file,
	 * segment name and stakeholder is rejected with an IOException rather than replacing the
	 * first. A null stakeholder is a valid key.
	 */
	void addSegment(ReportSegment rs) throws IOException {
		IInputFile f = rs.getFile();
		String s = rs.getSegment();
		IStakeHolder t = rs.getStakeholder();
		if (!segments.containsKey(f))
			segments.put(f, new LinkedHashMap<String, Map<IStakeHolder, ReportSegment>>());
		Map<String, Map<IStakeHolder, ReportSegment>> fm = segments.get(f);
		if (!fm.containsKey(s))
			fm.put(s, new LinkedHashMap<IStakeHolder, ReportSegment>());
		Map<IStakeHolder, ReportSegment> fms = fm.get(s);
		if (fms.containsKey(t)) {
			throw new IOException("Report " + f.getName() + "::" + s + "::" + t + " already exists!");
		}
		segments.get(f).get(s).put(t, rs);
	}

	@Override
	public String getID(IInputFile file, String segment, IStakeHolder stakeholder) {
		ReportSegment reportSegment = getReportSegment(file, segment, stakeholder);
		if (reportSegment != null) {
			return reportSegment.getID();
		}
		return null;
	}

	static ResultDefaultHandler<Report> getHandler(final OutputFile parent) {
		final Report result = new Report(parent);
		return new ResultDefaultHandler<Report>() {

			private ResultDefaultHandler<ISettings> settingsHandler;

			@Override
			public Report getResult() {
				return result;
			}

			@Override
			public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
				// The settings element starts a nested handler, and the same element is then
				// passed to it below. From then on, every element is forwarded to that handler
				// until endElement clears it.
				if (name.equals("settings")) {
					settingsHandler = Settings.settingsConstructor(result);
				}
				if (settingsHandler != null) {
					settingsHandler.startElement(uri, localName, name, attributes);
				}
				if (name.equals("run")) {
					result.date = Toolkit.readDate(attributes.getValue("date"));
					result.name = attributes.getValue("name");
				}
				if (name.equals("segment")) {
					try {
						ReportSegment rs = new ReportSegment(result, attributes);
						result.addSegment(rs);
					} catch (IOException e) {
						// This matches the message ReportSegment throws when its fileid does not
						// resolve. Such a segment is skipped with a one-line log, while other
						// IOExceptions, such as a duplicate segment, are logged with a stack
						// trace; parsing goes on in both cases.
						if (e.getMessage().contains(") not found!"))
							logger.error(e.getMessage());
						else
							logger.error("Report XML parse error:", e);
					}
				}
			}

			@Override
			public void characters(char[] ch, int start, int length) throws SAXException {
				if (settingsHandler != null) {
					settingsHandler.characters(ch, start, length);
				}
			}

			@Override
			public void endElement(String uri, String localName, String name) throws SAXException {
				if (settingsHandler != null) {
					settingsHandler.endElement(uri, localName, name);
				}
				// The closing settings tag has already been forwarded above, so the nested result
				// is complete before it is taken and the handler dropped.
				if (name.equals("settings")) {
					result.settings = settingsHandler.getResult();
					settingsHandler = null;
				}
			}
		};
	}

	public void writeCloseXML(BufferedWriter w) throws IOException {
		w.write("\n  </run>");
	}

	public void writeOpenXML(BufferedWriter w) throws IOException {
		// Needs name, date and settings to be set. Each newline in the settings XML gets four
		// extra spaces, so the settings sit indented under the run element.
		w.write("\n  <run name=\"" + XmlUtil.escape(name) + "\" date=\"" + Toolkit.writeDate(date, Toolkit.Format.ISODT) + "\">");
		w.write(settings.getXML().replace("\n", "\n    "));
	}

	@Override
	public ISettings getSettings() {
		return settings;
	}

	@Override
	public void setSettings(ISettings settings) throws IOException {
		this.settings = settings;
	}

	@Override
	public File getFile() {
		return getOutputFile().getFile();
	}

	@Override
	public OutputFile getOutputFile() {
		return parent;
	}

	@Override
	public IDictionProject getProject() {
		return parent.getProject();
	}

	public boolean isProblematic() {
		return false;
	}

	@Override
	public Set<IInputFile> getFiles() {
		// This is a key set view backed by the index, so it also shows segments added later.
		return segments.keySet();
	}

	@Override
	public Set<IStakeHolder> getStakeholders(IInputFile file, String segment) {
		// Returns null, not an empty set, when the file or the segment name is unknown.
		Map<String, Map<IStakeHolder, ReportSegment>> f = segments.get(file);
		if (f == null)
			return null;
		Map<IStakeHolder, ReportSegment> fm = f.get(segment);
		return fm == null ? null : fm.keySet();
	}

	@Override
	public Set<String> getSegments(IInputFile file) {
		Map<String, Map<IStakeHolder, ReportSegment>> f = segments.get(file);
		return f == null ? null : f.keySet();
	}

	public ReportSegment getReportSegment(IInputFile file, String segment, IStakeHolder s) {
		Map<String, Map<IStakeHolder, ReportSegment>> f = segments.get(file);
		if (f == null)
			return null;
		Map<IStakeHolder, ReportSegment> fm = f.get(segment);
		return fm == null ? null : fm.get(s);
	}
}
