/*
 * A user word list stored in a .ddxml file: it keeps its entries in a case-insensitive sorted set,
 * takes its name from the file name and writes the file as a dictionary element with one entry
 * element per word. getScorer turns the entries into a DictionaryScorer, and average mode,
 * category, dependencies and extrapolate return fixed values.
 */
package com.teltara.ui.models;

import com.teltara.core.util.EmptySet;
import com.teltara.core.util.Toolkit;
import com.teltara.ui.util.XmlUtil;
import com.teltara.ui.variables.DictionaryScorer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public class UserDictionary implements IUserDictionary {
	private final Logger logger = Logger.getLogger(getClass().getName());

	protected File file;
	private boolean active;

	private Set<String> entrySet;

	public UserDictionary(final File file) {
		this.active = true;
		// With CASE_INSENSITIVE_ORDER, "Word" and "word" count as one entry, the first one added
		// is kept, and iteration runs alphabetically without regard to case.
		this.entrySet = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
		this.file = file;
	}

	@Override
	public File getFile() {
		return file;
	}

	@Override
	public String getName() {
		String fn = file.getName();
		// Removes the extension's length (six characters) without checking the suffix:
		// "fruits.ddxml" gives "fruits", and a file name shorter than six characters throws
		// StringIndexOutOfBoundsException.
		fn = fn.substring(0, fn.length() - getExtension().length());
		return fn;
	}

	protected final String getExtension() {
		return ".ddxml";
	}

	public static UserDictionary create(File f) throws IOException {
		UserDictionary result = new UserDictionary(f);
		XmlUtil.writefile(f, "<dictionary active=\"true\">\n" + "</dictionary>");
		return result;
	}

	@Override
	public Set<String> getEntries() {
		return entrySet;
	}

	@Override
	public void setEntries(Collection<String> entries) {
		// Adds to the entries already held rather than replacing them.
		entrySet.addAll(entries);
	}

	@Override
	public void writeFileEntries(Collection<String> entries) throws IOException {
		// Writes the given entries, not entrySet, and leaves entrySet unchanged; the active
		// attribute is always written as true, and the finally block closes the stream even when a
		// write fails.
		OutputStream os = new FileOutputStream(file);
		try {
			OutputStreamWriter w = new OutputStreamWriter(os, "UTF-8");
			w.write("<dictionary active=\"true\">\n");
			for (String entry : entries) {
				w.write("<entry>" + Toolkit.xmlClean(entry) + "</entry>\n");
			}
			w.write("</dictionary>\n");
			w.flush();
			w.close();
		} finally {
			os.close();
		}
	}

	@Override
	public AverageMode getAverageMode() {
		return AverageMode.AVG;
	}

	@Override
	public String getCategory() {
		return "user";
	}

	@Override
	public Collection<String> getDependencies() {
		return EmptySet.getInstance(String.class);
	}

	@Override
	public boolean getExtrapolate() {
		return true;
	}

	@Override
	public String getID() {
		// For the file fruits.ddxml this gives "UDICT_fruits".
		return "UDICT_" + getName();
	}

	@Override
	public IDictionScorer getScorer(IDictionProject p) {
		// If building the map or scorer throws, the error is logged and null is returned.
		DictionaryScorer scorer = null;
		try {
			Map<String, Float> map = DictionaryScorer.simpledict(this.getEntries());
			scorer = new DictionaryScorer(this, map, false);
		} catch (Exception e) {
			logger.error(e);
		}
		return scorer;
	}

	@Override
	public boolean isActive() {
		return active;
	}

	@Override
	public void setActive(boolean active) {
		this.active = active;
	}

}
