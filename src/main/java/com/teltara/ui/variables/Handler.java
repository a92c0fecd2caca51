package com.teltara.ui.variables;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Dictionary handlers are the classes that actually parse the XML files.
 * 
 * @param <T> the class the file is parsed into
 */
public abstract class Handler<T> extends DefaultHandler {
	/**
	 * <p>
	 * Initialize the object. For some dictionaries, initialization may be enough.
	 * </p><p>
	 * However, if more input is to follow, then this is certainly NOT the place to
	 * set up an instance of StringBuffer ...
	 * </p>
	 * @param attributes the attributes of the variable element
	 * @return the initialized object
	 */
	abstract T initialize(Attributes attributes);

}
