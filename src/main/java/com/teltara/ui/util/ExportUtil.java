/*
 * Writes CSV files with ExcelCSVPrinter, using a double quote as the quote character and the first
 * character of the delimiter string as the separator. Each export deletes any existing target
 * file, creates an empty one, and writes through a UTF-8 writer. exportSwtTableToCsvFile copies an
 * SWT table's column titles and cell texts. exportFromSegmentNode writes one header row and one
 * data row for a segment; createHeaderColumns and createRowData emit columns in the same order so
 * that each label sits above its value. exportInsistenceWords parses an output file and writes one
 * row per insistence-word count.
 */
package com.teltara.ui.util;

import com.Ostermiller.util.ExcelCSVPrinter;
import com.teltara.ui.DictionManager;
import com.teltara.ui.models.DictionProject;
import com.teltara.ui.views.output.models.Count;
import com.teltara.ui.views.output.models.Field;
import com.teltara.ui.views.output.models.ReportNode;
import com.teltara.ui.views.output.models.SegmentNode;
import com.teltara.ui.views.output.models.Variable;

import java.io.File;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.util.List;

import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Utility class for exporting tables and segment nodes to CSV files.
 * 
 */
public class ExportUtil {

	/**
	 * createRowData writes every field of the segment in the place of these eight labels, so
	 * labels and values line up when the segment has eight fields.
	 */
	private static final String[] FIELD_COLUMN_LABELS = {"id1", "id2", "id3",
		"id4", "id5", "id6", "id7", "id8"};

	/**
	 * Both the header loop and the row loop run over this array's length, giving five char
	 * columns.
	 */
	private static String[] CHAR_LABELS = {"Char 1","Char 2",
		"Char 3","Char 4","Char 5"};
	
	/**
	 * Takes the swt table and writes a csv to the export file.
	 * 
	 * @param table
	 * @param csvFile
	 * @param delimiter
	 * @throws Exception
	 */
	public static void exportSwtTableToCsvFile(Table table, File csvFile, String delimiter) throws Exception {
		
		// Deleting and then re-creating the file makes the export start from an empty file.
		if (csvFile.exists()) {
			csvFile.delete();
		}
		csvFile.createNewFile();
		
		PrintStream ps = new PrintStream(csvFile, "UTF-8");
		OutputStreamWriter writer = new OutputStreamWriter(ps, "UTF-8");
		// Only the first character of the delimiter is used, so ";" gives semicolon-separated
		// output; an empty delimiter throws ArrayIndexOutOfBoundsException.
		ExcelCSVPrinter ecsvp = new ExcelCSVPrinter(writer, '\"', delimiter.toCharArray()[0]);
		
		String value = null;
		int columnCount = table.getColumnCount();
		TableColumn[] columnLabels = table.getColumns();
		
		for (int i = 0; i < columnLabels.length; i++) {
			// Disposed columns are skipped, so the header row can have fewer cells than the data
			// rows.
			if (!table.isDisposed() && !columnLabels[i].isDisposed()) {
				value = columnLabels[i].getText();
				ecsvp.write(value);
			}
		}
		ecsvp.writeln();
		
		TableItem[] items = table.getItems();
		for (int i = 0; i < items.length; i++) {
			// Each item is read for every column index, from 0 to getColumnCount minus 1.
			for (int j = 0; j < columnCount; j++) {
				if (!table.isDisposed() && !items[i].isDisposed()) {
					value = items[i].getText(j);
					ecsvp.write(value);
				}
			}
			ecsvp.writeln();
		}
		
		// The printer is closed first so that its output reaches the writer before the writer is
		// closed.
		ecsvp.close();
		writer.close();
	}
	
	/**
	 * Takes a segment node and writes a csv to file.
	 * 
	 * @param segmentNode
	 * @param exportFile
	 * @param delimiter
	 */
	public static void exportFromSegmentNode(SegmentNode segmentNode, File exportFile, String delimiter) throws Exception {

		if (exportFile.exists()) {
			exportFile.delete();
		}
		exportFile.createNewFile();
		
		PrintStream ps = new PrintStream(exportFile, "UTF-8");
		OutputStreamWriter writer = new OutputStreamWriter(ps, "UTF-8");
		ExcelCSVPrinter ecsvp = new ExcelCSVPrinter(writer, '\"', delimiter.toCharArray()[0]);

		// The header row and the data row are each ended by writeln.
		createHeaderColumns(ecsvp, segmentNode);
		ecsvp.writeln();
		createRowData(ecsvp, segmentNode);
		ecsvp.writeln();

		ecsvp.close();
		writer.close();
		
	}

	/**
	 * Writes one csv line per insistence word of every segment of every report in the output
	 * file.
	 * 
	 * @param project
	 * @param outputFile
	 * @param exportFile
	 * @param delimiter
	 */
	public static void exportInsistenceWords(DictionProject project, File outputFile, File exportFile, String delimiter) throws Exception {

		// The output file is parsed before the export file is deleted, so a parse failure leaves
		// any existing export file untouched.
		OutputFileParser parser = new OutputFileParser(outputFile);
		parser.scan();

		if (exportFile.exists()) {
			exportFile.delete();
		}
		exportFile.createNewFile();
		
		PrintStream ps = new PrintStream(exportFile, "UTF-8");
		OutputStreamWriter writer = new OutputStreamWriter(ps, "UTF-8");
		ExcelCSVPrinter ecsvp = new ExcelCSVPrinter(writer, '\"', delimiter.toCharArray()[0]);

		// These six labels match the six values written for each count below.
		ecsvp.writeln(new String[] {"Report", "File", "Segment", "Word", "Count", "Relative"});
		for (ReportNode report : parser.getReports()) {
			for (SegmentNode segmentNode : report.getSegmentNodes()) {
				for (Count count : segmentNode.getInsistenceCounts()) {
					// Writes one row per count, repeating the report, file and segment names on
					// every row.
					ecsvp.writeln(new String[] {report.getReportName(), segmentNode.getFileName(),
						segmentNode.getSegmentName(), count.getKey(), count.getValue(), count.getRel()});
				}
			}
		}

		ecsvp.close();
		writer.close();
	}


	/**
	 * Must write its columns in the same order and number as createHeaderColumns, or the values
	 * shift under the wrong labels.
	 */
	private static void createRowData (ExcelCSVPrinter ecsvp, SegmentNode segmentNode) throws Exception {

		List<Field> fields = segmentNode.getFields();
		for (int i = 0; i < fields.size(); i++ ) {
			ecsvp.write(fields.get(i).getValue());
		}
		
		// The segment name follows the fields, matching the Segment column in the header.
		ecsvp.write(segmentNode.getSegmentName());

		for (int i = 0; i < segmentNode.getGeneralVariables().size(); i++ ) {
			Variable var = segmentNode.getGeneralVariable(i);
			ecsvp.write(var.getValue());
		}

		for (int i = 0; i < segmentNode.getDictionaryVariables().size(); i++ ) {
			Variable var = segmentNode.getDictionaryVariable(i);
			ecsvp.write(var.getValue());
		}

		for (int i = 0; i < segmentNode.getCalculatedVariables().size(); i++ ) {
			Variable var = segmentNode.getCalculatedVariable(i);
			ecsvp.write(var.getValue());
		}
		
		for (int i = 0; i < segmentNode.getMasterVariables().size(); i++ ) {
			Variable var = segmentNode.getMasterVariable(i);
			ecsvp.write(var.getValue());
		}

		for (int i = 0; i < CHAR_LABELS.length; i++ ) {
			Variable var = segmentNode.getCharForIndex(i);
			ecsvp.write(var.getValue());
		}
		
		
		// Ten user dictionary slots, matching the ten User Dic columns in the header.
		for (int i = 0; i < 10; i++) {			
			Variable var = segmentNode.getUserDictionaryVariable(i);
			ecsvp.write(var.getValue());			
		}
		

		ecsvp.write(segmentNode.getFolderName());
		ecsvp.write(segmentNode.getFileName());
		ecsvp.write(segmentNode.getOriginalLocation());
		// The Report column takes the part of the segment id before the first colon; for example,
		// "rep1:seg3" gives "rep1". An id with no colon gives an offset of -1, and substring then
		// throws.
		int offset = segmentNode.getSegmentId().indexOf(":");
		String value = segmentNode.getSegmentId().substring(0, offset);
		ecsvp.write(value);
		
		
		// A segment without an author shows "default" in the Stakeholder column.
		if (segmentNode.getAuthor() == null) {
			ecsvp.write("default");
		}
		else {
			ecsvp.write(segmentNode.getAuthor().getName());
		}
		ecsvp.write(segmentNode.getShortOption());
		ecsvp.write(segmentNode.getLongOption());

		ecsvp.write(segmentNode.getNorm());
		
		for (int i = 0; i < segmentNode.getFinalVariables().size(); i++ ) {
			Variable var = segmentNode.getFinalVariable(i);
			ecsvp.write(var.getValue());
		}
	}



	private static void createHeaderColumns(ExcelCSVPrinter ecsvp,  SegmentNode segmentNode) throws Exception {
		
		//Write fields columns first
		for (int i = 0; i < FIELD_COLUMN_LABELS.length; i++) {
			String value = FIELD_COLUMN_LABELS[i];
			ecsvp.write(value);
		}
		ecsvp.write("Segment");

		// Header labels come from DictionManager's lists for each category, while createRowData
		// takes values from the segment's own lists, so both must have the same length for each
		// category.
		List<Variable> generalVariables = DictionManager.getInstance().getVariablesByCategory("general");
		for (int i = 0; i < generalVariables.size(); i++) {
			Variable var = generalVariables.get(i);
			ecsvp.write(var.getLabel());
		}

		List<Variable> dictionaryVariables = DictionManager.getInstance().getVariablesByCategory("dictionary");
		for (int i = 0; i < dictionaryVariables.size(); i++) {
			Variable var = dictionaryVariables.get(i);
			ecsvp.write(var.getLabel());
		}
		
		List<Variable> calculatedVariables = DictionManager.getInstance().getVariablesByCategory("calculated");
		for (int i = 0; i < calculatedVariables.size(); i++) {
			Variable var = calculatedVariables.get(i);
			ecsvp.write(var.getLabel());
		}
		
		List<Variable> masterVariables = DictionManager.getInstance().getVariablesByCategory("master");
		for (int i = 0; i < masterVariables.size(); i++) {
			Variable var = masterVariables.get(i);
			ecsvp.write(var.getLabel());
		}
		
		for (int i = 0; i < CHAR_LABELS.length; i++) {
			// Uses the segment's own label for each char variable, falling back to "Char 1" to
			// "Char 5" when the label is null.
			String value = segmentNode.getCharVariables().get(i).getLabel();
			if (value == null)
				value = CHAR_LABELS[i];
			ecsvp.write(value);				
		}
		
		for (int i = 0; i < 10; i++) {
			// User dictionary columns are headed by the variable name, or "User Dic n" when the
			// name is null; for example, i = 0 gives "User Dic 1".
			String value = segmentNode.getUserDictionaryVariable(i).getName();
			if (value == null)
				value = "User Dic " +String.valueOf(i+1);
			ecsvp.write(value);				
		}
		
		// These fixed labels follow the order of createRowData: folder, file, original location,
		// report, author, short option, long option, then norm.
		ecsvp.write("Folder");
		ecsvp.write("File");
		ecsvp.write("Original File");
		ecsvp.write("Report");
		ecsvp.write("Stakeholder");
	    ecsvp.write("Short Option");
	    ecsvp.write("Long Option");

	    ecsvp.write("Norm");
	    
		// Final variables come last in both the header and the data row.
		List<Variable> finalVariables = DictionManager.getInstance().getVariablesByCategory("final");
		for (int i = 0; i < finalVariables.size(); i++) {
			Variable var = finalVariables.get(i);
			ecsvp.write(var.getLabel());
		}
	}
}
