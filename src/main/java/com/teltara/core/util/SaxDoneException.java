package com.teltara.core.util;

import org.xml.sax.SAXException;

/**
 * Thrown by a SAX handler to stop parsing early; Toolkit.parse treats it as a normal end.
 */
public class SaxDoneException extends SAXException {
	private static final long serialVersionUID = 1L;
}
