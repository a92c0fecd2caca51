package com.teltara.ui.util;

import com.teltara.ui.views.output.models.Variable;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Platform;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Some aspects of the UI require a few Variable objects for control purposes
 * (tell the UI whether it should show a dialog for missing R&S etc) whose value
 * is instead stored directly in profile/segment metadata. This class reads them
 * 
 *
 */
public class ConstantsUtil {

	private static final Logger logger = Logger.getLogger(ConstantsUtil.class);
	
	// Note: Only variables defined in this file will be included by this util class
	private static final String CONSTANTS_FILE = "resources/constants.xml";
	
	/**
	 * The constants file is read from the UI bundle on every call; nothing is cached.
	 */
	public static List<Variable> getConstantsVariables() throws IOException {
		URL url = Platform.getBundle("com.teltara.ui").getEntry(CONSTANTS_FILE);
		try (InputStream in = url.openStream()) {
			return fromXML(in);
		}
	}
	
	public static List<Variable> fromXML(InputStream xmlStream) throws IOException {
		
		final List<Variable> result = new ArrayList<Variable>();
		
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			// external entities are not resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = factory.newSAXParser();
			saxParser.parse(xmlStream, new DefaultHandler() {
				
				// The variable being read. A nested variable element silently replaces the outer
				// one instead of failing.
				Variable variable;
				
				public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
					if(qName.equals("variable")){
						String category = attributes.getValue("cat");
						// The "id" attribute becomes the variable's name.
						String name = attributes.getValue("id");
						String label = attributes.getValue("label");
						variable = new Variable(name, label,category);
					}
				}
				
				public void endElement(String uri, String localName, String qName) throws SAXException {
					if(qName.equals("variable")){
						if (variable == null)
							throw new SAXException("Weird!");
						// Variables whose category comes back null are not returned.
						if (variable.getCategory() != null)
							result.add(variable);
						variable = null;
					}
				}
			});
		} catch (SAXException e) {
			logger.error(e);
			// The failure is rethrown as IOException with the stream, the class and the message as
			// text. The cause is not attached.
			throw new IOException (xmlStream + "\n" + e.getClass() + "\n" + e.getMessage() );
		} catch (ParserConfigurationException e) {
			logger.error(e);
			throw new IOException (xmlStream + "\n" + e.getClass() + "\n" + e.getMessage()  );
		}
		// The list is in document order and is empty if the file defines no variables.
		return result;
		
	}
	
	

}
