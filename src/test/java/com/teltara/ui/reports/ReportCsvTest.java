/*
 * Checks the CSV that the two exporters write from the fixture's output file, read back with
 * ReportFixture.csv and looked up by header name through cell. The fixture project is built once
 * for the class and deleted after all tests, and each test writes into its own temporary folder.
 * One test exports a single segment parsed by OutputFileParser, one exports the whole file, and
 * one exports a copy of the file with a non-ASCII stakeholder name.
 */
package com.teltara.ui.reports;

import static com.teltara.ui.reports.ReportFixture.csv;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.teltara.ui.util.ExportUtil;
import com.teltara.ui.util.OutputExportUtil;
import com.teltara.ui.util.OutputFileParser;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The CSV rows ExportUtil (one segment) and OutputExportUtil (a whole report) write for the output
 * file of {@link ReportFixture}: every row as long as the header, each value under its column.
 */
class ReportCsvTest {

	/**
	 * All tests share this fixture, so none may change its output file; the encoding test edits a
	 * copy in its own folder instead.
	 */
	private static ReportFixture fx;

	@TempDir
	File dir;

	@BeforeAll
	static void create() throws Exception {
		fx = ReportFixture.create("Csv");
	}

	@AfterAll
	static void delete() throws Exception {
		fx.delete();
	}

	/**
	 * Looks the column up by its header in row 0 and returns that row's cell; a missing header
	 * fails with the header list instead of an index error.
	 */
	private static String cell(List<List<String>> rows, int row, String column) {
		int i = rows.get(0).indexOf(column);
		assertFalse(i < 0, "no column " + column + " in " + rows.get(0));
		return rows.get(row).get(i);
	}

	@Test
	void segmentExportHasTenUserDictionarySlotsAndTheAuthor() throws Exception {
		File target = new File(dir, "segment.csv");
		// The File Report Viewer exports the segment node its own parse of the output file gives.
		OutputFileParser parser = new OutputFileParser(fx.output);
		parser.scan();
		// Index 1 is the second segment, R1:2 by Ann; the separator goes in as a string here,
		// while csv takes it as a char.
		ExportUtil.exportFromSegmentNode(parser.getReports().get(0).getSegmentNodes().get(1), target, ";");
		List<List<String>> rows = csv(target, ';');
		assertEquals(2, rows.size());
		assertEquals(rows.get(0).size(), rows.get(1).size(), "the header and the row line up");
		assertEquals(List.of("id1", "id2", "id3", "id4", "id5", "id6", "id7", "id8", "Segment"), rows.get(0).subList(0, 9));
		assertEquals(List.of("k2", "y,2", "0", "0", "0", "0", "0", "0", "Segment 2 : x"), rows.get(1).subList(0, 9));
		// segment 2: U<i> = i + 2/4, two decimals; the eleventh dictionary has no slot here
		for (int i = 1; i <= 10; i++) {
			assertEquals(i + ".50", cell(rows, 1, "U" + i));
		}
		assertFalse(rows.get(0).contains("U11"));
		// The fixture writes NWordTokens as 100 n with three decimals, 200.000 for this segment,
		// and the export gives it as 200.
		assertEquals("200", cell(rows, 1, "Total Words Analyzed"));
		assertEquals("2.50", cell(rows, 1, "Numerical Terms"));
		assertEquals("1", cell(rows, 1, "'!'"));
		assertEquals("Ann", cell(rows, 1, "Stakeholder"));
		assertEquals("R1", cell(rows, 1, "Report"));
		assertEquals("Segmented", cell(rows, 1, "Long Option"));
		assertEquals("General Texts", cell(rows, 1, "Norm"));
		assertEquals("2.5", cell(rows, 1, "Word Characters Analyzed"));
	}

	@Test
	void reportExportKeepsNamedDictionariesPastTheTenthAndDefaultsTheAuthor() throws Exception {
		File target = new File(dir, "report.csv");
		new OutputExportUtil(fx.output, target).export();
		List<List<String>> rows = csv(target, ',');
		assertEquals(4, rows.size(), "a header and three segments");
		for (List<String> row : rows) {
			assertEquals(rows.get(0).size(), row.size());
		}
		for (int n = 1; n <= 3; n++) {
			assertEquals(List.of("k" + n, "y," + n), rows.get(n).subList(0, 2));
			assertEquals(String.valueOf(100 * n), cell(rows, n, "Total Words Analyzed"));
			// U11 is 11 + n / 4, so 11.25, 11.50 and 11.75: "11." followed by 25 n padded to two
			// digits.
			assertEquals(String.format("11.%02d", 25 * n), cell(rows, n, "U11"));
			// Segment 3 has no stakeholder attribute, so this exporter fills in default.
			assertEquals(n < 3 ? "Ann" : "default", cell(rows, n, "Stakeholder"));
			assertEquals((n < 3 ? "a" : "b") + ".txt.dfxml", cell(rows, n, "File"));
		}
		assertFalse(rows.get(0).contains("User Dic 12"), "no columns past the named dictionaries");
	}

	@Test
	void bothExportsWriteUtf8WhateverThePlatformCharset() throws Exception {
		File out = new File(dir, "out.xml");
		// csv decodes as UTF-8, so an export in any other charset would not give the renamed
		// stakeholder back.
		ReportFixture.write(out, ReportFixture.read(fx.output).replace(">Ann<", ">\u00c4nn<"));
		File segment = new File(dir, "segment.csv");
		File report = new File(dir, "report.csv");
		OutputFileParser parser = new OutputFileParser(out);
		parser.scan();
		ExportUtil.exportFromSegmentNode(parser.getReports().get(0).getSegmentNodes().get(0), segment, ";");
		new OutputExportUtil(out, report).export();
		assertEquals("\u00c4nn", cell(csv(segment, ';'), 1, "Stakeholder"));
		assertEquals("\u00c4nn", cell(csv(report, ','), 1, "Stakeholder"));
	}
}
