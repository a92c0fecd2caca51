/*
 * Drives each settings, dictionary, elephant, project filter, properties and text viewer job
 * through the program's action classes, then checks what reached disk or the models. Each test
 * works on the UI thread inside ui(...): it first arms Drive.when with a body that operates the
 * dialog the action will open, and only then runs the action, so the timer poll finds the dialog
 * once it is visible. A when call made inside another driver handles a dialog opened from within
 * the first one. After each ui block Drive.check rethrows anything a driver caught. Finally blocks
 * restore the global files a test changed and delete the project that Drive.project made.
 */
package com.teltara.ui.settings;

import static com.teltara.ui.OsgiTestSupport.ui;
import static com.teltara.ui.settings.Drive.button;
import static com.teltara.ui.settings.Drive.click;
import static com.teltara.ui.settings.Drive.find;
import static com.teltara.ui.settings.Drive.selection;
import static com.teltara.ui.settings.Drive.type;
import static com.teltara.ui.settings.Drive.when;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.teltara.ui.Activator;
import com.teltara.ui.DictionManager;
import com.teltara.ui.OsgiTestSupport;
import com.teltara.ui.actions.EditDictionaryAction;
import com.teltara.ui.actions.EditElephantAction;
import com.teltara.ui.actions.EditFileAction;
import com.teltara.ui.actions.EditGlobalSettingsAction;
import com.teltara.ui.actions.EditProjectSettingsAction;
import com.teltara.ui.actions.NewDictionaryAction;
import com.teltara.ui.actions.OpenElementAction;
import com.teltara.ui.actions.ProjectFilterAction;
import com.teltara.ui.actions.PropertiesAction;
import com.teltara.ui.actions.ShowBuiltinsAction;
import com.teltara.ui.dialogs.EditDictionaryDialog;
import com.teltara.ui.dialogs.EditElephantDialog;
import com.teltara.ui.dialogs.EditSettingsDialog;
import com.teltara.ui.dialogs.EditTextDialog;
import com.teltara.ui.dialogs.ProjectFilterDialog;
import com.teltara.ui.dialogs.PropertiesDialog;
import com.teltara.ui.dialogs.StakeholderDialog;
import com.teltara.ui.models.DictionProject;
import com.teltara.ui.models.ISettings;
import com.teltara.ui.models.InputFile;
import com.teltara.ui.models.LongOption;
import com.teltara.ui.models.Region;
import com.teltara.ui.models.ShortOption;
import com.teltara.ui.models.StakeHolder;
import com.teltara.ui.util.DictionariesXmlUtil;
import com.teltara.ui.util.ProjectUtil;
import com.teltara.ui.views.TextView;
import com.teltara.ui.views.explorer.Explorer;

/** Issue 6: each job from its start (menu, context menu, view button), through the program's own classes. */
class SettingsJobsTest {

	/**
	 * The active workbench window, passed to the window-level actions and used to reach the active
	 * page and shell.
	 */
	private static IWorkbenchWindow window() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	}

	/**
	 * A sorted set of the file's parsed entries, so comparisons ignore entry order.
	 */
	private static Set<String> entries(File f) {
		return new TreeSet<String>(new DictionariesXmlUtil(f).parseFile().getEntries());
	}

	/**
	 * Works through every tab of the project settings dialog, then reads the settings back through
	 * a new DictionProject for the same project. A second pass changes only the long option in the
	 * global settings.
	 */
	@Test
	void projectAndGlobalSettingsEveryTabWrittenAndReadBack() throws Exception {
		IProject p = Drive.project("settings");
		// The global settings file is taken to sit in the same folder as the elephant file. Its
		// bytes are saved here and written back in finally, so the global edit does not outlast
		// the test.
		File global = new File(DictionManager.getInstance().getElephantFilePath()).getParentFile();
		byte[] saved = Files.readAllBytes(new File(global, "globalsettings.xml").toPath());
		try {
			ISettings s = ui(() -> {
				when(EditSettingsDialog.class, d -> {
					click(d, ShortOption.RAW.getDesc());
					click(d, LongOption.RAW.getLabel());
					// The characters field is the text whose limit is 5; the "#@" typed here is
					// expected back from getCharacters.
					type(d, t -> t.getTextLimit() == 5, "#@");
					click(d, "Word Counts");
					click(d, "Do not use");
					// The first check button with empty text is set by setSelection plus a
					// Selection event rather than by click, because click toggles a check button
					// and the test needs it on whatever its starting state.
					Button authors = find(d, Button.class, b -> (b.getStyle() & SWT.CHECK) != 0 && b.getText().isEmpty());
					authors.setSelection(true);
					authors.notifyListeners(SWT.Selection, new Event());
					// Nine lines, one of them empty: the assert below expects exactly the eight
					// names A to H, so the empty line must not become a field name.
					type(d, t -> (t.getStyle() & SWT.MULTI) != 0, "A\nB\n\nC\nD\nE\nF\nG\nH\n");
					// Armed inside the settings driver, so it is polling when "New Author" opens
					// the stakeholder dialog; its first text field takes the name.
					when(StakeholderDialog.class, a -> {
						type(a, t -> true, "Ann");
						click(a, "OK");
					});
					click(d, "New Author");
					click(d, "OK");
				});
				new EditProjectSettingsAction(selection(p)).run();
				return new DictionProject(p).getSettings();
			});
			// Checked before any assert, so an exception raised inside a driver is reported
			// instead of a misleading assert failure.
			Drive.check();
			assertEquals(ShortOption.RAW, s.getShortOption());
			assertEquals(LongOption.RAW, s.getLongOption());
			assertEquals("#@", s.getCharacters());
			// The first descriptive must be the one chosen by clicking "Word Counts".
			assertEquals("WordCount", s.getDescriptives().iterator().next().getID());
			assertTrue(s.getStandardAnalysisOverride());
			assertTrue(s.useStakeholders());
			assertEquals(Arrays.asList("A", "B", "C", "D", "E", "F", "G", "H"), s.getFieldNames());
			assertEquals("Ann", s.getStakeHolders().get(0).getName());
			// The new author is expected to have a colour although the dialog only supplied a
			// name.
			assertNotNull(s.getStakeHolders().get(0).getColor());

			ISettings g = ui(() -> {
				when(EditSettingsDialog.class, d -> {
					click(d, LongOption.SEGMENT.getLabel());
					click(d, "OK");
				});
				new EditGlobalSettingsAction(window()).run();
				return DictionManager.getInstance().getGlobalSettings();
			});
			Drive.check();
			assertEquals(LongOption.SEGMENT, g.getLongOption());
			assertEquals(8, g.getFieldNames().size());
		}
		finally {
			// Restores the saved bytes even if an assert failed, so later runs start from the same
			// global settings.
			Files.write(new File(global, "globalsettings.xml").toPath(), saved);
			Drive.delete(p);
		}
	}

	/**
	 * Creates a dictionary with NewDictionaryAction, edits it through the context menu action and
	 * again by opening it, then disables and deletes it from the project settings dialog. Entries
	 * typed as "Alpha, beta gamma" become three entries, split at the comma and at the space.
	 */
	@Test
	void userDictionariesNewEditOpenEnableDelete() throws Exception {
		IProject p = Drive.project("dicts");
		try {
			File f = p.getFolder("Dictionaries").getFile("i6words.ddxml").getLocation().toFile();
			ui(() -> {
				when(InputDialog.class, d -> {
					// JFace's InputDialog shows its error message in a read-only Text, so the
					// filter picks the name field and skips that one.
					type(d, t -> (t.getStyle() & SWT.READ_ONLY) == 0, "i6words");
					click(d, "OK");
					// Armed only once the name has been typed, so it catches the dictionary dialog
					// that accepting the name opens.
					when(EditDictionaryDialog.class, e -> {
						type(e, t -> (t.getStyle() & SWT.MULTI) != 0, "Alpha, beta gamma");
						click(e, "OK");
					});
				});
				new NewDictionaryAction(selection(p)).run();
				return null;
			});
			Drive.check();
			assertEquals(Set.of("Alpha", "beta", "gamma"), entries(f));

			IFile iFile = ProjectUtil.fileToIFile(f);
			ui(() -> {
				when(EditDictionaryDialog.class, e -> {
					// The text replaces the whole entry list: beta and gamma are gone afterwards,
					// not kept beside the new ones.
					type(e, t -> (t.getStyle() & SWT.MULTI) != 0, "Alpha, delta");
					click(e, "OK");
				});
				new EditDictionaryAction(selection(iFile)).run();
				return null;
			});
			Drive.check();
			assertEquals(Set.of("Alpha", "delta"), entries(f), "context menu Edit User Dictionary saves on OK");

			ui(() -> {
				when(EditDictionaryDialog.class, e -> {
					type(e, t -> (t.getStyle() & SWT.MULTI) != 0, "omega");
					click(e, "OK");
				});
				// Opening a .ddxml file goes to the same dictionary dialog, and its OK must save
				// as well.
				new OpenElementAction(selection(iFile)).run();
				return null;
			});
			Drive.check();
			assertEquals(Set.of("omega"), entries(f), "opening a .ddxml saves on OK");

			// Both flags are taken mid-dialog, after disabling and after deleting but before
			// Cancel, and asserted only once the dialog has closed.
			boolean[] seen = new boolean[2];
			ui(() -> {
				when(EditSettingsDialog.class, d -> {
					try {
						// The private dictTableViewer is reached by reflection so the "Enable for
						// Analysis" cell can be changed through the viewer's own cell modifier;
						// row 0 is taken as the new dictionary.
						Field v = EditSettingsDialog.class.getDeclaredField("dictTableViewer");
						v.setAccessible(true);
						TableViewer tv = (TableViewer) v.get(d.getData());
						tv.getCellModifier().modify(tv.getTable().getItem(0), "Enable for Analysis", Boolean.FALSE);
						// Disabling must already have written the file as inactive and removed it
						// from the project's active dictionaries, before any OK.
						seen[0] = !new DictionariesXmlUtil(f).parseFile().isActive()
								&& DictionManager.getDictionProject(p).getActiveProjectDictionaries().isEmpty();
						tv.getTable().setSelection(0);
						click(d, "Delete Dictionary");
						seen[1] = !f.exists();
					}
					catch (ReflectiveOperationException e) {
						throw new IllegalStateException(e);
					}
					// Cancel follows the delete, and seen[1] was taken before it, so Delete
					// Dictionary must remove the file at once rather than on OK.
					click(d, "Cancel");
				});
				new EditProjectSettingsAction(selection(p)).run();
				return null;
			});
			Drive.check();
			assertTrue(seen[0], "disabled dictionary is written inactive and left out");
			assertTrue(seen[1], "Delete Dictionary removes the file");
		}
		finally {
			Drive.delete(p);
		}
	}

	/**
	 * Creates a global dictionary through the global settings dialog and deletes it again. Both
	 * inner drivers are armed before "New Dictionary", so the name dialog and then the dictionary
	 * dialog are handled in that order, and the entries are read once the click returns.
	 */
	@Test
	void globalUserDictionaryNewAndDelete() throws Exception {
		OsgiTestSupport.startWorkbench();
		File f = new File(DictionManager.getInstance().getGlobalDictionariesPath(), "i6global.ddxml");
		boolean[] made = new boolean[1];
		ui(() -> {
			when(EditSettingsDialog.class, d -> {
				when(InputDialog.class, n -> {
					type(n, t -> (t.getStyle() & SWT.READ_ONLY) == 0, "i6global");
					click(n, "OK");
				});
				when(EditDictionaryDialog.class, e -> {
					type(e, t -> (t.getStyle() & SWT.MULTI) != 0, "zeta");
					click(e, "OK");
				});
				click(d, "New Dictionary");
				made[0] = entries(f).equals(Set.of("zeta"));
				// Selects the row whose first column is the new dictionary's name; Delete
				// Dictionary then acts on that row.
				Table t = find(d, Table.class, x -> true);
				for (int i = 0; i < t.getItemCount(); i++) {
					if (t.getItem(i).getText(0).equals("i6global")) {
						t.setSelection(i);
					}
				}
				click(d, "Delete Dictionary");
				click(d, "Cancel");
			});
			new EditGlobalSettingsAction(window()).run();
			return null;
		});
		Drive.check();
		assertTrue(made[0]);
		// The file is gone although the dialog ended with Cancel.
		assertFalse(f.exists());
	}

	/**
	 * Builds the built-in dictionaries menu on a throwaway pop-up parent and selects its first
	 * item. The dictionary dialog that opens must list entries but have "Add Entry" disabled.
	 */
	@Test
	void builtInDictionariesShownReadOnly() throws Exception {
		OsgiTestSupport.startWorkbench();
		boolean[] seen = new boolean[2];
		int items = ui(() -> {
			Menu parent = new Menu(window().getShell(), SWT.POP_UP);
			Menu m = new ShowBuiltinsAction(window()).getMenuCreator().getMenu(parent);
			when(EditDictionaryDialog.class, e -> {
				seen[0] = !button(e, "Add Entry").isEnabled();
				seen[1] = find(e, Table.class, t -> true).getItemCount() > 0;
				click(e, "OK");
			});
			MenuItem first = m.getItem(0);
			first.notifyListeners(SWT.Selection, new Event());
			// The item count is read before the parent menu is disposed.
			int n = m.getItemCount();
			parent.dispose();
			return n;
		});
		Drive.check();
		assertTrue(items > 0);
		assertTrue(seen[0] && seen[1]);
	}

	/**
	 * Adds a word through the elephant dialog and its input dialog, checks that it is written as
	 * an eligible word, then deletes it in a second opening of the dialog. The file is restored in
	 * finally.
	 */
	@Test
	void elephantWordsAddedAndRemoved() throws Exception {
		OsgiTestSupport.startWorkbench();
		File f = new File(DictionManager.getInstance().getElephantFilePath());
		byte[] saved = Files.readAllBytes(f.toPath());
		try {
			ui(() -> {
				when(EditElephantDialog.class, d -> {
					when(InputDialog.class, n -> {
						type(n, t -> (t.getStyle() & SWT.READ_ONLY) == 0, "issuesix");
						click(n, "OK");
					});
					click(d, "Add Entry");
					click(d, "OK");
				});
				new EditElephantAction(window()).run();
				return null;
			});
			Drive.check();
			assertTrue(Files.readString(f.toPath()).contains("<word status=\"eligible\">issuesix</word>"));
			ui(() -> {
				when(EditElephantDialog.class, d -> {
					// The Selection event carries the first tab as its item, as a real tab
					// selection would, so the dialog reacts as if the user chose that tab before
					// its table is searched.
					CTabFolder tf = find(d, CTabFolder.class, x -> true);
					Event e = new Event();
					e.item = tf.getItem(0);
					tf.notifyListeners(SWT.Selection, e);
					Table t = find(d, Table.class, x -> true);
					for (int i = 0; i < t.getItemCount(); i++) {
						if (t.getItem(i).getText().equals("issuesix")) {
							t.setSelection(i);
						}
					}
					click(d, "Delete Entry");
					click(d, "OK");
				});
				new EditElephantAction(window()).run();
				return null;
			});
			Drive.check();
			assertFalse(Files.readString(f.toPath()).contains("issuesix"));
		}
		finally {
			Files.write(f.toPath(), saved);
		}
	}

	/**
	 * Runs twice, hiding and then showing the project. While hidden, the project property must
	 * read "hide.project" and the navigator must find no item for the project; once shown, the
	 * property is empty and the item is found again.
	 */
	@Test
	void hideAndShowProjectsExplorerFollows() throws Exception {
		IProject p = Drive.project("hide");
		try {
			for (boolean hide : new boolean[] { true, false }) {
				boolean shown = ui(() -> {
					when(ProjectFilterDialog.class, d -> {
						for (TreeItem i : find(d, Tree.class, t -> true).getItems()) {
							// Tree items are matched to the project by identity of their data.
							if (i.getData() == p) {
								i.setChecked(hide);
							}
						}
						click(d, "OK");
					});
					new ProjectFilterAction(window()).run();
					return Explorer.findCommonNavigator().getCommonViewer().testFindItem(p) != null;
				});
				Drive.check();
				assertEquals(hide ? "hide.project" : "", ProjectUtil.getProjectProperty(p));
				assertEquals(!hide, shown);
			}
		}
		finally {
			Drive.delete(p);
		}
	}

	/**
	 * Opens Properties on the project, the Input folder and one input file. For the project and
	 * the folder it reads the label after the "Number of … Files" caption, 2 each for the two
	 * input files. The file dialog has no such caption, so its table's first column header is read
	 * instead, expected to be "Output File".
	 */
	@Test
	void propertiesOfProjectFolderAndFile() throws Exception {
		IProject p = Drive.project("props");
		try {
			Drive.dfxml(p, "a.txt.dfxml", "A", "<include>one</include>");
			File b = Drive.dfxml(p, "b.txt.dfxml", "B", "<include>two</include>");
			List<String> seen = new ArrayList<String>();
			for (Object o : new Object[] { p, p.getFolder("Input"), ProjectUtil.fileToIFile(b) }) {
				ui(() -> {
					when(PropertiesDialog.class, d -> {
						List<Label> l = Drive.all(d, Label.class, x -> x.getText().startsWith("Number of") && x.getText().contains("Files"));
						if (l.isEmpty()) {
							seen.add(find(d, Table.class, t -> true).getColumn(0).getText());
						}
						else {
							org.eclipse.swt.widgets.Control[] c = l.get(0).getParent().getChildren();
							// The value is the sibling that comes right after the caption in its
							// parent's child order.
							seen.add(((Label) c[Arrays.asList(c).indexOf(l.get(0)) + 1]).getText());
						}
						((PropertiesDialog) d.getData()).close();
					});
					new PropertiesAction(selection(o)).run();
					return null;
				});
				Drive.check();
			}
			assertEquals(Arrays.asList("2", "2", "Output File"), seen);
		}
		finally {
			Drive.delete(p);
		}
	}

	/**
	 * Finds a toolbar action of the view by its exact text; the failure message is that text.
	 */
	private static IAction toolbar(TextView v, String text) {
		for (IContributionItem i : v.getViewSite().getActionBars().getToolBarManager().getItems()) {
			if (i instanceof ActionContributionItem && text.equals(((ActionContributionItem) i).getAction().getText())) {
				return ((ActionContributionItem) i).getAction();
			}
		}
		throw new AssertionError(text);
	}

	/**
	 * Works the text view on "one two three four", offsets 0–18. Excluding 4..8 ("two ") leaves
	 * [0,4) and [8,18). Including 4..7 ("two") merges into [0,7), while the space at 7 stays out.
	 * "three" and "one" are assigned an author, "one" is copied, the title and the first field are
	 * edited, " five" is appended through the edit dialog, and the font is changed. The file
	 * written at the end and a new InputFile read from it are then checked.
	 */
	@Test
	void textViewerIncludeExcludeAuthorTitleFieldEditInvertCopyFont() throws Exception {
		IProject p = Drive.project("text");
		String font = Activator.getDefault().getPreference("fontdata");
		try {
			File f = Drive.dfxml(p, "t.txt.dfxml", "Old", "<include>one two three four</include>");
			IFile iFile = ProjectUtil.fileToIFile(f);
			DictionProject dp = DictionManager.getDictionProject(p);
			String written = ui(() -> {
				dp.getSettings().getStakeHolders().add(new StakeHolder(1, "Ann", Display.getCurrent().getSystemColor(SWT.COLOR_BLUE)));
				new OpenElementAction(selection(iFile)).run();
				TextView v = (TextView) window().getActivePage().findView(TextView.ID);
				Field tf = TextView.class.getDeclaredField("text");
				tf.setAccessible(true);
				StyledText st = (StyledText) tf.get(v);
				st.setSelection(4, 8);
				toolbar(v, "Exclude").run();
				assertEquals(Arrays.asList(new Region(0, 4), new Region(8, 10)), v.getCurrentFile().getIncludedRegions());
				// Excluded text is styled: there is a range at offset 4. Under Invert the styling
				// swaps, so 4 is plain and 0 is styled.
				assertNotNull(st.getStyleRangeAtOffset(4));
				toolbar(v, "Invert").setChecked(true);
				toolbar(v, "Invert").run();
				assertNull(st.getStyleRangeAtOffset(4));
				assertNotNull(st.getStyleRangeAtOffset(0));
				toolbar(v, "Invert").setChecked(false);
				st.setSelection(4, 7);
				toolbar(v, "Include").run();
				assertEquals(Arrays.asList(new Region(0, 7), new Region(8, 10)), v.getCurrentFile().getIncludedRegions());
				st.setSelection(8, 13);
				// The Stakeholder action is also a menu creator; its menu's first item is applied
				// to the selection 8..13, "three".
				org.eclipse.jface.action.IMenuCreator creator = (org.eclipse.jface.action.IMenuCreator) toolbar(v, "Stakeholder");
				// A context menu with a cascade item holding the creator's menu. Showing it with
				// "one" (0..3) selected must label the item "Stakeholder: None", since "one" has
				// no author yet. Its first item then assigns an author to "one" as well.
				Menu context = new Menu(st);
				MenuItem stakeItem = new MenuItem(context, SWT.CASCADE);
				stakeItem.setMenu(creator.getMenu(context));
				Menu m = creator.getMenu(st);
				m.getItem(0).notifyListeners(SWT.Selection, new Event());
				st.setSelection(0, 3);
				context.notifyListeners(SWT.Show, new Event());
				assertEquals("Stakeholder: None", stakeItem.getText());
				stakeItem.getMenu().getItem(0).notifyListeners(SWT.Selection, new Event());
				st.setSelection(0, 3);
				toolbar(v, "Copy").run();
				Clipboard cb = new Clipboard(Display.getCurrent());
				assertEquals("one", cb.getContents(TextTransfer.getInstance()));
				cb.dispose();
				// The private txtTitle locates the header; the first two Texts in its parent are
				// taken as the title and field 0, as the asserts on the read-back file show.
				Field tt = TextView.class.getDeclaredField("txtTitle");
				tt.setAccessible(true);
				List<Text> texts = Drive.all(((Text) tt.get(v)).getParent(), Text.class, t -> true);
				texts.get(0).setText("New title");
				texts.get(1).setText("North");
				when(EditTextDialog.class, d -> {
					Text t = find(d, Text.class, x -> (x.getStyle() & SWT.MULTI) != 0);
					t.setText(t.getText() + " five");
					click(d, "OK");
				});
				new EditFileAction(selection(iFile)).run();
				DictionManager.getInstance().setFont(new FontData("Serif", 13, SWT.BOLD));
				return Files.readString(f.toPath());
			});
			Drive.check();
			assertTrue(written.contains("<include stakeholder=\"0\">three</include>"), written);
			assertTrue(written.contains("<include stakeholder=\"0\">one</include>"), written);
			InputFile back = ui(() -> new InputFile(f, dp));
			assertEquals("New title", back.getTitle());
			assertEquals("North", back.getField(0));
			assertEquals("one two three four five", back.getText());
			// The appended " five" is the last included region: offset 18, where "four" ends,
			// length 5.
			assertEquals(new Region(18, 5), back.getIncludedRegions().get(back.getIncludedRegions().size() - 1));
			FontData fd = DictionManager.getInstance().getFont();
			assertEquals("Serif", fd.getName());
			assertEquals(13, fd.getHeight());
		}
		finally {
			// The text view's input is cleared before the project is deleted, and the saved font
			// preference is put back.
			ui(() -> {
				((TextView) window().getActivePage().findView(TextView.ID)).setInput(null, null);
				Activator.getDefault().setPreference("fontdata", font);
				return null;
			});
			Drive.delete(p);
		}
	}

	/**
	 * A file in Dictionaries named "notes", with no extension: the edit action must run without a
	 * dialog and leave the file in place.
	 */
	@Test
	void editUserDictionaryOnAFileWithoutExtensionDoesNothing() throws Exception {
		IProject p = Drive.project("noext");
		try {
			IFile f = p.getFolder("Dictionaries").getFile("notes");
			ui(() -> {
				f.create(new java.io.ByteArrayInputStream(new byte[0]), true, null);
				new EditDictionaryAction(selection(f)).run();
				return null;
			});
			assertTrue(f.exists());
		}
		finally {
			Drive.delete(p);
		}
	}

	/**
	 * A dictionary holding "ice cream" and "tea" is opened and switched to tab 1. The entries the
	 * dialog then reports must keep "ice cream" as one entry rather than split it at the space.
	 */
	@Test
	void textTabLeavesAnEntryWithASpaceWhole() throws Exception {
		IProject p = Drive.project("phrase");
		try {
			File f = new File(p.getFolder("Dictionaries").getLocation().toFile(), "i19phrase.ddxml");
			Files.writeString(f.toPath(), "<dictionary active=\"true\"><entry>ice cream</entry><entry>tea</entry></dictionary>");
			Set<String> shown = new TreeSet<String>();
			ui(() -> {
				when(EditDictionaryDialog.class, e -> {
					CTabFolder tabs = find(e, CTabFolder.class, t -> true);
					tabs.setSelection(1);
					tabs.notifyListeners(SWT.Selection, new Event());
					shown.addAll(((EditDictionaryDialog) e.getData()).getEntries());
					click(e, "Cancel");
				});
				new EditDictionaryAction(selection(ProjectUtil.fileToIFile(f))).run();
				return null;
			});
			Drive.check();
			assertEquals(Set.of("ice cream", "tea"), shown);
		}
		finally {
			Drive.delete(p);
		}
	}
}
