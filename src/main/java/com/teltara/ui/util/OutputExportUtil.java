/*
 * Exports a parsed output file as CSV. export parses sourceFile with OutputFileParser, then writes
 * to targetFile in UTF-8 through ExcelCSVPrinter, using '"' as quote and ',' as separator. It
 * writes one header row, then one row for each segment of the first report. processColumnLabels
 * and processSegment visit the variable groups in the same order, so values line up under their
 * labels. The column set comes from the first segment alone. The helpers use the printer field,
 * which only export assigns.
 */
package com.teltara.ui.util;

import com.Ostermiller.util.ExcelCSVPrinter;
import com.teltara.ui.views.output.models.Field;
import com.teltara.ui.views.output.models.ReportNode;
import com.teltara.ui.views.output.models.SegmentNode;
import com.teltara.ui.views.output.models.Variable;

import java.io.File;
import java.io.OutputStreamWriter;
import java.io.PrintStream;

public class OutputExportUtil {

    private File sourceFile;

    private File targetFile;

    private ExcelCSVPrinter printer;

    /**
     * Eight fixed labels head the field columns, but processSegment writes every Field of a
     * segment. The rows line up only when each segment has exactly eight fields.
     */
    private static final String[] FIELD_COLUMN_LABELS = new String[]{"id1", "id2", "id3", "id4", "id5", "id6", "id7", "id8"};

    public OutputExportUtil(File sourceFile, File targetFile) {
        this.sourceFile = sourceFile;
        this.targetFile = targetFile;
    }

    public void export() throws Exception {
        OutputFileParser parser = new OutputFileParser(sourceFile);
        parser.scan();

        PrintStream ps = new PrintStream(targetFile, "UTF-8");
        OutputStreamWriter writer = new OutputStreamWriter(ps, "UTF-8");
        printer = new ExcelCSVPrinter(writer, '"', ',');

        // only the first report is exported; its first segment supplies the column labels
        ReportNode reportNode = parser.getReports().get(0);
        // An output file with no report, or a first report with no segments, throws here before
        // any row is written.
        SegmentNode firstSegment = reportNode.getSegmentNodes().get(0);

        processColumnLabels(firstSegment);
        printer.writeln();

        for (SegmentNode segment : reportNode.getSegmentNodes()) {
            processSegment(segment);
            printer.writeln();
        }
        // The printer is closed first so its buffered output reaches the writer, then the writer
        // and stream are closed.
        printer.close();
        writer.close();
    }

    private void processColumnLabels(SegmentNode firstSegment) throws Exception {
        for (int i = 0; i < FIELD_COLUMN_LABELS.length; i++) {
            printer.write(FIELD_COLUMN_LABELS[i]);
        }
        printer.write("Segment");

        for (Variable var : firstSegment.getGeneralVariables()) {
            printer.write(var.getLabel());
        }
        for (Variable var : firstSegment.getDictionaryVariables()) {
            printer.write(var.getLabel());
        }
        for (Variable var : firstSegment.getCalculatedVariables()) {
            printer.write(var.getLabel());
        }
        for (Variable var : firstSegment.getMasterVariables()) {
            printer.write(var.getLabel());
        }
        for (Variable var : firstSegment.getCharVariables()) {
            printer.write(var.getLabel());
        }

        // The first ten user dictionary variables (i from 0 to 9) are always written. From the
        // eleventh on, the loop stops at the first one whose name is null or starts with "User
        // Dic". So with fourteen variables and the twelfth named "User Dic 12", eleven columns are
        // written.
        int i = 0;
        for (Variable var : firstSegment.getUserDictionaryVariables()) {
            if (i > 9) {
                if (var.getName() == null || var.getName().startsWith("User Dic")) {
                    break;
                }
            }
            printer.write(var.getName());
            i++;
        }

        printer.write("Folder");
        printer.write("File");
        printer.write("Original File");
        printer.write("Report");
        printer.write("Stakeholder");
        printer.write("Short Option");
        printer.write("Long Option");
        printer.write("Norm");

        for (Variable var : firstSegment.getFinalVariables()) {
            printer.write(var.getLabel());
        }
    }

    private void processSegment(SegmentNode segment) throws Exception {
        for (Field field : segment.getFields()) {
            printer.write(field.getValue());
        }
        printer.write(segment.getSegmentName());

        for (Variable var : segment.getGeneralVariables()) {
            printer.write(var.getValue());
        }
        for (Variable var : segment.getDictionaryVariables()) {
            printer.write(var.getValue());
        }
        for (Variable var : segment.getCalculatedVariables()) {
            printer.write(var.getValue());
        }
        for (Variable var : segment.getMasterVariables()) {
            printer.write(var.getValue());
        }
        for (Variable var : segment.getCharVariables()) {
            printer.write(var.getValue());
        }

        // This applies the same cutoff as the header, so the counts match as long as each segment
        // has the same variable names as the first one.
        int i = 0;
        for (Variable var : segment.getUserDictionaryVariables()) {
            if (i > 9) {
                if (var.getName() == null || var.getName().startsWith("User Dic")) {
                    break;
                }
            }
            printer.write(var.getValue());
            i++;
        }

        printer.write(segment.getFolderName());
        printer.write(segment.getFileName());
        printer.write(segment.getOriginalLocation());

        // The Report column is the segment id up to its first colon, e.g. "r3:17" gives "r3". An
        // id with no colon gives -1, and substring throws.
        int offset = segment.getSegmentId().indexOf(":");
        printer.write(segment.getSegmentId().substring(0, offset));

        // A segment without an author is written under the stakeholder "default".
        String stakeholder = segment.getAuthor() == null ? "default" : segment.getAuthor().getName();

        printer.write(stakeholder);
        printer.write(segment.getShortOption());
        printer.write(segment.getLongOption());
        printer.write(segment.getNorm());

        for (Variable var : segment.getFinalVariables()) {
            printer.write(var.getValue());
        }
    }

}
