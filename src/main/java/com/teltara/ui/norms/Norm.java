/*
 * Holds a norm, which is a set of average and standard-deviation entries keyed by target variable,
 * and loads lists of norms from XML. getBuiltinNorms opens the norms file bundled in the
 * com.teltara.ui plug-in and passes the stream to fromXML. fromXML runs a SAX handler that creates
 * a Norm when a norm element opens, adds an entry for each nested entry element, and appends the
 * Norm to the result when the element closes. Parser and parse failures are logged and rethrown as
 * IOException.
 */
package com.teltara.ui.norms;

import com.teltara.ui.models.INorm;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Platform;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class Norm implements INorm {
	
	private static final Logger logger = Logger.getLogger(Norm.class);

	String label;
	int normnr;
	String name;
	/**
	 * Keyed by target, so a second entry with the same target replaces the earlier one.
	 */
	Map<String, NormEntry> entries = new HashMap<String, NormEntry>();
	String category;

	/**
	 * Returns the map itself, so a caller that changes it changes this norm.
	 */
	public Map<String, NormEntry> getEntries() {
		return entries;
	}

	public Norm(String category, String label, String name, int normnr) {
		this.label = label;
		this.category = category;
		this.name = name;
		this.normnr = normnr;
	}

	public void addEntry(String target, float avg, float stdev) {
		NormEntry e = new NormEntry(target, avg, stdev);
		entries.put(target, e);
	}
	
	public NormEntry getEntry(String target)  {
		return this.entries.get(target);
	}

	static final String BUILTIN_NORMS_FILE = "resources/norms.xml";

	/**
	 * Returns a list of all the builtin norms defaults
	 */
	public static List<INorm> getBuiltinNorms() throws IOException {
		// The path is relative to the root of the com.teltara.ui bundle.
		URL url = Platform.getBundle("com.teltara.ui").getEntry(BUILTIN_NORMS_FILE);
		InputStream is = url.openStream();
		try {
			return Norm.fromXML(is);
		} finally {
			// The stream is closed in finally, so it is released even when parsing throws.
			is.close();
		}
	}

	// returns a list of norms from xml input file
	public static List<INorm> fromXML(InputStream xmlStream) throws IOException {

		// Declared as ArrayList rather than List so that trimToSize can be called before
		// returning.
		final ArrayList<INorm> result = new ArrayList<INorm>();

		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			// external entities are not resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = factory.newSAXParser();
			saxParser.parse(xmlStream, new DefaultHandler() {

				// Non-null only between the start and end of a norm element, which lets the
				// handler reject nested norms and entries outside a norm.
				Norm currentNorm;

				@Override
				public void startElement(String uri, String localName,
						String qName, Attributes attributes)
						throws SAXException {

					if ("norm".equals(qName)) {
						if (currentNorm != null)
							throw new SAXException("Norms cannot be nested!");
						String cat = attributes.getValue("cat");
						String name = attributes.getValue("name");
						String label = attributes.getValue("label");
						// A missing or non-numeric id throws NumberFormatException, which is not
						// caught by the SAXException or ParserConfigurationException blocks below.
						int id = Integer.parseInt(attributes.getValue("id"));

						currentNorm = new Norm(cat, label, name, id);

					} else if ("entry".equals(qName)) {
						if (currentNorm == null)
							throw new SAXException(
									"Entries need to be contained in Norms");

						// The target is read from the score attribute; for example, score="x"
						// avg="50" stdev="10" gives entry x with low 40 and high 60.
						String target = attributes.getValue("score");
						float avg = Float.parseFloat(attributes.getValue("avg"));
						float stdev = Float.parseFloat(attributes.getValue("stdev"));

						currentNorm.addEntry(target, avg, stdev);
					}

				}

				@Override
				public void endElement(String uri, String localName, String qName)
						throws SAXException {

					if ("norm".equals(qName)) {
						if (currentNorm == null)
							throw new SAXException("Weird!");

						// Norms are added in document order as each one closes, and the reset to
						// null allows the next norm element to start.
						result.add(currentNorm);
						currentNorm = null;
					}
				}

			});

		} catch (SAXException e) {
			logger.error(e);
			// The message joins the stream's toString, the exception class and its message on
			// separate lines.
			throw new IOException(xmlStream + "\n" + e.getClass() + "\n"
					+ e.getMessage());
		} catch (ParserConfigurationException e) {
			logger.error(e);
			throw new IOException(xmlStream + "\n" + e.getClass() + "\n"
					+ e.getMessage());
		}

		
		result.trimToSize();
		return result;
	}
	
	/**
	 * The id is the name, not normnr, so equals compares names.
	 */
	public String getId() {
		return name;
	}
	
	public String getLabel() {
		return label;
	}
	
	public String getName() {
		return name;
	}
	
	public String getCategory() {
		return category;
	}

	/**
	 * Two Norms of the same class with the same name are equal even when their entries differ.
	 */
	public boolean equals(Object obj) {
		if (obj == null || !obj.getClass().equals(getClass()))
			return false;
		
		return ((INorm) obj).getId().equals(getId());
	}

}
