/*
 * Holds one extension-point element's suffix list and label, and creates that element's converter
 * on demand.
 */
package com.teltara.ui.conversion;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class DocumentConverterDescription {

	public String extension;
	public String description;
	private IConfigurationElement el;
	private IDocumentConverter converter;

	public DocumentConverterDescription(IConfigurationElement el) {
		this(el, el.getAttribute(ConversionManager.ATT_EXTENSION), el
				.getAttribute(ConversionManager.ATT_DESCRIPTION));
	}

	public DocumentConverterDescription(IConfigurationElement el, String extension, String description) {
		this.el = el;
		this.extension = extension;
		this.description = description;
	}

	/**
	 * Instantiated through the element's converter attribute on the first call and cached; on
	 * CoreException the trace is printed and the field stays null, so a later call tries again.
	 */
	public IDocumentConverter getConverter() {

		if (converter == null) {
			try {
				converter = (IDocumentConverter) el
						.createExecutableExtension(ConversionManager.ATT_CONVERTER);
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
		return converter;
	}

	/**
	 * Matches each semicolon-separated suffix case-sensitively: with 'doc;docx', 'a.docx' matches
	 * but 'a.DOC' does not, so callers lower-case names first.
	 */
	public boolean mightAccept(String file) {
		for (String part : extension.split(";")) {
			if (file.endsWith("." + part)) return true;
		}
		return false;
	}

}
