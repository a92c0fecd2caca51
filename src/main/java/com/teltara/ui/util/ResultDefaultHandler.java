/*
 * Joins SAX's no-op DefaultHandler with IResultContentHandler; subclasses supply that interface's
 * methods.
 */
package com.teltara.ui.util;

import org.xml.sax.helpers.DefaultHandler;

public abstract class ResultDefaultHandler<T> extends DefaultHandler implements
		IResultContentHandler<T> {

}
