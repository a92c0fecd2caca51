/*
 * Keeps a per-word status of eligible, exempt or unknown, loaded from and saved to an XML file of
 * word elements carrying a status attribute. Lookups check this instance's own sets, then an
 * optional deeper IElephant such as the builtin one read from the plugin bundle, and finally the
 * entries of dictionary variables, which count as exempt. setStatus keeps each word in at most one
 * of the two stored sets.
 */
package com.teltara.ui.models;

import com.teltara.core.util.Toolkit;
import com.teltara.ui.variables.DictionaryVariable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class Elephant
	implements IElephant
{
	private final Logger logger = Logger.getLogger(getClass().getName());
	public static final String BUILTIN_ELEPHANT_FILE = "resources/elephant.xml";
	/**
	 * exempt and eligible stay disjoint through setStatus; invariables are filled only from
	 * dictionary variable entries and are never saved.
	 */
	Set<String> exempt = new HashSet<>();
	Set<String> eligible = new HashSet<>();
	Set<String> invariables = new HashSet<>();
	private IElephant deep;
	private File file;

	public Elephant() {
		this(null);
	}

	public Elephant(IElephant deepElephant) {
		deep = deepElephant;
	}

	/**
	 * Loads the file only if it exists, so a new path starts empty; only DictionaryVariable
	 * instances add entries to invariables.
	 */
	public Elephant
	(File elephantfile, IElephant deepElephant, Collection<? extends IDictionVariable> variables)
		throws IOException
	{
		this.deep = deepElephant;
		this.file = elephantfile;

		if (file.exists()) load();
		for (IDictionVariable var: variables) {
			if (var instanceof DictionaryVariable) {
				this.invariables.addAll(((DictionaryVariable)var).getEntries());
			}
		}

	}

	@Override
	public void load() throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			load(in);
		}
	}

	/**
	 * Reads a stream that has one word element per entry. Parse and configuration errors are
	 * logged and rethrown as IOException.
	 */
	private void load(InputStream inputStream) throws IOException {

		SAXParserFactory factory = SAXParserFactory.newInstance();

		try {
			// keep external entities and DTDs from being resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			SAXParser saxParser = factory.newSAXParser();

			DefaultHandler handler = new DefaultHandler() {

				// currentWord is non-null only between a word's start and end tags. Text can
				// arrive in several chunks, which is why characters appends rather than assigns.
				StringBuilder currentWord;
				WordStatus currentStatus;

				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes)
					throws SAXException
				{
					if ("word".equals(qName)) {

						if (currentWord != null)
							throw new SAXException("Elephant entries cannot be nested!");

						String status = attributes.getValue("status");
						// The attribute is uppercased before enum lookup, so "exempt" maps to
						// EXEMPT; any other value makes valueOf throw IllegalArgumentException,
						// which is not wrapped.
						currentStatus = WordStatus.valueOf(status.toUpperCase());
						currentWord = new StringBuilder();
					}

				}

				@Override
				public void characters(char[] ch, int start, int length) throws SAXException {

					if (currentWord != null) {
						currentWord.append(ch, start, length);
					}
				}

				@Override
				public void endElement(String uri, String localName, String qName)
					throws SAXException
				{

					if ("word".equals(qName)) {

						if (currentWord == null)
							throw new SAXException("Weird!");

						// Each word goes through setStatus, so a later entry for the same word
						// overrides an earlier one, and status "unknown" removes it.
						setStatus(currentWord.toString(), currentStatus);
						currentWord = null;

					}

				}

			};

			saxParser.parse(inputStream, handler);

		} catch (SAXException e) {
			logger.error(e);
			throw new IOException(inputStream + "\n" + e.getClass() + "\n" + e.getMessage());
		} catch (ParserConfigurationException e) {
			logger.error(e);
			throw new IOException(inputStream + "\n" + e.getClass() + "\n" + e.getMessage());
		}
	}

	/**
	 * Overwrites the file in UTF-8 with eligible words first, then exempt ones, each escaped by
	 * Toolkit.xmlClean; unknown and invariable words are not written.
	 */
	@Override
	public void save() throws IOException {
		final Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		w.write("<elephant>\n");
		for (String word: getWords(WordStatus.ELIGIBLE)) {
			w.write("<word status=\"eligible\">" + Toolkit.xmlClean(word)
				+ "</word>\n");
		}
		for (String word: getWords(WordStatus.EXEMPT)) {
			w.write("<word status=\"exempt\">" + Toolkit.xmlClean(word)
				+ "</word>\n");
		}
		w.write("</elephant>\n");
		w.close();
	}

	/**
	 * Precedence is own exempt, own eligible, then deep when directOnly is false, then
	 * invariables, else UNKNOWN. Example: a dictionary entry marked ELIGIBLE in deep returns
	 * ELIGIBLE, not EXEMPT. directOnly true skips deep but still checks invariables.
	 */
	@Override
	public WordStatus getStatus(String word, boolean directOnly) {
		if (exempt.contains(word))
			return WordStatus.EXEMPT;
		if (eligible.contains(word))
			return WordStatus.ELIGIBLE;
		if (!directOnly && deep != null) {
			WordStatus status = deep.getStatus(word, directOnly);
			if (status != WordStatus.UNKNOWN)
				return status;
		}
		if (invariables.contains(word)) return WordStatus.EXEMPT;
		return WordStatus.UNKNOWN;
	}

	@Override
	public void setStatus(String word, WordStatus status) {
		switch (status) {
		case UNKNOWN:
			exempt.remove(word);
			eligible.remove(word);
			break;
		case ELIGIBLE:
			exempt.remove(word);
			eligible.add(word);
			break;
		case EXEMPT:
			eligible.remove(word);
			exempt.add(word);
			break;
		}
	}

	/**
	 * Reads the builtin elephant.xml from the com.teltara.ui bundle; that instance has no deeper
	 * level.
	 */
	public static IElephant getDeepElephant() throws IOException {
		Bundle bundle = Platform.getBundle("com.teltara.ui");
		URL url = bundle.getEntry(BUILTIN_ELEPHANT_FILE);
		return fromXML(url.openStream(), null);
	}

	/**
	 * The result has no file set, so it is filled from the stream only.
	 */
	public static IElephant fromXML(InputStream xmlStream, IElephant deep) throws IOException {
		Elephant result = new Elephant(deep);
		result.load(xmlStream);
		return result;
	}

	/**
	 * Returns the live sets, so changes made by callers alter this elephant; UNKNOWN gives null.
	 */
	@Override
	public Collection<String> getWords(WordStatus status) {
		switch (status) {
		case UNKNOWN:
			return null;
		case ELIGIBLE:
			return eligible;
		case EXEMPT:
			return exempt;
		}
		return null;
	}

	/**
	 * An empty root element loads as an elephant with no words.
	 */
	public static void createNew(File file) throws IOException {
		Toolkit.writefile(file, "<elephant></elephant>");
	}

}
