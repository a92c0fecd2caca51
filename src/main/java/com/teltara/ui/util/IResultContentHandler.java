package com.teltara.ui.util;

import org.xml.sax.ContentHandler;

/**
 * A SAX content handler that also hands back a typed value once parsing has finished.
 */
public interface IResultContentHandler<T> extends ContentHandler {

	/**
	 * Return the result of parsing.
	 * 
	 * @return the result of parsing
	 */
	public T getResult();

}
