/*
 * Makes a lighter SAX pass over an output file, collecting only run and segment elements into
 * ReportNodes and their SegmentNodes. Each segment's stakeholder ID is resolved to a name through
 * the given project. The constructor runs scan at once, so getReportNodes is ready as soon as the
 * object exists. Calling scan again parses the file again and appends the same runs a second time.
 */
package com.teltara.ui.util;

import com.teltara.ui.DictionManager;
import com.teltara.ui.models.DictionProject;
import com.teltara.ui.models.IStakeHolder;
import com.teltara.ui.views.output.models.ReportNode;
import com.teltara.ui.views.output.models.SegmentNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class OutputScanner extends DefaultHandler {
	private static final Logger logger = Logger.getLogger(OutputScanner.class);
	private File file;
	private DictionProject project;
	private String fileName;
	private String segmentId;
	private ReportNode reportNode;
	private SegmentNode segmentNode;
	private List<ReportNode> reportNodes = new ArrayList<ReportNode>();

	/**
	 * The project must be set before scan, since segment handling looks stakeholders up in it.
	 */
	public OutputScanner(DictionProject project, File file) {
		this.project = project;
		this.file = file;
		scan();
	}

	public void scan() {
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(file);
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = factory.newSAXParser();
			// A parse error stops at that point, but every run and segment opened before it stays
			// in the list.
			parser.parse(inputStream, this);
		} catch (SAXParseException spe) {
			handleError(spe);
		} catch (Exception e) {
			logger.error(e);
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				// NOOP
			}
		}
	}

	/*
	 * events
	 */

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (qName.equals("run")) {
			reportNode = new ReportNode(file);
			reportNode.setReportName(attributes.getValue("name"));
			reportNode.setReportDate(attributes.getValue("date"));
			// The run is added when it opens, unlike OutputFileParser, so partly read runs remain
			// after an error.
			reportNodes.add(reportNode);
		} else if (qName.equals("segment")) {
			fileName = attributes.getValue("filename");
			segmentId = attributes.getValue("segmentID");

			// Each segment is tied to the run opened most recently.
			segmentNode = new SegmentNode(reportNode, fileName, segmentId);
			segmentNode.setSegmentName(attributes.getValue("segmentname"));
			String stakeHolderId = attributes.getValue("stakeholder");
			if (stakeHolderId != null) {
				// A non-numeric ID throws here, which ends the parse and is logged by scan.
				IStakeHolder stakeHolder = DictionManager.findStakeHolder(
						project, Integer.parseInt(stakeHolderId));
				if (stakeHolder != null) {
					/*
					 * set the name
					 */
					if (stakeHolder.getName() != null) {
						// Without a matching stakeholder or a name, the segment gets no
						// stakeholder name.
						segmentNode.setStakeHolderName(stakeHolder.getName());
					}
				}
			}
			reportNode.getSegmentNodes().add(segmentNode);
		}
	}

	public List<ReportNode> getReportNodes() {
		return reportNodes;
	}

	/*
	 * helpers
	 */
	private void handleError(SAXParseException ex) {
		logger.error(getLocationString(ex));
	}

	// get detail location properties of this parser
	private String getLocationString(SAXParseException ex) {
		StringBuffer sb = new StringBuffer();

		String systemId = ex.getSystemId();
		if (systemId != null) {
			int index = systemId.lastIndexOf('/');
			if (index != -1) {
				systemId = systemId.substring(index + 1);
			}
			sb.append(systemId);
		}
		sb.append(" line: ");
		sb.append(ex.getLineNumber());
		sb.append(" column: ");
		sb.append(ex.getColumnNumber());
		sb.append("  ");
		sb.append(ex.getMessage());

		return sb.toString();
	}
}
