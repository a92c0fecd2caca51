/*
 * Reads an analysis output XML file with SAX and builds one ReportNode per closed run element,
 * each holding the SegmentNodes found inside it. scan drives the parse. startElement creates the
 * current report, segment, field, author, count list or variable. endElement fills that object
 * from the text gathered by characters and attaches it to its parent. State lives in fields
 * between callbacks, so order in the document matters: stakeholders must come before the segments
 * that name them, and norm and options must come before segments close. Callers read the results
 * afterwards through getReports or getReport.
 */
package com.teltara.ui.util;

import com.teltara.ui.DictionManager;
import com.teltara.ui.models.Colors;
import com.teltara.ui.models.INorm;
import com.teltara.ui.views.output.models.Author;
import com.teltara.ui.views.output.models.Count;
import com.teltara.ui.views.output.models.Field;
import com.teltara.ui.views.output.models.OptionType;
import com.teltara.ui.views.output.models.ReportNode;
import com.teltara.ui.views.output.models.SegmentNode;
import com.teltara.ui.views.output.models.Variable;
import com.teltara.ui.views.output.models.VariableType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class OutputFileParser extends DefaultHandler {
	private static final Logger logger = Logger
			.getLogger(OutputFileParser.class);
	private File file;
	private String fileName;
	/**
	 * Runs are appended only when their run element closes, so a run cut off by a parse error is
	 * not in this list.
	 */
	private List<ReportNode> reports = new ArrayList<ReportNode>();

	/*
	 * report nodes buffers and flags
	 */
	private StringBuilder data;
	/**
	 * Current segment, field and CharN variable, each filled by the end tags that follow its start
	 * tag.
	 */
	private SegmentNode segment;
	private Field field;
	private Variable charVariable;
	/**
	 * Set once a variables element opens; after that, any element not matched by an earlier branch
	 * is treated as a variable name.
	 */
	private boolean inVariables = false;
	private List<Count> counts;
	private float score;
	private String value;
	/**
	 * Variable started by the last known name inside variables; an unknown name leaves it
	 * unchanged, so endElement checks that its name matches before using it.
	 */
	private Variable var;

	/*
	 * temporary place holders
	 */
	private ReportNode report;
	private Count count;
	private Author author;
	/**
	 * Authors keyed by the decimal form of their parsed ID, so a stakeholder ID of 7 is stored
	 * under "7", and a segment's stakeholder attribute must match that text exactly.
	 */
	private Map<String, Author> authorMap = new HashMap<String, Author>();

	/**
	 * Always two decimals: 3.5 becomes "3.50".
	 */
	private static final DecimalFormat decimalFormat = new DecimalFormat("0.00");
	/**
	 * Takes a fraction: 0.1234 becomes "12.3%".
	 */
	private static final DecimalFormat percentFormat = new DecimalFormat(
			"0.0%");
	/**
	 * At most two decimals with trailing zeros dropped: 3.50 becomes "3.5" and 2.0 becomes "2".
	 */
	private static final DecimalFormat noTrailingZerosFormat = new DecimalFormat(
			"0.##");
	/**
	 * Static and shared by every parser; a characters element overwrites entries here, and CharN
	 * elements read them.
	 */
	public static final String[] CHAR_LABELS = new String[] { "Char 1",
			"Char 2", "Char 3", "Char 4", "Char 5" };

	public static final String[] USER_DIC_LABELS = new String[] {
			"User Dic 1", "User Dic 2", "User Dic 3", "User Dic 4",
			"User Dic 5", "User Dic 6", "User Dic 7", "User Dic 8",
			"User Dic 9", "User Dic 10" };

	public OutputFileParser(File file) {
		this.file = file;
	}

	public void scan() {
		fileName = file.getName();
		FileInputStream inputStream = null;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// With external entities off, the parser does not fetch files or URLs that the
			// document names.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = factory.newSAXParser();
			inputStream = new FileInputStream(file);
			parser.parse(inputStream, this);
		} catch (SAXParseException spe) {
			// Malformed XML is logged with its position, and parsing stops there.
			handleError(spe);
		} catch (Exception e) {
			// Other failures are also only logged; examples are a non-numeric fileid or an option
			// name missing from OptionType.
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
		// A new buffer at every start tag means that, at an end tag, data holds only the text
		// since the last opened element, so only leaf elements give their own text.
		data = new StringBuilder();
		if (qName.equals("run")) {
			report = new ReportNode(file);
			report.setReportName(attributes.getValue("name"));
			report.setReportDate(attributes.getValue("date"));

		} else if (qName.equals("segment")) {
			segment = new SegmentNode();
			segment.setFileName(attributes.getValue("filename"));
			// parseInt throws on a missing or non-numeric fileid, which ends the whole parse.
			segment.setFileId(Integer.parseInt(attributes.getValue("fileid")));
			segment.setSegmentName(attributes.getValue("segmentname"));
			segment.setSegmentId(attributes.getValue("segmentID"));
			segment.setOriginalLocation(attributes.getValue("originalfile"));
			segment.setFolderName(attributes.getValue("foldername"));

			String authorId = attributes.getValue("stakeholder");
			// The author must have been parsed earlier in the file; an empty or unknown ID leaves
			// the segment without an author.
			if (authorId != null && authorId.length() > 0) {
				author = authorMap.get(authorId);
				if (author != null) {
					segment.setAuthor(author);
				}
			}
		} else if (qName.equals("norm")) {

		} else if (qName.equals("longoption")) {

		} else if (qName.equals("shortoption")) {

		} else if (qName.equals("field")) {
			field = new Field();
			field.setId(attributes.getValue("id"));
		} else if (qName.equals("stakeholder")) {
			int id = Integer.parseInt(attributes.getValue("ID"));
			Color color = Colors.getColor(Display.getCurrent(),
					attributes.getValue("color"));
			// The name is still empty here and is filled when the stakeholder element closes.
			author = new Author(id, "", color);
		} else if (qName.equals("descriptive")) {

		} else if (qName.equals("CharCount")) {
			// Each count section starts a new list; count elements append to whichever list is
			// current, and the matching end tag copies it into the segment.
			counts = new ArrayList<Count>();
		} else if (qName.equals("InsistenceCount")) {
			counts = new ArrayList<Count>();
		} else if (qName.equals("WordCount")) {
			counts = new ArrayList<Count>();
		} else if (qName.equals("count")) {
			count = new Count();
			count.setKey(attributes.getValue("key"));
			count.setValue(attributes.getValue("val"));
			final float f = Float.parseFloat(attributes.getValue("rel"));
			value = percentFormat.format(f);
			count.setRel(value);
			counts.add(count);
		} else if (qName.equals("AnalyzedText")) {

		} else if (qName.startsWith("characters") || qName.startsWith("Char")) {

		} else if (qName.startsWith("UDICT_")) {
			// handled at end element
		}
		else if (qName.equals("variables")) {
			inVariables = true;
		}

		/** build variable node **/
		else if (inVariables && qName.length() > 0) {
			// Only names that DictionManager knows start a new variable, which takes the known
			// label.
			Variable knownVar = DictionManager.getInstance().getVariable(qName);
			if (knownVar != null) {
				var = new Variable(qName);
				var.setLabel(knownVar.getLabel());
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		/*
		 * shift report nodes
		 */
		if (qName.equals("run")) {
			reports.add(report);
		}

		/*
		 * report data
		 */
		else if (qName.equals("norm")) {
			// The norm is resolved from the element's text by name.
			final INorm norm = DictionManager.getInstance().getNormForName(
					data.toString());
			report.setNorm(norm);
		} else if (qName.equals("longoption")) {
			// valueOf throws for text that is not an OptionType constant, which aborts the parse.
			String longOptionLabel = OptionType.valueOf(data.toString())
					.getLabel();
			report.setLongOption(longOptionLabel);
		} else if (qName.equals("shortoption")) {
			String shortOptionLabel = OptionType.valueOf(data.toString())
					.getLabel();
			report.setShortOption(shortOptionLabel);
		}

		/*
		 * field
		 */
		else if (qName.equals("field")) {
			field.setValue(data.toString());
			segment.addField(field);
		}

		/*
		 * stakeholder -> author instance
		 */
		else if (qName.equals("stakeholder")) {
			author.setName(data.toString());
			// Registered under its ID here, so segments later in the file can find it.
			authorMap.put(String.valueOf(author.getID()), author);
		}

		/*
		 * segments
		 */
		else if (qName.equalsIgnoreCase("segment")) {
			// Copies the report's options and norm label onto the segment, so the norm must
			// already be set on this run.
			report.getSegmentNodes().add(segment);
			segment.setLongOption(report.getLongOption());
			segment.setShortOption(report.getShortOption());
			segment.setNorm(report.getNorm().getLabel());
		}
		/*
		 * descriptives
		 */
		else if (qName.equals("descriptive")) {
			// The text names which count sections this run contains.
			if (data.toString().equals("WordCount")) {
				report.setWordCount(true);
			} else if (data.toString().equals("InsistenceCount")) {
				report.setInsistenceCount(true);
			} else if (data.toString().equals("CharCount")) {
				report.setCharacterCount(true);
			} else if (data.toString().equals("AnalyzedText")) {
				report.setProcessedText(true);
			}
		}

		/*
		 * counts
		 */
		else if (qName.equals("CharCount")) {
			segment.getCharacterCounts().addAll(counts);
		} else if (qName.equals("InsistenceCount")) {
			segment.getInsistenceCounts().addAll(counts);
		} else if (qName.equals("WordCount")) {
			segment.getWordCounts().addAll(counts);
		}
		else if (qName.equals("AnalyzedText")) {
			segment.setProcessedText(data.toString());
		}
		/*
		 * character labels, one per character of the element text
		 */
		else if (qName.equals("characters")) {
			// Each character becomes a quoted label: the text "ab" sets the first two labels to
			// 'a' and 'b', and later positions keep their old labels.
			final char[] chars = data.toString().toCharArray();
			for (int i = 0; i < chars.length; i++) {
				final char c = chars[i];
				final String label = new StringBuilder().append("'")
						.append(String.valueOf(c)).append("'").toString();
				CHAR_LABELS[i] = label;
			}
		}
		/*
		 * CharN values, N being 1-based
		 */
		else if (qName.startsWith("Char")) {

			// CharCount is matched earlier, so only CharN names reach here: "Char3" gives "3",
			// then index 2, then CHAR_LABELS[2].
			Integer index = Integer.parseInt(qName.substring(4));
			index--;
			charVariable = segment.getCharVariables().get(index);
			charVariable.setLabel(CHAR_LABELS[index]);
			// The value is shown as a whole number, for example "12.7" becomes "12".
			charVariable.setValue(showIntValue(data.toString()));
		}
		/*
		 * user dictionary values
		 */
		else if (qName.startsWith("UDICT_")) {
			// Slots are filled in document order: the first free slot takes the name after UDICT_,
			// so UDICT_Fear becomes "Fear", and the value is formatted with two decimals.
			final List<Variable> dictVariables = segment
					.getUserDictionaryVariables();
			final String value = data.toString();
			for (int i = 0; i < 40; i++) {
				final Variable var = dictVariables.get(i);
				// find first variable still carrying its default name
				if (var.getName().startsWith("User Dic")) {
					var.setName(qName.substring(6));
					final float f = Float.parseFloat(value);
					var.setValue(decimalFormat.format(f));
					break;
				}
			}
		}
		/*
		 * populate variable nodes
		 */
		else if (inVariables && qName.length() > 0 && var != null
				&& var.getName().equals(qName) && data.toString() != null) {
			// A null type or any other category adds nothing to the segment.
			final VariableType type = VariableType.findByName(qName);
			if (type != null) {
				/**
				 * general variables
				 */
				if (type.getCategory().equalsIgnoreCase("general")) {
					// 3.50 is stored as "3.5".
					score = Float.parseFloat(data.toString());
					value = noTrailingZerosFormat.format(score);
					this.var.setValue(value);
					segment.getGeneralVariables().add(this.var);
				}
				/**
				 * dictionary = decimal
				 */
				else if (type.getCategory().equalsIgnoreCase("dictionary")) {
					// 2 is stored as "2.00".
					score = Float.parseFloat(data.toString());
					value = decimalFormat.format(score);
					this.var.setValue(value);
					segment.getDictionaryVariables().add(this.var);
				}
				/**
				 * calculated = decimal
				 */
				else if (type.getCategory().equalsIgnoreCase("calculated")) {
					score = Float.parseFloat(data.toString());
					value = decimalFormat.format(score);
					this.var.setValue(value);
					segment.getCalculatedVariables().add(this.var);
				}
				/**
				 * master = decimal
				 */
				else if (type.getCategory().equalsIgnoreCase("master")) {
					score = Float.parseFloat(data.toString());
					value = decimalFormat.format(score);
					this.var.setValue(value);
					segment.getMasterVariables().add(this.var);
				}
				/**
				 * final = at most two decimals
				 */
				else if (type.getCategory().equalsIgnoreCase("final")) {
					score = Float.parseFloat(data.toString());
					value = noTrailingZerosFormat.format(score);
					this.var.setValue(value);
					segment.getFinalVariables().add(this.var);
				}
			}
		}
	}

	public String getFileName() {
		return fileName;
	}

	public List<ReportNode> getReports() {
		return reports;
	}

	/**
	 * Linear search that returns the first run with an equal name, or null if none matches.
	 */
	public ReportNode getReport(String reportName) {
		for (ReportNode report : reports) {
			if (report.getReportName().equals(reportName)) {
				return report;
			}
		}
		return null;
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// Guards against text that arrives before the first start tag.
		if (data != null) {
			data.append(ch, start, length);
		}
	}

	/*
	 * helpers
	 */

	public static String roundOffDouble(final String s) {
		// Rounds to two places: "3.14159" becomes 314.159, rounds to 314, then gives "3.14". Text
		// that is not a number is returned unchanged after the stack trace prints.
		String result = s;
		try {
			final double d = Double.parseDouble(s);
			final double roundOff = Math.round(d * 100.0) / 100.0;
			result = String.valueOf(roundOff);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private String getFormattedDouble(final double val) {
		String str = String.valueOf(val);
		if (Math.abs(val) == 0) {
			str = String.valueOf(0f);
			return str;
		}
		if (Math.abs(val) > 0) {
			final int digitCount = str.length() - str.indexOf('.');
			final int excessDigits = digitCount - 5;
			if (excessDigits > 0) {
				str = str.substring(0, str.length() - excessDigits);
			}
		}
		return str;
	}

	/**
	 * The cast truncates toward zero: "12.7" gives "12" and "-2.9" gives "-2". Text that is not a
	 * number is returned as it was.
	 */
	private String showIntValue(String str) {
		String result = str;
		try {
			final Double d = Double.parseDouble(str);
			final Integer i = d.intValue();
			result = String.valueOf(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Runs one scan on a fixed file and discards the result.
	 */
	public static void main(String[] args) {
		try {
			OutputFileParser util = new OutputFileParser(new File(
					"C:/dev/runtime-diction/Sample/Output/New Output.xml"));
			util.scan();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleError(SAXParseException ex) {
		logger.error(getLocationString(ex));
	}

	// get detail location properties of this parser
	private String getLocationString(SAXParseException ex) {
		// Builds text such as "run.xml line: 4 column: 9  message" from the last path segment of
		// the system id, and leaves the name out when there is none.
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
