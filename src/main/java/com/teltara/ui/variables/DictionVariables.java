/*
 * Loads the built-in dictionary variables by scanning the plugin bundle's resources/variables
 * folder for XML files and parsing each file with SAX. Each variable element's type attribute
 * picks a Handler, which builds the variable from the element's attributes and then receives the
 * nested elements and text until the variable element closes. Parse and configuration errors are
 * logged and rethrown as IOException naming the file.
 */
package com.teltara.ui.variables;

import com.teltara.ui.models.IDictionVariable;
import com.teltara.ui.util.EnumerationIterator;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Platform;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DictionVariables {

	private static final Logger logger = Logger.getLogger(DictionVariables.class);
	
	public static final Integer MAX_FILE_PROCESS = 1000;

	static final String BUILTIN_DICT_DIR = "resources/variables";

	public static Collection<IDictionVariable> getBuiltinDictionaryVariables() throws IOException{
		ArrayList<IDictionVariable> result = new ArrayList<IDictionVariable>();
		// findEntries searches recursively with no file pattern, so every entry is returned and
		// the .xml filter below does the selection; a null result means the folder was not found.
		Enumeration<?> urls = Platform.getBundle("com.teltara.ui").findEntries(BUILTIN_DICT_DIR, null, true);
		if(urls==null)
			throw new IOException("Could not locate built-in dictionaries!");
		for(URL url:new EnumerationIterator<URL>(urls))
			if(url.toString().endsWith(".xml"))
				result.addAll(getBuiltinDictionaryVariable(url));
		
		result.trimToSize();
		return result;
	}

	public static Collection<IDictionVariable> getBuiltinDictionaryVariable(URL url) throws IOException{
		final ArrayList<IDictionVariable> result = new ArrayList<IDictionVariable>();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			// no external entities are resolved while parsing
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = factory.newSAXParser();
			saxParser.parse(url.openStream(), new DefaultHandler(){

				private Handler<IDictionVariable> handler;
				
				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
					// Nested elements are forwarded only while a handler is active, that is,
					// between a variable's start and end tags; elements outside any variable are
					// ignored.
					if (qName.equals("variable")) {
						String type = attributes.getValue("type");
						if(type==null)
							throw new SAXException("Variable does not have type!");
						if (type.equals("linear"))
							handler = LinearCalculatedVariable.getHandler();
						else if (type.equals("dictionary"))
							handler = DictionaryVariable.getHandler();
						else if (type.equals("calculated"))
							handler = CalculatedVariable.getHandler();							
						else
							throw new SAXException("Unknown or null type: "+type);
						// The variable is added as soon as its start tag is read; later content
						// still changes it through the handler, which for dictionaries keeps a
						// reference to the same object.
						IDictionVariable v = handler.initialize(attributes);
						result.add(v);
					}
					else if(handler!=null)
						handler.startElement(uri, localName, qName, attributes);
				}

				@Override
				public void characters(char[] ch, int start, int length) throws SAXException {
					if(handler!=null)
						handler.characters(ch, start, length);
				}

				@Override
				public void endElement(String uri, String localName, String qName) throws SAXException {
					if (qName.equals("variable")) {
						// Clearing the handler stops text and elements between variables from
						// reaching the previous variable's handler.
						handler = null;
					}
					else if(handler!=null)
						handler.endElement(uri, localName, qName);
				}
			});
			return result;
		} catch (SAXException e) {
			logger.error(e);
			throw new IOException(new StringBuilder().append(url).append("\n").append(e.getClass()).append("\n").append(e.getMessage()).toString());
		} catch (ParserConfigurationException e) {
			logger.error(e);
			throw new IOException(new StringBuilder().append(url).append("\n").append(e.getClass()).append("\n").append(e.getMessage()).toString());
		}
	}

}
