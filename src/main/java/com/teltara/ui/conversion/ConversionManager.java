/*
 * Collects the document converters declared under the com.teltara.ui.converters extension point
 * and sends each source file to one of them. A single lazily created instance reads the registry
 * once into a list of descriptions. That list feeds the name and pattern arrays and the convert
 * lookup. Callers converting many files wrap them in beginConversion and endConversion, possibly
 * nested, so each converter used in between gets one beginMany and one endMany for the whole
 * batch.
 */
package com.teltara.ui.conversion;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class ConversionManager {

	private final Logger logger = Logger.getLogger(getClass().getName());
	private static final String CONVERTEREXTENSIONPOINT_ID = "com.teltara.ui.converters";

	/**
	 * Attribute names read from each configuration element; DocumentConverterDescription reads
	 * them as well, so they have package visibility.
	 */
	static final String ATT_EXTENSION = "extension";
	static final String ATT_DESCRIPTION = "target_description";
	static final String ATT_CONVERTER = "converter";

	public List<DocumentConverterDescription> converters;

	private static ConversionManager singleton;

	/**
	 * The instance is created on the first call and returned by every later call, so the extension
	 * registry is read only once.
	 */
	public static ConversionManager getInstance() {

		if (singleton == null) {
			singleton = new ConversionManager();
		}
		return singleton;
	}

	protected ConversionManager() {

		this.converters = new ArrayList<DocumentConverterDescription>();
		// references the extension point "com.teltara.ui.converters"
		IExtensionPoint epoint = Platform.getExtensionRegistry()
				.getExtensionPoint(CONVERTEREXTENSIONPOINT_ID);
		IExtension[] extensions = epoint.getExtensions();
		for (IExtension extension : extensions) {
			IConfigurationElement[] configurationElements = extension
					.getConfigurationElements();
			for (IConfigurationElement el : configurationElements) {
				// One description per configuration element, not per extension, so one extension
				// can contribute several converters; no converter class is instantiated yet.
				converters.add(new DocumentConverterDescription(el));
			}
		}
	}

	/**
	 * One label per description in list order, plus an all-formats entry at index 0; descriptions
	 * Word with 'doc;docx' and PDF with 'pdf' give 'All Diction Documents (*.doc, *.docx, *.pdf)',
	 * 'Word (*.doc, *.docx)', 'PDF (*.pdf)'.
	 */
	public String[] getNames() {

		ArrayList<String> result = new ArrayList<String>();
		StringBuilder allextensions = new StringBuilder();
		for (int i = 0; i < converters.size(); i++) {
			DocumentConverterDescription c = converters.get(i);
			StringBuilder extensions = new StringBuilder();
			for (String part : c.extension.split(";")) {
				if (extensions.length() != 0)
					extensions.append(", ");
				extensions.append("*.").append(part);
			}
			String ext = extensions.toString();
			result.add(c.description + " (" + ext + ")");
			if (allextensions.length() > 0) allextensions.append(", ");
			allextensions.append(ext);
		}
		result.add(0, "All Diction Documents ("+allextensions+")");
		return result.toArray(new String[result.size()]);
	}

	public Collection<DocumentConverterDescription> getConverters() {

		return converters;
	}

	/**
	 * Same layout and indices as getNames, but patterns are joined with semicolons; the example
	 * above yields '*.doc;*.docx;*.pdf', '*.doc;*.docx', '*.pdf'.
	 */
	public String[] getExtensions() {

		ArrayList<String> result = new ArrayList<String>();
		StringBuilder allextensions = new StringBuilder();
		for (int i = 0; i < converters.size(); i++) {
			StringBuilder ext = new StringBuilder();
			for (String part : converters.get(i).extension.split(";")) {
				if (ext.length() > 0) ext.append(";");
				ext.append("*.").append(part);
			}
			result.add(ext.toString());
			if (allextensions.length() > 0) allextensions.append(';');
			allextensions.append(ext);
		}
		result.add(0, allextensions.toString());
		return result.toArray(new String[result.size()]);
	}

	/**
	 * Nesting depth of beginConversion calls not yet matched by endConversion.
	 */
	private int stack = 0;
	/**
	 * Converters that received beginMany during the current outermost batch.
	 */
	private Set<IDocumentConverter> inMany = new HashSet<IDocumentConverter>();

	public void beginConversion() {
		stack++;
	}

	public void endConversion() {
		// Extra calls never push the depth below zero; at zero, every converter used in the batch
		// gets endMany and the set is emptied, so the next batch calls beginMany again.
		if (stack > 0) stack--;
		if (stack == 0) {
			for (IDocumentConverter idc : inMany) idc.endMany();
			inMany.clear();
		}
	}

	/**
	 * Tries descriptions in registry order and uses the first whose suffix list matches the
	 * lower-cased name and whose converter accepts the file; ID is passed on unchanged.
	 */
	public void convert(File source, File target, int ID) throws Exception {

		// look for converter that can handle this extension (usually the lowercase extension)
		for (DocumentConverterDescription dcd : converters) {
			if (dcd.mightAccept(source.getName().toLowerCase())) {
				IDocumentConverter idc = dcd.getConverter();
				if (idc.accept(source)) {
					logger.debug("Converting " + source + " -> " + target + " using " + dcd.description
							+ " / " + idc);
					// Set.add is true only the first time, so within a batch a converter gets
					// beginMany once, before its first file; outside a batch neither hook is
					// called.
					if (stack > 0 && inMany.add(idc))
						idc.beginMany();
					idc.convert(source, target, ID);
					return;
				}
			}
		}
		// try extensions that are currently not recognized
		for (DocumentConverterDescription dcd : converters) {
			// Second pass for names no suffix matched: only descriptions listing txt among their
			// suffixes match this probe name, and their converters are offered the file as it is.
			if (dcd.mightAccept("bla.txt")) {
				IDocumentConverter idc = dcd.getConverter();
				if (idc.accept(source)) {
					logger.debug("hack Converting " + source + " -> " + target + " using " + dcd.description
							+ " / " + idc);
					if (stack > 0 && inMany.add(idc))
						idc.beginMany();
					try {
						idc.convert(source, target, ID);
					}
					catch (Exception e) {
						// this was a blind shot, and it missed: the caller reports the file
						throw e;
					}
					return;
				}
			}
		}
		throw new IllegalArgumentException(
				"File " + source + " not recognized");
	}
}
