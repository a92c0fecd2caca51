/*
 * Models one input text stored as an XML file with a header (title, id, original file, positional
 * fields) and a content element, whose include elements mark regions that may carry a stakeholder
 * index. The constructor reads only the header with a SAX pass and then registers the id with the
 * project. Each text query parses the file again, up to the end of content. A failure in getText
 * or getIncludedRegions is kept, and from then on getText, getIncludedRegions and getIncludedText
 * return null. Writes read the whole file and rewrite it, splicing new text between the header or
 * content tags.
 */
package com.teltara.ui.models;

import com.teltara.core.util.SaxDoneException;
import com.teltara.core.util.Toolkit;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * An input file represents text for analysis. Each input file is stored as a
 * separate xml file with xml tags separating the input text from the header.
 */
public class InputFile implements IAdaptable,IInputFile {
	/**
	 * Header element names the header parse recognizes; tag names are upper-cased before matching,
	 * so title, posfield, originalfile and id map to these.
	 */
	private enum HeaderField {
		TITLE, POSFIELD, ORIGINALFILE, ID
	}

	/**
	 * Receives content characters in chunks as the parser delivers them; getText(ICharHandler)
	 * calls done once after the parse, whether or not the parse failed.
	 */
	public interface ICharHandler {

		void handle(char[] ch, int start, int length);

		void done();
	}

	private final Logger logger = Logger.getLogger(getClass().getName());

	/**
	 * Positional header values in document order, one per posfield element; setField pads the list
	 * with nulls, which writeHeader writes as empty posfield elements.
	 */
	List<String> fields = new ArrayList<String>();

	/**
	 * Set when a content parse fails and never cleared, so the text queries keep returning null
	 * for this object afterwards.
	 */
	private Throwable exception;
	private String title;
	/**
	 * Kept only in memory; writeHeader does not write it to the file.
	 */
	private int sortposition;
	private File originalFile;
	/**
	 * Read from the id header element; stays 0 if the header has none.
	 */
	private int ID;

	private File file;
	private DictionProject dictionProject;

	/**
	 * The title defaults to the file name and is replaced if the header has a title element. The
	 * id is registered only after the header is parsed, so the project receives the id read from
	 * the file.
	 */
	public InputFile(File file, DictionProject dictionProject) throws Exception {
		this.file = file;
		this.dictionProject = dictionProject;
		this.title = file.getName();
		initFromXML();
		
		getProject().registerid(ID);
	}

	@Override
	public IDictionProject getProject() {
		return dictionProject;
	}

	@Override
	public File getFile() {
		return file;
	}

	/**
	 * Equal for the same file, so the segments a report reads back, each with an InputFile of its
	 * own, group under one file key.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof InputFile && file.equals(((InputFile) o).file);
	}

	@Override
	public int hashCode() {
		// Consistent with equals, which compares only the backing file.
		return file.hashCode();
	}

	@Override
	public String getName() {
		return file.getName();
	}

	@Override
	public File getFolder() {
		// Builds a new File from the parent path; new File with a null path throws
		// NullPointerException, so the file needs a parent.
		return new File(file.getParent());
	}

	public boolean isProblematic() {
		if (exception != null) {
			return true;
		}
		return false;
	}

	@Override
	public Object getAdapter(Class adapter) {
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	/**
	 * HeaderField.valueOf throws IllegalArgumentException for any unknown name; returning null
	 * instead lets the header handler skip elements that are not fields.
	 */
	private static final HeaderField valueOf(String s) {
		try {
			return HeaderField.valueOf(s.toUpperCase());
		} catch (IllegalArgumentException e) {
		}
		return null;
	}

	private void initFromXML() throws Exception {		
		Toolkit.parse(file, new DefaultHandler() {
			HeaderField inheader;
			StringBuilder data;

			@Override
			public void startElement(final String uri, final String localName, final String qName,
					final Attributes attributes) throws SAXException {
				final HeaderField f = valueOf(qName);
				if (f != null) {
					inheader = f;
					data = new StringBuilder();
				}
			}

			@Override
			public void characters(final char[] ch, final int start, final int length) throws SAXException {
				if (data != null) {
					data.append(ch,start,length);
				}
			}

			@Override
			public void endElement(final String uri, final String localName, final String qName)
					throws SAXException {
				// The first end tag after a field's start tag closes that field, so a field
				// element's text must not contain child elements.
				if (inheader != null) {
					switch (inheader) {
					case TITLE: {
						title = data.toString();
						break;
					}
					case POSFIELD: {
						// Each posfield appends, so field indices follow document order.
						fields.add(data.toString());
						break;
					}
					case ORIGINALFILE: {
						originalFile = new File(data.toString());
						break;
					}
					case ID: {
						// A non-numeric id makes Integer.parseInt throw NumberFormatException out
						// of the handler.
						ID = Integer.parseInt(data.toString());
						break;
					}
					default:

					}
					inheader = null;
					data = null;
				}
				else if (qName.equals("header")) {
					// Reached only when no field is open; ending the parse at the header's end tag
					// means the constructor never reads the content.
					throw new SaxDoneException();
				}
			}

		});
	}

	@Override
	public String getText() {
		// After a failed parse, returns null without parsing again.
		if (exception != null) {
			return null;
		}
		final StringBuilder sb = new StringBuilder();
		// Collects every content chunk. If the parse fails partway, this call still returns the
		// text gathered so far; later calls return null.
		getText(new ICharHandler() {

			@Override
			public void done() {
			}

			@Override
			public void handle(final char[] ch, final int start, final int length) {
				sb.append(ch,start,length);
			}
		});
		return sb.toString();
	}

	@Override
	public List<Region> getIncludedRegions() {
		if (exception != null) {
			return null;
		}
		final ArrayList<Region> regions = new ArrayList<Region>();
		try {
			Toolkit.parse(file, new DefaultHandler() {
				boolean active;
				int i,from,stake;
				@Override
				public void startElement(final String uri, final String localName, final String qName,
						final Attributes attributes) throws SAXException {
					if (qName.equals("content")) {
						active = true;
					}
					if (active && qName.equals("include")) {
						// A missing attribute gives -1; a non-numeric value makes Integer.parseInt
						// throw, and the catch below stores that failure.
						final int sattr = attributes.getIndex("stakeholder");
						from = i;
						stake = sattr == -1 ? -1 : Integer.parseInt(attributes.getValue(sattr));
					}
				}
				@Override
				public void characters(final char[] ch, final int start, final int length) throws SAXException {
					if (active) {
						i += length;
					}
				}
				@Override
				public void endElement(final String uri, final String localName, final String qName) throws SAXException {
					if (active && qName.equals("include")) {
						IStakeHolder s = null;
						// An index past the end of the current stakeholder list yields a region
						// with a null stakeholder instead of an error.
						if (stake != -1 && getProject().getSettings().getStakeHolders().size() > stake) {
							s = getProject().getSettings().getStakeHolders().get(stake);
						}
						regions.add(new Region(from,i-from,s));
					}
					if (qName.equals("content")) {
						throw new SaxDoneException();
					}
					stake = -1;
				}
			});
		} catch (final Exception e) {
			// Any failure, including one raised while reading the settings, is stored and turns
			// later text queries into null.
			exception = e;
			return null;
		}
		regions.trimToSize();
		return regions;
	}

	@Override
	public String getIncludedText(final boolean usestakeholder, final IStakeHolder stakeholder) {
		if (exception != null) {
			return null;
		}
		// Stakeholders match by their decimal list index as written in the attribute. A
		// stakeholder missing from the list gives "-1", which setText never writes.
		final String stakeholderindex = stakeholder == null ? null : Integer.toString(getProject().getSettings().
				getStakeHolders().indexOf(stakeholder));
		final StringBuilder result = new StringBuilder();
		try {
			Toolkit.parse(file, new DefaultHandler() {
				boolean active,inc;

				@Override
				public void startElement(final String uri, final String localName, final String qName,
						final Attributes attributes) throws SAXException {
					if (qName.equals("content")) {
						active = true;
					}
					if (active && qName.equals("include")) {
						final String sh = attributes.getValue("stakeholder");
						// With usestakeholder false every include is taken. Otherwise a null
						// stakeholder takes only untagged includes, and a given stakeholder only
						// includes tagged with its index. Example: the stakeholder at index 1
						// takes <include stakeholder="1"> but not <include>.
						inc = !usestakeholder ||
								(stakeholderindex == null && sh == null) ||
								(stakeholderindex != null && stakeholderindex.equals(sh));
					}
				}

				@Override
				public void characters(final char[] ch, final int start, final int length) throws SAXException {
					if (inc) {
						result.append(ch,start,length);
					}
				};

				@Override
				public void endElement(final String uri, final String localName, final String qName) throws SAXException {
					if (active && qName.equals("include")) {
						// Clearing the flag at each include end tag drops the text between
						// includes from the result.
						inc = false;
					}
					if (qName.equals("content")) {
						throw new SaxDoneException();
					}
				}
			});

		} catch (final Throwable err) {
			// Unlike the other parses, a failure here is only logged and not stored, and the text
			// gathered so far is returned.
			logger.error(err);
		}
		return result.toString();
	}

	/**
	 * Streams content characters to the handler. A failure is stored in exception, and done is
	 * called afterwards in every case.
	 */
	public void getText(final ICharHandler handler) {
		try {
			Toolkit.parse(file, new DefaultHandler() {
				boolean active;

				@Override
				public void startElement(final String uri, final String localName, final String qName,
						final Attributes attributes) throws SAXException {
					if (qName.equals("content")) {
						active = true;
					}
				}

				@Override
				public void characters(final char[] ch, final int start, final int length) throws SAXException {
					if (active) {
						handler.handle(ch, start,length);
					}
				};

				@Override
				public void endElement(final String uri, final String localName, final String qName) throws SAXException {
					if (qName.equals("content")) {
						throw new SaxDoneException();
					}
				}
			});
		} catch (final Throwable err) {
			exception = err;
		}
		handler.done();
	}

	/**
	 * Unlike getField, returns null both for an index past the list and for a padded null entry.
	 */
	public String getPositional(int i) {
		if (fields.size() <= i) { // fields[i] may be null
			return null;
		}
		return fields.get(i);
	}

	/**
	 * Rewrites the whole file: the text up to and including <header>, then freshly built title,
	 * originalfile, id and posfield elements, then everything from </header> on, so any other
	 * header elements are dropped. originalFile must be set, because its toString is called.
	 */
	private void writeHeader() throws IOException {
		final String s = Toolkit.read(file);
		int i = s.indexOf("<header>");
		int j = s.indexOf("</header>");
		if (i == -1 || j == -1) {
			throw new IOException("File "+file+" corrupted?");
		}
		// Opening the stream truncates the file, so the old content survives only in s until the
		// writer is closed.
		Writer w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file),"UTF-8"));
		try {
			w.write(s, 0, i+"<header>".length());
			w.write("  <title>"+Toolkit.xmlClean(title)+"</title>");
			w.write("  <originalfile>"+Toolkit.xmlClean(originalFile.toString())+"</originalfile>");
			w.write("  <id>"+ID+"</id>");
			for (String f : fields) {
				// A null from setField padding is written as an empty posfield, so later fields
				// keep their index.
				if (f == null) {
					f = "";
				}
				w.write("  <posfield>"+Toolkit.xmlClean(f)+"</posfield>");
			}
			w.write(s,j,s.length()-j);
		} finally {
			w.close();
		}
	}

	/**
	 * Replaces everything between the first <content> and the first </content> with newtext
	 * unchanged, so callers must pass XML-escaped text with any include markup already built.
	 */
	public void setText(String newtext) throws IOException {
		String s = Toolkit.read(file);

		int i = s.indexOf("<content>");
		int j = s.indexOf("</content>");
		if (i != -1 && j != -1) {
			Writer w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file),"UTF-8"));
			try {
				w.write(s, 0, i+"<content>".length());
				w.write(newtext);
				w.write(s,j,s.length()-j);
			} finally {
				w.close();
			}
		} else {
			throw new IOException("File "+file+" corrupted?");
		}
	}

	@Override
	public void setText(String text, Collection<? extends Region> includedRegions) throws IOException,IllegalArgumentException {
		StringBuilder sb = new StringBuilder();
		List<Region> l = new ArrayList<Region>(includedRegions);
		Collections.sort(l);
		int lastto = 0;
		for (Region r : l) {
			if (r.length <= 0) {
				continue;
			}
			if (r.start < lastto) {
				throw new IllegalArgumentException("Overlapping regions!");
			}
			sb.append(Toolkit.xmlClean(text.substring(lastto,r.start)));
			// A stakeholder missing from the settings list gets index -1 and is written as a plain
			// include, the same as no stakeholder.
			int stake = r.stakeholder == null ? -1 : getProject().getSettings().getStakeHolders()
					.indexOf(r.stakeholder);
			if (stake == -1) {
				sb.append("<include>");
			} else {
				sb.append("<include stakeholder=\""+stake+"\">");
			}
			// substring throws StringIndexOutOfBoundsException if a region runs past the end of
			// text.
			sb.append(Toolkit.xmlClean(text.substring(r.start,r.start+r.length)));
			sb.append("</include>");
			lastto = r.start + r.length;
		}
		sb.append(Toolkit.xmlClean(text.substring(lastto)));
		this.setText(sb.toString());
	}

	@Override
	public void include(Region point, boolean exclude) throws IOException {
		// Reads the current regions and text, lets Region add or remove the given region, then
		// writes both back through setText, which escapes the text again.
		List<Region> rs = getIncludedRegions();
		if (exclude) {
			Region.remove(rs, point);
		} else {
			Region.add(rs,point);
		}
		setText(getText(), rs);
	}

	public Collection<? extends IInputFile> getInputFiles() {
		return Toolkit.createList(this);
	}

	@Override
	public String getTitle() {
		return this.title;
	}

	@Override
	public String getField(int i) {
		// Returns the string "0" for an index past the stored fields, but returns a padded null
		// entry as null.
		if (fields.size() <= i) {
			return "0";
		}
		return fields.get(i);
	}

	@Override
	public int getSortPosition() {
		return this.sortposition;
	}

	@Override
	public void setSortPosition(int value) {
		this.sortposition = value;
	}

	@Override
	public void setField(int i, String value) throws IOException {
		// Pads with nulls up to index i, so setting field 3 on an empty list gives [null, null,
		// null, value]; the header on disk is then rewritten.
		while (fields.size() <= i) {
			fields.add(null);
		}
		fields.set(i,value);
		writeHeader();
	}

	@Override
	public void setTitle(String value) throws IOException {
		// Memory is updated first, so if writeHeader throws, this object keeps the new title while
		// the file does not.
		this.title = value;
		writeHeader();
	}

	@Override
	public File getOriginalFile() {
		return originalFile;
	}

	@Override
	public int getID() {
		return ID;
	}
}
