/*
 * Checks the rules the settings, dictionary, elephant and text viewer jobs rest on, mostly by
 * calling model and XML classes directly: settings and dictionaries are written and parsed back,
 * and region include, exclude and assign arithmetic is worked through. Further tests cover the
 * elephant's lookup order and save, and entries with markup characters. Tests that need the
 * workbench or SWT run inside ui(...). The validator checks drive dialogs with Drive.when and
 * collect results in one shared list, asserted by index after Drive.check.
 */
package com.teltara.ui.settings;

import static com.teltara.ui.OsgiTestSupport.ui;
import static com.teltara.ui.settings.Drive.click;
import static com.teltara.ui.settings.Drive.selection;
import static com.teltara.ui.settings.Drive.type;
import static com.teltara.ui.settings.Drive.when;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.teltara.ui.DictionManager;
import com.teltara.ui.OsgiTestSupport;
import com.teltara.ui.actions.EditElephantAction;
import com.teltara.ui.actions.EditProjectSettingsAction;
import com.teltara.ui.actions.OpenElementAction;
import com.teltara.ui.dialogs.EditDictionaryDialog;
import com.teltara.ui.dialogs.EditElephantDialog;
import com.teltara.ui.dialogs.EditSettingsDialog;
import com.teltara.ui.models.Colors;
import com.teltara.ui.models.DictionProject;
import com.teltara.ui.models.Elephant;
import com.teltara.ui.models.IElephant;
import com.teltara.ui.models.IElephant.WordStatus;
import com.teltara.ui.models.IUserDictionary;
import com.teltara.ui.models.InputFile;
import com.teltara.ui.models.LongOption;
import com.teltara.ui.models.Region;
import com.teltara.ui.models.Settings;
import com.teltara.ui.models.ShortOption;
import com.teltara.ui.models.StakeHolder;
import com.teltara.ui.models.UserDictionary;
import com.teltara.ui.util.DictionariesXmlUtil;
import com.teltara.ui.util.ImportUtil;
import com.teltara.ui.util.ProjectUtil;
import com.teltara.ui.util.SettingsXmlUtil;
import com.teltara.ui.variables.Descriptives;
import com.teltara.ui.variables.DictionaryVariable;

/** Issue 6: the rules the settings, dictionary, elephant and text viewer jobs rest on. */
class SettingsRulesTest {

	/**
	 * A temp file removed on JVM exit; the empty content some tests pass here leaves it for
	 * writeFile to fill.
	 */
	private static File temp(String content) throws Exception {
		File f = File.createTempFile("i6-", ".xml");
		f.deleteOnExit();
		Files.writeString(f.toPath(), content);
		return f;
	}

	/**
	 * Writes a Settings with every value set, parses it back and compares each value. It then
	 * reads the layout where settings are nested in a project element beside lastid 7, which must
	 * give next file id 8 and a false analysis override when none is written. A file with an
	 * unrelated root gives empty field names rather than an error.
	 */
	@Test
	void settingsWrittenAndParsedBackAlsoFromTheLegacyProjectRoot() throws Exception {
		OsgiTestSupport.startWorkbench();
		ui(() -> {
			Settings s = new Settings();
			s.setNorm(DictionManager.getInstance().getAvailableNorms().get(0));
			s.setLongOption(LongOption.TRUEAVERAGE);
			s.setShortOption(ShortOption.RAW);
			s.setUseStakeholders(true);
			s.setStandardAnalysisOverride(true);
			s.setFieldNames(Arrays.asList("a", "b", "c", "d", "e", "f", "g", "h"));
			s.addDescriptive(Descriptives.getBuiltinDescriptives().get("CharCount"));
			s.getStakeHolders().add(new StakeHolder(5, "Bo", Colors.getColor(Display.getCurrent(), "#102030")));
			s.setCharacters(";:");
			File f = temp("");
			new SettingsXmlUtil(f).writeFile(s, f);
			Settings r = new SettingsXmlUtil(f).parseFile();
			assertEquals(s.getNorm(), r.getNorm());
			assertEquals(LongOption.TRUEAVERAGE, r.getLongOption());
			assertEquals(ShortOption.RAW, r.getShortOption());
			assertTrue(r.useStakeholders() && r.getStandardAnalysisOverride());
			assertEquals(s.getFieldNames(), r.getFieldNames());
			assertEquals(s.getDescriptives(), r.getDescriptives());
			assertEquals(5, r.getStakeHolders().get(0).getID());
			assertEquals("Bo", r.getStakeHolders().get(0).getName());
			assertEquals("#102030", Colors.toHex(r.getStakeHolders().get(0).getColor()));
			assertEquals(";:", r.getCharacters());

			File legacy = temp("<project><lastid value=\"7\"/><settings><norm>" + s.getNorm().getId()
					+ "</norm><longoption>SEGMENT</longoption><shortoption>EXTRAPOLATE</shortoption>"
					+ "<usestakeholders>false</usestakeholders><fieldnames><fieldname>X</fieldname></fieldnames>"
					+ "</settings></project>");
			Settings l = new SettingsXmlUtil(legacy).parseFile();
			assertEquals(LongOption.SEGMENT, l.getLongOption());
			assertEquals(ShortOption.EXTRAPOLATE, l.getShortOption());
			assertEquals(Arrays.asList("X"), l.getFieldNames());
			assertFalse(l.getStandardAnalysisOverride());
			assertEquals(8, l.getNewFileID());
			assertTrue(new SettingsXmlUtil(temp("<other/>")).parseFile().getFieldNames().isEmpty());
			return null;
		});
	}

	/**
	 * setEntries with "Apple", "apple" and "BANANA" keeps two, because entries that differ only in
	 * case count once and the first spelling stays. contains("banana") is true although "BANANA"
	 * is stored. The dictionary's id comes from its file name, "on" giving "UDICT_on", and only
	 * the dictionary not written as inactive is listed as active.
	 */
	@Test
	void dictionaryEntriesWrittenAndReadBackCaseAndInactiveLeftOut() throws Exception {
		IProject p = Drive.project("dictrules");
		try {
			File dir = p.getFolder("Dictionaries").getLocation().toFile();
			UserDictionary on = new UserDictionary(new File(dir, "on.ddxml"));
			on.setEntries(Arrays.asList("Apple", "apple", "BANANA"));
			assertEquals(2, on.getEntries().size());
			new DictionariesXmlUtil(on.getFile()).writeFile(on, on.getFile());
			UserDictionary off = new UserDictionary(new File(dir, "off.ddxml"));
			// A dictionary written from a plain entry list parses back active until it is written
			// with active set to false.
			off.writeFileEntries(Arrays.asList("cherry"));
			UserDictionary read = new DictionariesXmlUtil(off.getFile()).parseFile();
			assertTrue(read.isActive());
			read.setActive(false);
			new DictionariesXmlUtil(off.getFile()).writeFile(read, off.getFile());

			UserDictionary back = new DictionariesXmlUtil(on.getFile()).parseFile();
			assertEquals(Set.of("Apple", "BANANA"), new TreeSet<String>(back.getEntries()));
			assertTrue(back.getEntries().contains("banana"));
			assertEquals("UDICT_on", back.getID());
			assertFalse(new DictionariesXmlUtil(off.getFile()).parseFile().isActive());
			List<String> active = new ArrayList<String>();
			for (IUserDictionary d : new DictionProject(p).getActiveProjectDictionaries()) {
				active.add(d.getName());
			}
			assertEquals(Arrays.asList("on"), active);
		}
		finally {
			Drive.delete(p);
		}
	}

	/**
	 * Calls InputDialog's private getValidator by reflection and returns its verdict: null means
	 * the text is accepted, any other value is the refusal message.
	 */
	private static String valid(InputDialog d, String s) {
		try {
			Method m = InputDialog.class.getDeclaredMethod("getValidator");
			m.setAccessible(true);
			return ((IInputValidator) m.invoke(d)).isValid(s);
		}
		catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Results fill one list: 0–4 are the refused dictionary names, 5 is "fine_name" (accepted,
	 * null), 6 is what addDictionary returns after Cancel (null), and 7 is the title of the
	 * message that refuses the entry "a&b". 8–11 are the elephant word verdicts: the phrase and
	 * the empty word are refused, "known" is reported as already in the list, and "ice-cream" is
	 * accepted.
	 */
	@Test
	void namesAndWordsTheDialogsRefuse() throws Exception {
		IProject p = Drive.project("names");
		File elephant = new File(DictionManager.getInstance().getElephantFilePath());
		byte[] saved = Files.readAllBytes(elephant.toPath());
		try {
			DictionProject dp = DictionManager.getDictionProject(p);
			List<Object> seen = new ArrayList<Object>();
			ui(() -> {
				when(InputDialog.class, s -> {
					InputDialog d = (InputDialog) s.getData();
					for (String n : new String[] { "", "two words", "a&b", "x%", "settings.xml", "fine_name" }) {
						seen.add(valid(d, n));
					}
					click(s, "Cancel");
				});
				seen.add(ImportUtil.addDictionary(dp));
				return null;
			});
			Drive.check();
			assertEquals(7, seen.size());
			for (int i = 0; i < 5; i++) {
				assertNotNull(seen.get(i), "refused " + i);
			}
			assertNull(seen.get(5));
			assertNull(seen.get(6));

			File dict = new File(p.getFolder("Dictionaries").getLocation().toFile(), "w.ddxml");
			UserDictionary.create(dict);
			ui(() -> {
				when(EditDictionaryDialog.class, e -> {
					when(InputDialog.class, n -> {
						type(n, t -> (t.getStyle() & SWT.READ_ONLY) == 0, "a&b");
						click(n, "OK");
					});
					when(MessageDialog.class, m -> {
						seen.add(m.getText());
						click(m, "OK");
					});
					click(e, "Add Entry");
					click(e, "OK");
				});
				new OpenElementAction(selection(ProjectUtil.fileToIFile(dict))).run();
				return null;
			});
			Drive.check();
			assertEquals("Invalid Entry", seen.get(7));
			assertTrue(new DictionariesXmlUtil(dict).parseFile().getEntries().isEmpty());

			boolean[] open = new boolean[1];
			ui(() -> {
				when(EditSettingsDialog.class, d -> {
					// Seven lines give seven identifier labels. OK then shows a message and must
					// leave the dialog open; after Cancel, settings.xml still holds eight names.
					type(d, t -> (t.getStyle() & SWT.MULTI) != 0, "1\n2\n3\n4\n5\n6\n7\n");
					when(MessageDialog.class, m -> click(m, "OK"));
					click(d, "OK");
					open[0] = !d.isDisposed();
					click(d, "Cancel");
				});
				new EditProjectSettingsAction(selection(p)).run();
				return null;
			});
			Drive.check();
			assertTrue(open[0], "seven identifier labels keep the dialog open");
			assertEquals(8, new SettingsXmlUtil(p.getFile("settings.xml").getLocation().toFile()).parseFile()
					.getFieldNames().size());

			// The elephant file is overwritten with the single word "known", so the duplicate
			// check has a fixed word to refuse; the saved bytes are put back in finally.
			Files.writeString(elephant.toPath(), "<elephant><word status=\"eligible\">known</word></elephant>");
			ui(() -> {
				when(EditElephantDialog.class, e -> {
					when(InputDialog.class, n -> {
						InputDialog d = (InputDialog) n.getData();
						for (String w : new String[] { "two words", "", "known", "ice-cream" }) {
							seen.add(valid(d, w));
						}
						click(n, "Cancel");
					});
					click(e, "Add Entry");
					click(e, "Cancel");
				});
				new EditElephantAction(PlatformUI.getWorkbench().getActiveWorkbenchWindow()).run();
				return null;
			});
			Drive.check();
			assertNotNull(seen.get(8));
			assertNotNull(seen.get(9));
			assertEquals("Word already in list", seen.get(10));
			assertNull(seen.get(11));
		}
		finally {
			Files.write(elephant.toPath(), saved);
			Drive.delete(p);
		}
	}

	/**
	 * Turns start/end pairs into start/length regions: regions(0, 3, 7, 10) gives Region(0, 3) and
	 * Region(7, 3).
	 */
	private static List<Region> regions(int... se) {
		List<Region> l = new ArrayList<Region>();
		for (int i = 0; i < se.length; i += 2) {
			l.add(new Region(se[i], se[i + 1] - se[i]));
		}
		return l;
	}

	/**
	 * Traces the region list. [0,5) plus [3,10) with the same author merges to [0,10). Adding
	 * [3,5) for author a splits it into [0,3), [3,5) and [5,10). Adding [0,10) without an author
	 * replaces all three. Removing [3,7) leaves [0,3) and [7,10), and removing [3,9) from [0,5),
	 * [8,12) trims both to [0,3) and [9,12). The same operations are then run on a file.
	 */
	@Test
	void regionArithmeticForIncludeExcludeAndAssign() throws Exception {
		StakeHolder a = new StakeHolder(1, "A", null);
		List<Region> rs = regions(0, 5);
		Region.add(rs, new Region(3, 7));
		assertEquals(regions(0, 10), rs, "same author merges");
		Region.add(rs, new Region(3, 2, a));
		assertEquals(regions(0, 3, 3, 5, 5, 10), rs, "an author inside splits");
		assertEquals(a, rs.get(1).stakeholder);
		Region.add(rs, new Region(0, 10));
		assertEquals(regions(0, 10), rs, "a new region replaces what it covers");
		assertNull(rs.get(0).stakeholder);
		Region.remove(rs, new Region(3, 4));
		assertEquals(regions(0, 3, 7, 10), rs, "exclude in the middle splits");
		rs = regions(0, 5, 8, 12);
		Region.remove(rs, new Region(3, 6));
		assertEquals(regions(0, 3, 9, 12), rs, "exclude across two trims both");

		IProject p = Drive.project("regions");
		try {
			// "&amp;" reads back as "&", so the text is "fish & chips end", 16 characters, with
			// [0,12) included. The first include call cuts "& " ([5,7)) out, and the second adds
			// "end" ([13,16)) for author b. The author-less included text joins the pieces as
			// "fish chips", and b's text is "end".
			File f = Drive.dfxml(p, "r.txt.dfxml", "R", "<include>fish &amp; chips</include> end");
			DictionProject dp = DictionManager.getDictionProject(p);
			StakeHolder b = new StakeHolder(2, "B", null);
			dp.getSettings().getStakeHolders().add(b);
			InputFile in = new InputFile(f, dp);
			in.include(new Region(5, 2), true);
			in.include(new Region(13, 3, b), false);
			InputFile back = new InputFile(f, dp);
			assertEquals("fish & chips end", back.getText());
			assertEquals(regions(0, 5, 7, 12, 13, 16), back.getIncludedRegions());
			assertEquals(b, back.getIncludedRegions().get(2).stakeholder);
			assertEquals("fish chips", back.getIncludedText(true, null));
			assertEquals("end", back.getIncludedText(true, b));
		}
		finally {
			Drive.delete(p);
		}
	}

	/**
	 * The built-in list holds deep, mine and dictword, the user file holds mine as exempt and
	 * dictboth as eligible, and the dictionary words are dictword, dictboth and dictonly. Each
	 * assert pins one step of the lookup order. Passing true skips the built-in list, so "deep" is
	 * unknown. After saving, an Elephant built with no built-in list finds mine eligible, and its
	 * eligible words are just mine and dictboth.
	 */
	@Test
	void elephantLooksUpUserExemptUserEligibleBuiltInListThenDictionaryWords() throws Exception {
		IElephant deep = Elephant.fromXML(new ByteArrayInputStream(("<e><word status=\"eligible\">deep</word>"
				+ "<word status=\"eligible\">mine</word><word status=\"eligible\">dictword</word></e>").getBytes()), null);
		File user = temp("<elephant><word status=\"exempt\">mine</word><word status=\"eligible\">dictboth</word></elephant>");
		DictionaryVariable v = new DictionaryVariable(Map.of("dictword", 1f, "dictboth", 1f, "dictonly", 1f));
		Elephant e = new Elephant(user, deep, List.of(v));
		assertEquals(WordStatus.EXEMPT, e.getStatus("mine", false), "user exempt before the built-in list");
		assertEquals(WordStatus.ELIGIBLE, e.getStatus("dictboth", false), "user eligible before dictionary words");
		assertEquals(WordStatus.ELIGIBLE, e.getStatus("dictword", false), "built-in list before dictionary words");
		assertEquals(WordStatus.EXEMPT, e.getStatus("dictonly", false), "dictionary words are exempt");
		assertEquals(WordStatus.UNKNOWN, e.getStatus("deep", true), "direct lookup skips the built-in list");
		assertEquals(WordStatus.UNKNOWN, e.getStatus("other", false));
		e.setStatus("mine", WordStatus.ELIGIBLE);
		e.save();
		Elephant again = new Elephant(user, null, List.of());
		assertEquals(WordStatus.ELIGIBLE, again.getStatus("mine", true));
		assertEquals(Set.of("mine", "dictboth"), again.getWords(WordStatus.ELIGIBLE));
	}

	/**
	 * Null long and short options must not stop the file from being written and read. With id 7
	 * registered, the parsed settings hand out 9 as the next file id, where lastid 7 in the test
	 * above gave 8.
	 */
	@Test
	void settingsWithoutOptionsAreReadBackWithTheirLastId() throws Exception {
		Settings s = new Settings();
		s.setLongOption(null);
		s.setShortOption(null);
		s.setFieldNames(Arrays.asList("a"));
		s.registerid(7);
		File f = temp("");
		new SettingsXmlUtil(f).writeFile(s, f);
		Settings r = new SettingsXmlUtil(f).parseFile();
		assertEquals(Arrays.asList("a"), r.getFieldNames());
		assertEquals(9, r.getNewFileID());
	}

	/**
	 * "&" and "<" in dictionary entries and in elephant words must survive writing and parsing
	 * unchanged.
	 */
	@Test
	void dictionaryEntriesAndElephantWordsWithMarkupCharactersAreReadBack() throws Exception {
		File dict = temp("");
		new UserDictionary(dict).writeFileEntries(Arrays.asList("R&D", "a<b"));
		assertEquals(Set.of("R&D", "a<b"), new TreeSet<String>(new DictionariesXmlUtil(dict).parseFile().getEntries()));
		File user = temp("<elephant/>");
		Elephant e = new Elephant(user, null, List.of());
		e.setStatus("R&D", WordStatus.ELIGIBLE);
		e.setStatus("a<b", WordStatus.EXEMPT);
		e.save();
		Elephant again = new Elephant(user, null, List.of());
		assertEquals(WordStatus.ELIGIBLE, again.getStatus("R&D", true));
		assertEquals(WordStatus.EXEMPT, again.getStatus("a<b", true));
	}
}
