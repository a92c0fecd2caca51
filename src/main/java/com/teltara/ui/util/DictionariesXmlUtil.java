/*
 * Reads and writes a user dictionary as XML: a dictionary root element with an optional active
 * attribute and one entry child per word. parseFile loads the file given to the constructor
 * through XmlUtil and builds a UserDictionary from the entry children of the root. writeFile
 * builds a new DOM from a UserDictionary and has XmlUtil write it as UTF-8 to the file it is
 * given. The doc, root and dictionary fields are replaced on every call, so each call reuses the
 * instance's state.
 */
package com.teltara.ui.util;

import com.teltara.ui.models.UserDictionary;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DictionariesXmlUtil {

    private final Logger logger = Logger.getLogger(getClass().getName());
	
	public static final String DICTIONARY = "dictionary";
	public static final String ENTRY = "entry";
	public static final String ACTIVE = "active";
	
	private Document doc;
	private Element root;
	private UserDictionary dictionary;
	private File file;

	public DictionariesXmlUtil(File file) {
		this.file = file;
	}
	
	/**
	 * Any failure is logged rather than thrown, and the method returns the dictionary field, which
	 * is null on a new instance if nothing was built before the failure.
	 */
	public UserDictionary parseFile()  {
		
		try {
	        InputStream is = new FileInputStream(file);
	        doc = XmlUtil.loadXmlDocument(is, null);
	        root = doc.getDocumentElement();
			dictionary = this.createDictionary(root);
		} catch (Exception e) {
			logger.error(e);
		}
		return this.dictionary;
	}
	
	private UserDictionary createDictionary(Element root) {

		dictionary = new UserDictionary(file);
		Element entryElement = null;
		String value = null;
		NodeList nodeList = root.getChildNodes();
		
		boolean active = true;
		// Without the attribute the dictionary is active; with it, any value other than "true" in
		// any letter case gives false.
		if (root.hasAttribute(ACTIVE)) {
			active = Boolean.valueOf(root.getAttribute(ACTIVE));
		}
		dictionary.setActive(active);
		
		for (int i = 0; i < nodeList.getLength(); i ++) {
			
			Node node = nodeList.item(i);
			
			// Only direct children of the root that are entry elements are read; deeper elements
			// and text nodes are skipped.
			if (node.getNodeType() == Node.ELEMENT_NODE && node.getLocalName().equals(ENTRY)) {
				entryElement = (Element)node;
				// The text is added as it is, including any surrounding whitespace.
				value = entryElement.getTextContent();
				if (value != null) {
					dictionary.getEntries().add(value);
				}
			}
		}
		return dictionary;
	}
	
	/**
	 * Persists the entries of this user dictionary to a permanent file
	 */
	public void writeFile(UserDictionary dictionary, File file) {
		this.dictionary = dictionary;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			doc = db.newDocument();
		} catch (Exception e) {
			logger.error(e);
			// If no DocumentBuilder can be created, the error is logged and nothing is written.
			return;
		}
		
		root = doc.createElement(DICTIONARY);
		doc.appendChild(root);
		
		root.setAttribute(ACTIVE, Boolean.toString(dictionary.isActive()));
		Element entryElement = null;
		for (String value: dictionary.getEntries() ) {
			entryElement = doc.createElement(ENTRY);
			root.appendChild(entryElement);
			entryElement.setTextContent(value);
		}
		// Calls the private overload that serialises the document and writes it to disk.
		writeFile(file, doc);
	}

	private void writeFile(File file, Document doc) {
		logger.debug("persisting dictionary to file: " + file.getAbsolutePath() );
		String contents;
		try {
			contents = XmlUtil.transformXML(doc);
			// Errors in transforming or writing are logged and are not passed back to the caller.
			XmlUtil.writeFile(file, contents, "UTF-8");
		} catch (Exception e) {
			logger.error(e);
		}
	}

}
