/*
 * Scoring tests that run the engine directly through Analysis.run, with no dialogs, and read the
 * segments back from the output file. All tests share one project, created in BeforeAll with a
 * user dictionary holding "alpha" and deleted in AfterAll, and the one settings object s. analyse
 * sets the long and short options before each run, and tests that change authors, field names or
 * descriptives put them back in finally so later tests see the defaults. Every run writes
 * Output/4-out.xml under a report name of its own, which segments then picks out again.
 */
package com.teltara.ui.analysis;

import static com.teltara.ui.OsgiTestSupport.ui;
import static com.teltara.ui.analysis.Analysis.general;
import static com.teltara.ui.analysis.Analysis.input;
import static com.teltara.ui.analysis.Analysis.run;
import static com.teltara.ui.analysis.Analysis.segments;
import static com.teltara.ui.analysis.Analysis.udict;
import static com.teltara.ui.analysis.Analysis.words;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.teltara.ui.OsgiTestSupport;
import com.teltara.ui.models.DictionProject;
import com.teltara.ui.models.IInputFile;
import com.teltara.ui.models.IReport;
import com.teltara.ui.models.ISettings;
import com.teltara.ui.models.ISettingsResource;
import com.teltara.ui.models.IStakeHolder;
import com.teltara.ui.models.InputFile;
import com.teltara.ui.models.LongOption;
import com.teltara.ui.models.OutputFile;
import com.teltara.ui.models.ShortOption;
import com.teltara.ui.models.StakeHolder;
import com.teltara.ui.util.OutputScanner;
import com.teltara.ui.views.output.models.Count;
import com.teltara.ui.views.output.models.SegmentNode;
import com.teltara.ui.views.output.models.Variable;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The scoring rules of an analysis, read back from the output file. Every text has "alpha" as
 * the only word of the project's user dictionary d4, so UDICT_d4 counts "alpha" per chunk.
 */
class AnalysisRulesTest {

	private static DictionProject dp;
	private static ISettings s;

	@BeforeAll
	static void project() throws Exception {
		OsgiTestSupport.startWorkbench();
		dp = Analysis.project("4-rules");
		// An active dictionary with the single entry alpha; its file name d4 is what gives the
		// UDICT_d4 column read by udict.
		Files.writeString(dp.getDictionariesFolder().getLocation().append("d4.ddxml").toFile().toPath(),
				"<dictionary active=\"true\"><entry>alpha</entry></dictionary>");
		s = dp.getSettings();
	}

	@AfterAll
	static void remove() throws Exception {
		Analysis.delete(dp);
	}

	private static <T> List<T> each(List<SegmentNode> segs, Function<SegmentNode, T> f) {
		return segs.stream().map(f).collect(Collectors.toList());
	}

	/**
	 * Fails unless the run produced exactly one segment.
	 */
	private static SegmentNode one(List<SegmentNode> segs) {
		assertEquals(1, segs.size());
		return segs.get(0);
	}

	/**
	 * The first character variable, Char1, which these texts use for the count of '!'.
	 */
	private static String chars(SegmentNode n) {
		return n.getCharForIndex(0).getValue();
	}

	private static List<SegmentNode> analyse(String report, LongOption l, ShortOption sh, IFile... f) throws Exception {
		// Both options are set on the shared settings before every run, so no earlier test's
		// choice carries over.
		s.setLongOption(l);
		s.setShortOption(sh);
		return segments(run(dp, report, f), report);
	}

	@Test
	void longOptionsSplitScoreAndAverage500TokenChunks() throws Exception {
		// 1200 tokens in chunks of 500, 500 and 200; "alpha" 10, 20 and 4 times; '!' 1, 2 and 0 times.
		IFile f = input(dp, "long", 41, "<include>alpha! " + words("alpha", 9) + words("beta", 490) + "alpha! alpha! "
				+ words("alpha", 18) + words("beta", 480) + words("alpha", 4) + words("beta", 196) + "</include>");

		// AVG: each chunk halved against the running value, the short chunk scaled to 500 words:
		// ((10 + 20) / 2 + 4 * 500 / 200) / 2. ADD sums the chunks; END (Char1) counts the whole text.
		SegmentNode avg = one(analyse("AVERAGE", LongOption.AVERAGE, ShortOption.EXTRAPOLATE, f));
		// One averaged value gives the segment name "-"; the 1200 tokens and the 3 '!' are over
		// the whole text, unscaled.
		assertEquals(List.of("-", "12.50", "1200", "3"),
				List.of(avg.getSegmentName(), udict(avg), general(avg, "NWordTokens"), chars(avg)));
		// Without extrapolation: ((10 + 20) / 2 + 4) / 2.
		assertEquals("9.50", udict(one(analyse("AVGRAW", LongOption.AVERAGE, ShortOption.RAW, f))));

		// TRUNCATE keeps only the first 500 tokens: 10 alpha and one '!'.
		SegmentNode first = one(analyse("TRUNCATE", LongOption.TRUNCATE, ShortOption.EXTRAPOLATE, f));
		assertEquals(List.of("Segment 1 : 0 .. 500", "10.00", "500", "1"),
				List.of(first.getSegmentName(), udict(first), general(first, "NWordTokens"), chars(first)));

		List<SegmentNode> segs = analyse("SEGMENT", LongOption.SEGMENT, ShortOption.EXTRAPOLATE, f);
		assertEquals(List.of("Segment 1 : 0 .. 500", "Segment 2 : 500 .. 1000", "Segment 3 : 1000 .. 1200"),
				each(segs, SegmentNode::getSegmentName));
		// The third chunk is short: 4 * 500 / 200 = 10.00, not 4.
		assertEquals(List.of("10.00", "20.00", "10.00"), each(segs, Analysis::udict));
		assertEquals(List.of("500", "500", "200"), each(segs, n -> general(n, "NWordTokens")));
		assertEquals(List.of("1", "2", "0"), each(segs, AnalysisRulesTest::chars));

		// The whole text as one chunk: scaled to 500 words (34 * 500 / 1200), or not at all.
		SegmentNode whole = one(analyse("TRUEAVERAGE", LongOption.TRUEAVERAGE, ShortOption.EXTRAPOLATE, f));
		// 34 * 500 / 1200 = 14.1666…, written to two decimals as 14.17.
		assertEquals(List.of("14.17", "1200"), List.of(udict(whole), general(whole, "NWordTokens")));
		SegmentNode raw = one(analyse("RAW", LongOption.RAW, ShortOption.EXTRAPOLATE, f));
		// RAW ignores the short option: all 34 alpha, unscaled.
		assertEquals(List.of("34.00", "1200", "3"), List.of(udict(raw), general(raw, "NWordTokens"), chars(raw)));
	}

	@Test
	void shortTextsAreExtrapolatedTo500Words() throws Exception {
		// 100 tokens with 4 "alpha": 4 * 500 / 100 under EXTRAPOLATE; token counts are never scaled.
		IFile f = input(dp, "short", 42, "<include>" + words("alpha", 4) + words("beta", 96) + "</include>");
		// 4 * 500 / 100 = 20.00, while NWordTokens stays at the 100 actually read.
		SegmentNode ex = one(analyse("SHORTEX", LongOption.AVERAGE, ShortOption.EXTRAPOLATE, f));
		assertEquals(List.of("20.00", "100"), List.of(udict(ex), general(ex, "NWordTokens")));
		assertEquals("4.00", udict(one(analyse("SHORTRAW", LongOption.AVERAGE, ShortOption.RAW, f))));
		// TRUEAVERAGE scales whatever the short option.
		assertEquals("20.00", udict(one(analyse("SHORTTRUE", LongOption.TRUEAVERAGE, ShortOption.RAW, f))));
	}

	@Test
	void authorsGetOnePassEachOverTheirRegions() throws Exception {
		// Display.getCurrent is non-null only on the UI thread, hence the ui call.
		Color c = ui(() -> Display.getCurrent().getSystemColor(SWT.COLOR_BLUE));
		List<IStakeHolder> authors = List.of(new StakeHolder(41, "Ann", c), new StakeHolder(42, "Bob", c));
		s.setStakeHolders(new ArrayList<IStakeHolder>(authors));
		s.setUseStakeholders(true);
		try {
			// Regions name authors by their place in the list; text outside <include> is not analysed.
			IFile f = input(dp, "authors", 43, "<include>beta beta </include><include stakeholder=\"0\">alpha alpha "
					+ "</include>gap <include stakeholder=\"1\">alpha beta beta</include>");
			// Three passes: no author reads "beta beta" (2 tokens, no alpha), Ann "alpha alpha"
			// (2, 2), Bob "alpha beta beta" (3, 1); "gap" lies outside every include and is read
			// by none.
			List<SegmentNode> segs = analyse("AUTHORS", LongOption.RAW, ShortOption.RAW, f);
			// The pass of no author reads only the regions of no author.
			assertEquals(List.of("-", "Ann", "Bob"),
					each(segs, n -> n.getAuthor() == null ? "-" : n.getAuthor().getName()));
			assertEquals(List.of("2", "2", "3"), each(segs, n -> general(n, "NWordTokens")));
			assertEquals(List.of("0.00", "2.00", "1.00"), each(segs, Analysis::udict));

			// The explorer's nodes and the program's own report model read the same passes.
			File out = dp.getOutputFolder().getLocation().append("4-out.xml").toFile();
			OutputScanner scanner = new OutputScanner(dp, out);
			List<String> names = new ArrayList<String>();
			scanner.getReportNodes().stream().filter(r -> r.getReportName().equals("AUTHORS"))
					.forEach(r -> r.getSegmentNodes().forEach(n -> names.add(n.getStakeHolderName())));
			// The no-author pass has a null stakeholder name.
			assertEquals(java.util.Arrays.asList(null, "Ann", "Bob"), names);
			// The report model is built on the UI thread; its reports are then searched by name.
			IReport report = ui(() -> new OutputFile(dp.getOutputFolder(), out)).getReports().stream()
					.filter(r -> r.getName().equals("AUTHORS")).findFirst().get();
			List<String> ids = new ArrayList<String>();
			for (IInputFile file : report.getFiles()) {
				// "-" is the segment name of an unsplit run, as the first assertion of this test
				// shows.
				for (IStakeHolder a : report.getStakeholders(file, "-")) {
					ids.add(file.getID() + " " + report.getID(file, "-", a) + (a == null ? "" : " " + a.getName()));
				}
			}
			// Sorted so the comparison does not depend on the order files and authors come back
			// in.
			ids.sort(null);
			assertEquals(List.of("43 AUTHORS:1", "43 AUTHORS:2 Ann", "43 AUTHORS:3 Bob"), ids);
		}
		finally {
			s.setUseStakeholders(false);
			s.setStakeHolders(new ArrayList<IStakeHolder>());
		}
	}

	@Test
	void labelsAndAuthorsWithMarkupCharactersAreReadBackAsWritten() throws Exception {
		Color c = ui(() -> Display.getCurrent().getSystemColor(SWT.COLOR_BLUE));
		// Kept so the finally block can restore the project's own field names.
		List<String> labels = s.getFieldNames();
		s.setFieldNames(new ArrayList<String>(List.of("Q&A <1>")));
		s.setStakeHolders(new ArrayList<IStakeHolder>(List.of(new StakeHolder(41, "Smith & <Jones>", c))));
		s.setUseStakeholders(true);
		try {
			IFile f = input(dp, "markup", 46, "<include stakeholder=\"0\">alpha beta</include>");
			List<SegmentNode> segs = analyse("MARKUP", LongOption.RAW, ShortOption.RAW, f);
			// Index 1 is Ann's pass; index 0 belongs to no author.
			assertEquals("Smith & <Jones>", segs.get(1).getAuthor().getName());
			File out = dp.getOutputFolder().getLocation().append("4-out.xml").toFile();
			IReport report = ui(() -> new OutputFile(dp.getOutputFolder(), out)).getReports().stream()
					.filter(r -> r.getName().equals("MARKUP")).findFirst().get();
			// The settings stored in the output are read back through the report, to check the
			// label survived the XML write and read.
			assertEquals("Q&A <1>", ((ISettingsResource) report).getSettings().getFieldNames().get(0));
		}
		finally {
			s.setFieldNames(labels);
			s.setUseStakeholders(false);
			s.setStakeHolders(new ArrayList<IStakeHolder>());
		}
	}

	private static String count(List<Count> counts, String key) {
		for (Count n : counts) {
			if (n.getKey().equals(key)) {
				// Joined as "value rel", e.g. "3 50.0%"; null when no count has the key.
				return n.getValue() + " " + n.getRel();
			}
		}
		return null;
	}

	@Test
	void wordCharacterAndInsistenceCountsArePerFile() throws Exception {
		s.setDescriptives(new ArrayList<>(List.of(dp.getDescriptives().get("WordCount"),
				dp.getDescriptives().get("CharCount"), dp.getDescriptives().get("InsistenceCount"))));
		try {
			// "government" is eligible in the program's elephant: 3 times is insistent.
			IFile a = input(dp, "countA", 44, "<include>government! government! government! alpha beta beta</include>");
			IFile b = input(dp, "countB", 45, "<include>gamma! gamma gamma</include>");
			List<SegmentNode> segs = analyse("COUNTS", LongOption.AVERAGE, ShortOption.RAW, a, b);
			SegmentNode na = segs.stream().filter(n -> n.getFileId() == 44).findFirst().get();
			SegmentNode nb = segs.stream().filter(n -> n.getFileId() == 45).findFirst().get();

			// Words seen at least 3 times, with their share of the file's 6 tokens.
			assertEquals(1, na.getWordCounts().size());
			assertEquals("3 50.0%", count(na.getWordCounts(), "government"));
			// Insistence: 1 word type times 3 tokens over 10.
			Variable ins = na.getCalculatedVariables().stream().filter(v -> v.getName().equals("Insistence"))
					.findFirst().get();
			assertEquals("0.30", ins.getValue());
			assertEquals("3 50.0%", count(na.getInsistenceCounts(), "government"));
			// b.txt's gamma also occurs 3 times yet gives no insistence entry.
			assertEquals(0, nb.getInsistenceCounts().size());
			// Characters of the words and of the text between them: "gamma! gamma gamma" has 18.
			assertEquals("6 33.3%", count(nb.getCharacterCounts(), "a"));
			assertEquals("2 11.1%", count(nb.getCharacterCounts(), "[space]"));
			// Char1 ('!') counts each file on its own.
			assertEquals(List.of("3", "1"), List.of(chars(na), chars(nb)));
		}
		finally {
			s.setDescriptives(new ArrayList<>());
		}
	}

	@Test
	void ampersandsAreCountedAndAnAuthorWithNoWordsScoresZero() throws Exception {
		s.setDescriptives(new ArrayList<>(List.of(dp.getDescriptives().get("CharCount"))));
		try {
			// "salt & pepper": the words and the text between them, 13 characters.
			IFile f = input(dp, "amp", 47, "<include>salt &amp; pepper</include>");
			SegmentNode n = one(analyse("AMP", LongOption.RAW, ShortOption.RAW, f));
			assertEquals("1 7.7%", count(n.getCharacterCounts(), "[ampersand]"));
		}
		finally {
			s.setDescriptives(new ArrayList<>());
		}
		Color c = ui(() -> Display.getCurrent().getSystemColor(SWT.COLOR_BLUE));
		s.setStakeHolders(new ArrayList<IStakeHolder>(List.of(new StakeHolder(41, "Ann", c), new StakeHolder(42, "Bob", c))));
		s.setUseStakeholders(true);
		try {
			// Bob has no region: nothing to scale to 500 words, no word tokens to divide by.
			IFile f = input(dp, "silent", 48, "<include stakeholder=\"0\">alpha beta</include>");
			// Ann reads "alpha beta", so 1 * 500 / 2 = 250.00; Bob has no tokens and scores 0.00,
			// with Complexity 0.00 as well.
			List<SegmentNode> segs = analyse("SILENT", LongOption.TRUEAVERAGE, ShortOption.RAW, f);
			assertEquals(List.of("250.00", "0.00"), List.of(udict(segs.get(1)), udict(segs.get(2))));
			assertEquals("0.00", segs.get(2).getCalculatedVariables().stream()
					.filter(v -> v.getName().equals("Complexity")).findFirst().get().getValue());
		}
		finally {
			s.setUseStakeholders(false);
			s.setStakeHolders(new ArrayList<IStakeHolder>());
		}
	}

	@Test
	void fieldValuesWithMarkupCharactersAreReadBackAsWritten() throws Exception {
		IFile f = input(dp, "fields", 47, "<include>alpha beta</include>");
		// Field 0 is overwritten in the input file before the run; field 1 keeps f2 from input.
		new InputFile(f.getLocation().toFile(), dp).setField(0, "R&D <1>");
		SegmentNode n = one(analyse("FIELDS", LongOption.RAW, ShortOption.RAW, f));
		assertEquals(List.of("R&D <1>", "f2"), List.of(n.getFields().get(0).getValue(), n.getFields().get(1).getValue()));
	}
}
