package com.teltara.ui.util;

import com.teltara.core.util.Toolkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;

/**
 * DOM helpers for the settings and dictionary files.
 */
public class XmlUtil {

	/**
	 * Escapes text for a quoted attribute value.
	 */
	public static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	 * The first child element with the given local name, or null.
	 */
	public static Element getFirstChildElement(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getLocalName())) {
				return (Element) n;
			}
		}
		return null;
	}

	public static Document loadXmlDocument(InputStream in, EntityResolver resolver) throws Exception {
		// Build the parser
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		docBuilderFactory.setValidating(false);
		// Namespace awareness is required: callers match elements with getLocalName(), which is
		// null for elements built by a builder that is not namespace aware.
		docBuilderFactory.setNamespaceAware(true);
		// don't resolve external entities or DTDs
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// This feature name is only understood by Xerces-based parsers. An unsupported feature
		// makes setFeature throw.
		docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
		docBuilder.setEntityResolver(resolver);

		return docBuilder.parse(in);
	}

	/**
	 * The document as indented XML text.
	 */
	public static String transformXML(Document doc) throws Exception {
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.INDENT, "yes");
		StringWriter sw = new StringWriter();
		t.transform(new DOMSource(doc), new StreamResult(sw));
		return sw.toString();
	}

	public static void writeFile(File f, String content, String encoding) throws IOException {
		Files.write(f.toPath(), content.getBytes(encoding));
	}

	public static void writefile(File f, String content) throws IOException {
		Toolkit.writefile(f, content);
	}
}
