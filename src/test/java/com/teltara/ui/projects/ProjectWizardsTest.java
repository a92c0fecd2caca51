/*
 * Runs each File menu job through its real dialogs and checks the workspace, the files on disk and
 * DictionManager's registry afterward. Jobs queues drivers that fill fields and press buttons once
 * a dialog shows. A driver must be queued with onOpen before the call that opens its dialog,
 * because opening a modal dialog does not return until it closes, so the driver runs from the
 * timer in the meantime. Migration pages are reached through their private fields by reflection.
 * Tests that make projects, all named with a leading 7, remove them in a finally block, along with
 * any global dictionary or elephant file they changed.
 */
package com.teltara.ui.projects;

import static com.teltara.ui.projects.Jobs.click;
import static com.teltara.ui.projects.Jobs.field;
import static com.teltara.ui.projects.Jobs.find;
import static com.teltara.ui.projects.Jobs.onOpen;
import static com.teltara.ui.projects.Jobs.read;
import static com.teltara.ui.projects.Jobs.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teltara.ui.DictionManager;
import com.teltara.ui.OsgiTestSupport;
import com.teltara.ui.actions.ExportProjectAction;
import com.teltara.ui.actions.FolderNameValidator;
import com.teltara.ui.actions.ImportProjectAction;
import com.teltara.ui.actions.MigrationAction;
import com.teltara.ui.actions.NewProjectAction;
import com.teltara.ui.dialogs.CustomMessageDialog;
import com.teltara.ui.dialogs.NewFolderDialog;
import com.teltara.ui.util.ProjectUtil;
import com.teltara.ui.wizards.CustomWizardDialog;
import com.teltara.ui.wizards.ImportProjectWizard;
import com.teltara.ui.wizards.ImportProjectWizardPage1;
import com.teltara.ui.wizards.NewProjectWizard;
import com.teltara.ui.wizards.NewProjectWizardPage1;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * File menu jobs behind the trial check: New Project, Export and Import of a project archive,
 * Migration of version 6 data; and the names they refuse.
 */
class ProjectWizardsTest {

	/**
	 * JUnit gives each test a fresh directory and deletes it afterward; it holds the archives,
	 * dictionaries and elephant files fed to the dialogs.
	 */
	@TempDir
	Path tmp;

	@BeforeAll
	static void start() throws Exception {
		// Started once for the class; Jobs.ui also starts it before every UI run.
		OsgiTestSupport.startWorkbench();
	}

	/**
	 * Only a handle, so the project need not exist yet; tests use it for projects a dialog is
	 * meant to create.
	 */
	private static IProject handle(String name) {
		return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
	}

	private static IWorkbenchWindow window() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	}

	/** The project's nature, its three folders with their kinds, and its settings.xml. */
	private static void assertDictionProject(IProject p) throws Exception {
		assertTrue(p.isOpen() && p.hasNature("com.teltara.ui.dictionnature"), p.getName());
		assertEquals("dictionary.folder", ProjectUtil.getFolderProperty(p.getFolder("Dictionaries")));
		assertEquals("input.folder", ProjectUtil.getFolderProperty(p.getFolder("Input")));
		assertEquals("output.folder", ProjectUtil.getFolderProperty(p.getFolder("Output")));
		// Checked on the file system rather than as a workspace resource.
		assertTrue(p.getLocation().append("settings.xml").toFile().isFile());
		// Registered with the program, as Jobs.project does.
		assertNotNull(DictionManager.getDictionProject(p));
	}

	@Test
	void newProjectIsMadeAndTheImportIsOffered() throws Exception {
		IProject p = handle("7 New");
		// A one-element array, because the driver lambda runs later from the timer and may only
		// capture effectively final locals.
		boolean[] asked = new boolean[1];
		try {
			ui(() -> {
				onOpen(WizardDialog.class, d -> {
					find(d.getShell(), Text.class).get(0).setText(p.getName());
					click(d, "Finish");
				});
				// After Finish the program asks about an import; answering No ends the job, and
				// the flag proves the question was asked.
				onOpen(CustomMessageDialog.class, d -> {
					asked[0] = true;
					click(d, "No");
				});
				new NewProjectAction(window()).run();
				return null;
			});
			assertDictionProject(p);
			assertTrue(asked[0]);
		}
		finally {
			// Runs even when ui threw, so a failed test leaves no project behind.
			Jobs.delete(p);
		}
	}

	@Test
	void exportedArchiveImportsAsTheSameProject() throws Exception {
		IProject source = Jobs.project("7 Source");
		IProject copy = handle("7 Copy");
		File zip = tmp.resolve("export.zip").toFile();
		try {
			Path root = source.getLocation().toFile().toPath();
			Files.writeString(root.resolve("Input/a.dfxml"), "<inputfile/>");
			Files.createDirectories(root.resolve("Input/sub"));
			Files.writeString(root.resolve("Input/sub/b.dfxml"), "<inputfile/>");
			Files.writeString(root.resolve("Dictionaries/mine.ddxml"), "<dictionary><entry>w</entry></dictionary>");
			// A settings file unlike the one a new project gets.
			Files.writeString(root.resolve("settings.xml"), "<!-- 7 -->\n", java.nio.file.StandardOpenOption.APPEND);
			// The files were written straight to disk, so the workspace must be refreshed before
			// Export can see them; depth 2 is IResource.DEPTH_INFINITE.
			source.refreshLocal(2, null);
			ui(() -> {
				onOpen(WizardDialog.class, d -> {
					Combo combo = find(d.getShell(), Combo.class).get(0);
					combo.select(combo.indexOf(source.getName()));
					find(d.getShell(), Text.class).get(0).setText(zip.getPath());
					click(d, "Finish");
				});
				new ExportProjectAction(window()).run();
				return null;
			});
			Set<String> entries = new TreeSet<String>();
			try (ZipFile z = new ZipFile(zip)) {
				z.stream().forEach(e -> entries.add(e.getName()));
			}
			// Compared as sets with exact equality, so the archive holds exactly these four files
			// under the project's name and nothing more.
			assertEquals(Set.of("7 Source/settings.xml", "7 Source/Input/a.dfxml", "7 Source/Input/sub/b.dfxml",
					"7 Source/Dictionaries/mine.ddxml"), entries);

			ui(() -> {
				onOpen(WizardDialog.class, d -> {
					List<Text> texts = find(d.getShell(), Text.class);
					texts.get(0).setText(zip.getPath());
					texts.get(1).setText(copy.getName());
					// Next reads the archive, as the last test shows, so it must come before
					// Finish.
					click(d, "Next >");
					click(d, "Finish");
				});
				new ImportProjectAction(window()).run();
				return null;
			});
			assertDictionProject(copy);
			Path copyRoot = copy.getLocation().toFile().toPath();
			for (String f : new String[] { "settings.xml", "Input/a.dfxml", "Input/sub/b.dfxml", "Dictionaries/mine.ddxml" }) {
				// The contents are compared file by file, including the altered settings.xml, so
				// the copy keeps the archive's settings rather than getting a new file.
				assertEquals(read(root.resolve(f)), read(copyRoot.resolve(f)), f);
			}
			// A subfolder restored from the archive gets the same folder kind as its parent.
			assertEquals("input.folder", ProjectUtil.getFolderProperty(copy.getFolder("Input/sub")));
		}
		finally {
			Jobs.delete(source, copy);
		}
	}

	/** What Browse lists on a migration page, all checked. */
	private static void checkAll(Object page, Object... items) throws Exception {
		TreeViewer viewer = (TreeViewer) field(page, "viewer");
		// Copied into an ArrayList so the page gets a modifiable list, unlike the one List.of
		// returns.
		viewer.setInput(new ArrayList<>(List.of(items)));
		// Only top-level rows are checked.
		for (TreeItem item : viewer.getTree().getItems()) {
			item.setChecked(true);
		}
	}

	@Test
	void migrationTakesProjectsGoodDictionariesAndTheElephant() throws Exception {
		IProject legacy = handle("7 Legacy");
		File dpf = tmp.resolve("7 Legacy.dpf").toFile();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(dpf))) {
			// The user's own global settings plus a comment holding a raw &, which the migrated
			// settings.xml must carry as &amp;.
			String settings = read(new File(DictionManager.getInstance().getElephantFilePath()).toPath().resolveSibling("globalsettings.xml")) + "\n<!-- A & B -->";
			for (String[] e : new String[][] { { "settings.xml", settings },
					{ "Input/t.dfxml", "<inputfile/>" }, { "Dictionaries/own.ddxml", "<dictionary/>" }, { "Output/", "" } }) {
				out.putNextEntry(new ZipEntry(e[0]));
				out.write(e[1].getBytes(StandardCharsets.UTF_8));
			}
		}
		Path good = Files.writeString(tmp.resolve("good7.ddxml"), "<dictionary><entry>fine</entry></dictionary>");
		// Once parsed, the second and third words are a&b and why?, which the log reports as
		// invalid; this dictionary must not reach the global folder.
		Path bad = Files.writeString(tmp.resolve("bad7.ddxml"),
				"<dictionary><entry>ok</entry><entry>a&amp;b</entry><entry>why?</entry></dictionary>");
		Path elephant = Files.writeString(tmp.resolve("elephant.xml"), "<elephant>\n<word status=\"eligible\">seven</word>\n</elephant>");
		File userElephant = new File(DictionManager.getInstance().getElephantFilePath());
		// The migration overwrites the user's elephant file, so its bytes are saved here and
		// written back in finally.
		byte[] savedElephant = Files.readAllBytes(userElephant.toPath());
		File globalDir = new File(DictionManager.getInstance().getGlobalDictionariesPath());
		// A global dictionary of that name is kept, and its legacy namesake skipped.
		Path dup = Files.writeString(tmp.resolve("dup7.ddxml"), "<dictionary><entry>new</entry></dictionary>");
		Files.writeString(globalDir.toPath().resolve("dup7.ddxml"), "<dictionary/>");
		// The global dictionary was written straight to disk, so its project is refreshed to see
		// it.
		DictionManager.getInstance().getGlobalDictProject().getIProject().refreshLocal(2, null);
		String[] log = new String[1];
		try {
			ui(() -> {
				onOpen(CustomWizardDialog.class, d -> {
					try {
						// Toggles the elephant option on the first page; the third Next later
						// reaches the page with elephantPathText.
						click(d, "Elephant File (elephant.xml)");
						click(d, "Next >");
						Object page2 = d.getCurrentPage();
						((Text) field(page2, "projectPathText")).setText(tmp.toString());
						checkAll(page2, new ZipFile(dpf));
						click(d, "Next >");
						Object page3 = d.getCurrentPage();
						((Text) field(page3, "globalDictPathText")).setText(tmp.toString());
						checkAll(page3, good.toFile(), bad.toFile(), dup.toFile());
						click(d, "Next >");
						((Text) field(d.getCurrentPage(), "elephantPathText")).setText(elephant.toString());
						click(d, "Next >");
						// Finish runs the migration and writes its log to the page's StyledText.
						click(d, "Finish");
						log[0] = find(d.getShell(), StyledText.class).get(0).getText();
						// Once the migration has run, Finish is disabled, so it cannot run a
						// second time.
						assertFalse(Jobs.button(d, "Finish").isEnabled());
						click(d, "Close");
					}
					catch (Exception e) {
						// Consumer cannot throw checked exceptions; onOpen records this one and
						// closes the dialog, and ui rethrows it.
						throw new RuntimeException(e);
					}
				});
				new MigrationAction(window()).run();
				return null;
			});
			assertDictionProject(legacy);
			assertTrue(legacy.getFile("Input/t.dfxml").exists());
			// The raw & comes out escaped, and a newline follows.
			assertTrue(read(legacy.getLocation().append("settings.xml").toFile().toPath()).endsWith("<!-- A &amp; B -->\n"));
			assertTrue(new File(globalDir, "good7.ddxml").isFile());
			assertFalse(new File(globalDir, "bad7.ddxml").exists());
			assertTrue(log[0].contains("removing invalid words: a&b, why?"), log[0]);
			assertTrue(log[0].contains("already exists - skipping dup7.ddxml"), log[0]);
			// The existing global dictionary keeps its content.
			assertEquals("<dictionary/>", read(globalDir.toPath().resolve("dup7.ddxml")));
			assertEquals("<elephant>\n<word status=\"eligible\">seven</word>\n</elephant>\n", read(userElephant.toPath()));
		}
		finally {
			Files.write(userElephant.toPath(), savedElephant);
			new File(globalDir, "good7.ddxml").delete();
			new File(globalDir, "dup7.ddxml").delete();
			// Deleting the files touches only the disk; this call also tells DictionManager.
			DictionManager.getInstance().deleteGlobalDictionary("good7.ddxml");
			DictionManager.getInstance().getGlobalDictProject().getIProject().refreshLocal(2, null);
			Jobs.delete(legacy);
		}
	}

	@Test
	void badProjectAndFolderNamesAreRefused() throws Exception {
		IProject taken = Jobs.project("7 Taken");
		try {
			ui(() -> {
				onOpen(WizardDialog.class, d -> {
					Text name = find(d.getShell(), Text.class).get(0);
					NewProjectWizardPage1 page = (NewProjectWizardPage1) d.getCurrentPage();
					// Empty, a dash, a non-ASCII é, and the name of an existing project.
					for (String bad : new String[] { "", "7-dash", "7 caf\u00e9", "7 Taken" }) {
						name.setText(bad);
						assertFalse(page.isInputValid(), bad);
						assertFalse(Jobs.button(d, "Finish").isEnabled(), bad);
					}
					name.setText("7 Fine_name");
					assertTrue(page.isInputValid());
					click(d, "Cancel");
				});
				NewProjectWizard wizard = new NewProjectWizard();
				// Cancel makes open return Window.CANCEL, and the wizard leaves no project behind.
				assertEquals(Window.CANCEL, new WizardDialog(window().getShell(), wizard).open());
				assertNull(wizard.getProject());

				IFolder input = taken.getFolder("Input");
				// An existing Old folder, so that name clashes in the dialog.
				ProjectUtil.createFolder(input, "Old", "input.folder");
				String[] names = new String[1];
				onOpen(NewFolderDialog.class, d -> {
					Text name = find(d.getShell(), Text.class).get(0);
					for (String bad : new String[] { " ", "Old" }) {
						name.setText(bad);
						click(d, "OK");
						// Window.close sets the shell to null, so a non-null shell means OK did
						// not close the dialog.
						assertNotNull(d.getShell(), "the dialog stays open for " + bad);
					}
					// Trimmed before use, so the expected name is New.
					name.setText(" New ");
					click(d, "OK");
				});
				NewFolderDialog dialog = new NewFolderDialog(window().getShell(), input);
				assertEquals(Window.OK, dialog.open());
				names[0] = dialog.getName();
				assertEquals("New", names[0]);
				return null;
			});
			assertTrue(ImportProjectWizardPage1.isValidName("7 a_b"));
			assertFalse(ImportProjectWizardPage1.isValidName("7.b"));
			// Import Folder's name for a folder that clashes.
			FolderNameValidator v = new FolderNameValidator(taken.getFolder("Input").getLocation().toFile());
			// Only a null result counts as valid, as Other shows; an empty name gets an empty
			// message, not null.
			assertEquals("", v.isValid(""));
			assertEquals("File or Folder already exists", v.isValid("Old"));
			assertEquals("Invalid File or Folder Name", v.isValid("a:b"));
			assertEquals("Resource names cannot contain the characters: ' \" & / \\ : * < > |", v.isValid("a&b"));
			assertNull(v.isValid("Other"));
		}
		finally {
			Jobs.delete(taken);
		}
	}

	/** Closes the error messages that open in the next tenths of a second, as a user would. */
	private static void closeErrors(int tenths) {
		// Each run reschedules itself until tenths reaches 0, so it runs tenths + 1 times, 100 ms
		// apart; with 20 that is 21 runs over about 2.1 seconds.
		Display.getCurrent().timerExec(100, () -> {
			for (Shell s : Display.getCurrent().getShells()) {
				// Only visible message dialogs are closed; the wizard and other shells stay open.
				if (s.isVisible() && s.getData() instanceof MessageDialog) {
					((MessageDialog) s.getData()).close();
				}
			}
			if (tenths > 0) {
				closeErrors(tenths - 1);
			}
		});
	}

	@Test
	void newProjectGoesWhereChosenAndAFailedOneKeepsTheWizardOpen() throws Exception {
		IProject away = handle("7 Away");
		IProject broken = handle("7 Broken");
		Path elsewhere = tmp.resolve("7 Elsewhere");
		Path plain = Files.writeString(tmp.resolve("plain.txt"), "a file");
		String[] error = new String[1];
		try {
			ui(() -> {
				for (IProject p : new IProject[] { away, broken }) {
					// Queued afresh before each open, since a pending driver takes the first
					// visible WizardDialog.
					onOpen(WizardDialog.class, d -> {
						List<Text> texts = find(d.getShell(), Text.class);
						texts.get(0).setText(p.getName());
						// Unchecking the default location lets the second text field set the
						// location.
						click(d, "Use default location");
						// Away goes to a new directory; broken gets a location below a plain file,
						// where no folder can be made.
						texts.get(1).setText((p == away ? elsewhere : plain.resolve("sub")).toString());
						closeErrors(20);
						click(d, "Finish");
						// A failed Finish leaves the wizard open, so its error is read before
						// Cancel.
						if (p == broken) {
							error[0] = ((WizardPage) d.getCurrentPage()).getErrorMessage();
							click(d, "Cancel");
						}
					});
					new WizardDialog(window().getShell(), new NewProjectWizard()).open();
				}
				return null;
			});
			assertEquals(elsewhere.toFile(), away.getLocation().toFile());
			assertTrue(elsewhere.resolve("Input").toFile().isDirectory());
			assertNotNull(error[0], "the wizard stays open and tells why");
			// Broken must either not exist or lack its Input folder.
			assertFalse(broken.exists() && broken.getFolder("Input").exists());
		}
		finally {
			Jobs.delete(away);
			// A failed creation may still leave the project behind.
			if (broken.exists()) {
				broken.delete(true, true, null);
			}
		}
	}

	/** What Browse leaves on a migration page, then a click on the first row's check box. */
	private static String checkFirst(Object page, Object... items) throws Exception {
		TreeViewer viewer = (TreeViewer) field(page, "viewer");
		viewer.setInput(new ArrayList<>(List.of(items)));
		// Invoked reflectively, as Browse would, so the page judges the new input while nothing is
		// checked.
		page.getClass().getMethod("isInputValid").invoke(page);
		Event e = new Event();
		e.item = viewer.getTree().getItem(0);
		// SWT reports a tree check-box click as a Selection event whose detail is SWT.CHECK.
		e.detail = SWT.CHECK;
		((TreeItem) e.item).setChecked(true);
		viewer.getTree().notifyListeners(SWT.Selection, e);
		return ((WizardPage) page).getErrorMessage();
	}

	@Test
	void migrationSkipsADamagedProjectAndCheckedRowsClearThePagesError() throws Exception {
		IProject damaged = handle("7 Damaged");
		File dpf = tmp.resolve("7 Damaged.dpf").toFile();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(dpf))) {
			out.putNextEntry(new ZipEntry("Input/t.dfxml"));
			out.write("<inputfile/>".getBytes(StandardCharsets.UTF_8));
		}
		// The entry's data starts with a block of a type that deflate does not have.
		byte[] bytes = Files.readAllBytes(dpf.toPath());
		// A local ZIP header is 30 fixed bytes, then the name and the extra field, whose lengths
		// sit at offsets 26 and 28; only their low bytes are read, which holds while both are
		// under 128. With the 13-byte name Input/t.dfxml and an empty extra field, the entry's
		// data starts at index 43.
		bytes[30 + bytes[26] + bytes[28]] = (byte) 0xFF;
		Files.write(dpf.toPath(), bytes);
		// A dictionary whose only word is invalid.
		Path bad = Files.writeString(tmp.resolve("bad7.ddxml"), "<dictionary><entry>why?</entry></dictionary>");
		List<String> errors = new ArrayList<String>();
		String[] log = new String[1];
		try {
			ui(() -> {
				onOpen(CustomWizardDialog.class, d -> {
					try {
						click(d, "Next >");
						((Text) field(d.getCurrentPage(), "projectPathText")).setText(tmp.toString());
						errors.add(checkFirst(d.getCurrentPage(), new ZipFile(dpf)));
						click(d, "Next >");
						((Text) field(d.getCurrentPage(), "globalDictPathText")).setText(tmp.toString());
						errors.add(checkFirst(d.getCurrentPage(), bad.toFile()));
						click(d, "Next >");
						click(d, "Finish");
						log[0] = find(d.getShell(), StyledText.class).get(0).getText();
						click(d, "Close");
					}
					catch (Exception e) {
						throw new RuntimeException(e);
					}
				});
				new MigrationAction(window()).run();
				return null;
			});
			// Arrays.asList is used because List.of rejects nulls; null means the checked row
			// cleared each page's error.
			assertEquals(Arrays.asList(null, null), errors);
			assertTrue(log[0].contains("skipping 7 Damaged"), log[0]);
			// The damaged project is neither created nor registered.
			assertFalse(damaged.exists());
			assertNull(DictionManager.getDictionProject(damaged));
		}
		finally {
			if (damaged.exists()) {
				Jobs.delete(damaged);
			}
		}
	}

	@Test
	void importWizardNextFollowsTheInput() throws Exception {
		IProject early = handle("7 Early");
		List<Boolean> next = new ArrayList<Boolean>();
		String[] error = new String[1];
		// A file with a .zip name that is not an archive.
		Files.writeString(tmp.resolve("7.zip"), "no archive");
		ui(() -> {
			onOpen(WizardDialog.class, d -> {
				List<Text> texts = find(d.getShell(), Text.class);
				texts.get(0).setText(tmp.resolve("7.zip").toString());
				// Expected: valid, valid, empty, dot not allowed, valid again, because typing a
				// name creates no project.
				for (String name : new String[] { "7 Ear", "7 Early", "", "7.bad", "7 Early" }) {
					texts.get(1).setText(name);
					next.add(Jobs.button(d, "Next >").isEnabled());
				}
				// a file that is no archive stays on the first page
				click(d, "Next >");
				error[0] = ((WizardPage) d.getCurrentPage()).getErrorMessage();
				click(d, "Cancel");
			});
			new WizardDialog(window().getShell(), new ImportProjectWizard()).open();
			return null;
		});
		assertEquals(List.of(true, true, false, false, true), next);
		assertEquals("The project archive cannot be opened.", error[0]);
		// Typing imports nothing; only Next does, and not from a file that is no archive.
		assertFalse(early.exists());
	}
}
