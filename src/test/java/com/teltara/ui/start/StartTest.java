/*
 * Checks the state the program reaches after starting: the window's perspective, views, toolbar
 * and menus; the global dictionary project; the built-in variables, norms, styles and formats that
 * DictionManager loads; and the installation's resources folder. Further tests check the rules
 * that link those data: explorer filtering of marked projects, refusal of variables without a
 * known type, constants order per category, and norm ranges for every looked-up variable. Some
 * tests start the full workbench, others only the platform. VIEWS is shared with MenuJobsTest.
 */
package com.teltara.ui.start;

import static com.teltara.ui.OsgiTestSupport.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teltara.ui.DictionConstants;
import com.teltara.ui.DictionManager;
import com.teltara.ui.OsgiTestSupport;
import com.teltara.ui.Perspective;
import com.teltara.ui.models.IDictionVariable;
import com.teltara.ui.models.INorm;
import com.teltara.ui.models.INormEntry;
import com.teltara.ui.util.ProjectUtil;
import com.teltara.ui.variables.DictionVariables;
import com.teltara.ui.variables.DictionaryVariable;
import com.teltara.ui.variables.LinearCalculatedVariable;
import com.teltara.ui.views.explorer.ExplorerFilter;
import com.teltara.ui.views.output.models.Variable;
import com.teltara.ui.views.output.models.VariableType;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The program's start (Application's advisors, Activator, DictionManager) and the rules of the data
 * it loads on the way.
 */
class StartTest {

	/** The perspective's views; named, since loading TextView's class would make a display here. */
	static final List<String> VIEWS = List.of("com.teltara.ui.views.explorer", "com.teltara.ui.views.TextView",
			"com.teltara.ui.views.output.OutputView", "com.teltara.ui.views.output.SegmentView");

	@Test
	void startOpensTheWindowAndLoadsWhatTheViewsRead() throws Exception {
		OsgiTestSupport.startWorkbench();
		List<String> menus = ui(() -> {
			IWorkbenchWindow w = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			IWorkbenchPage page = w.getActivePage();
			assertEquals(Perspective.ID, page.getPerspective().getId());
			for (String id : VIEWS) {
				assertNotNull(page.findViewReference(id), id);
			}
			// The window's cool bar must hold the contribution with id "main".
			assertNotNull(((WorkbenchWindow) w).getCoolBarManager2().find("main"));
			List<String> texts = new ArrayList<String>();
			for (MenuItem item : w.getShell().getMenuBar().getItems()) {
				// Mnemonic markers are removed so that "&File" compares as "File".
				texts.add(item.getText().replace("&", ""));
			}
			return texts;
		});
		assertTrue(menus.containsAll(List.of("File", "Edit", "Window", "Help")), menus.toString());

		// Start-up must leave this project both open and carrying the global dictionary nature.
		IProject global = ResourcesPlugin.getWorkspace().getRoot().getProject("Global User Dictionaries");
		assertTrue(global.isOpen() && global.hasNature("com.teltara.ui.globaldictionarynature"));

		DictionManager dm = DictionManager.getInstance();
		Map<String, IDictionVariable> builtins = dm.getDictionVariables();
		// Every output variable must have a built-in variable of the same name.
		for (Variable v : dm.getVariables()) {
			assertNotNull(builtins.get(v.getName()), v.getName());
		}
		for (int i = 1; i <= 5; i++) {
			assertNotNull(builtins.get("Char" + i));
		}
		int dictionaries = 0;
		for (IDictionVariable v : builtins.values()) {
			if (v instanceof DictionaryVariable) {
				dictionaries++;
				assertFalse(((DictionaryVariable) v).getEntries().isEmpty(), v.getID());
			}
		}
		// Exactly 31 of the built-ins must be DictionaryVariables, and the loop above has already
		// required each one to have entries.
		assertEquals(31, dictionaries);
		assertFalse(dm.getAvailableNorms().isEmpty());
		assertNotNull(dm.getElephant());
		assertNotNull(dm.getGlobalSettings().getNorm());

		// The URL path of the install location is used as a file path, and DictionManager must
		// resolve its resources folder to the same place.
		File resources = new File(Platform.getInstallLocation().getURL().getPath(), "resources");
		assertEquals(resources, dm.getResources());
		for (String name : List.of("norms.xml", "report.xsd", "constants.xml", "StyleFiles/Individual/Tabbed.xsl")) {
			assertTrue(new File(resources, name).isFile(), name);
		}
		// ReportView preselects the second individual style.
		assertTrue(dm.getStyles(false).size() >= 2);
		assertFalse(dm.getStyles(true).isEmpty());
		assertFalse(dm.getExportFormats().isEmpty());
	}

	@Test
	void explorerFilterHidesMarkedProjectsAndProjectFiles() throws Exception {
		// Starts only the platform and not the workbench; the filter is checked without any view.
		OsgiTestSupport.start();
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IProject hidden = root.getProject("3-hidden");
		IProject shown = root.getProject("3-shown");
		try {
			for (IProject p : List.of(hidden, shown)) {
				p.create(null);
				p.open(null);
			}
			// Only this project is marked hidden, so the pair shows the filter telling the two
			// apart.
			ProjectUtil.setProjectProperty(hidden, DictionConstants.PROJECT_HIDE_PROP);
			IFile file = shown.getFile("a.txt");
			file.create(new ByteArrayInputStream(new byte[0]), true, null);
			ExplorerFilter filter = new ExplorerFilter();
			// Parent and element are passed directly. A marked project is refused at the root, and
			// a project's .project file is refused while its other files pass.
			assertFalse(filter.select(null, root, hidden));
			assertTrue(filter.select(null, root, shown));
			assertFalse(filter.select(null, shown, shown.getFile(".project")));
			assertTrue(filter.select(null, shown, file));
		}
		finally {
			// Both projects are deleted in finally, even when an assertion fails.
			hidden.delete(true, true, null);
			shown.delete(true, true, null);
		}
	}

	@Test
	void variableOfUnknownOrNoTypeIsRefused(@TempDir Path dir) throws Exception {
		// Two cases: a type attribute with an unknown value, and no type attribute at all. Both
		// must make loading throw IOException.
		for (String type : List.of(" type=\"weighted\"", "")) {
			// The same file is overwritten on each pass, and type serves as the failure message,
			// which is empty for the second case.
			Path file = dir.resolve("v.xml");
			Files.writeString(file, "<variables><variable" + type + " ID=\"X\"/></variables>");
			assertThrows(IOException.class,
					() -> DictionVariables.getBuiltinDictionaryVariable(file.toUri().toURL()), type);
		}
	}

	/** OutputView pairs the i-th constants entry of a category with the i-th output variable of it. */
	@Test
	void constantsListEachCategoryInTheOrderOfTheBuiltins() throws Exception {
		OsgiTestSupport.start();
		DictionManager dm = DictionManager.getInstance();
		// For each category, the built-in ids whose VariableType has that category are collected
		// in the map's iteration order. assertEquals also compares order, so
		// getVariablesByCategory must list them in that same order. Ids with no VariableType are
		// skipped.
		for (String category : List.of("general", "final", "dictionary", "calculated", "master")) {
			List<String> output = new ArrayList<String>();
			for (String id : dm.getDictionVariables().keySet()) {
				VariableType type = VariableType.findByName(id);
				if (type != null && type.getCategory().equals(category)) {
					output.add(id);
				}
			}
			List<String> listed = new ArrayList<String>();
			for (Variable v : dm.getVariablesByCategory(category)) {
				listed.add(v.getName());
			}
			assertEquals(output, listed, category);
		}
	}

	/** SegmentView ranges every dictionary, calculated and master variable; linear ones use z-scores. */
	@Test
	void everyNormRangesEveryVariableThatIsLookedUp() throws Exception {
		OsgiTestSupport.start();
		DictionManager dm = DictionManager.getInstance();
		// Every norm must cover two kinds of id: each dependency of a LinearCalculatedVariable,
		// and each variable in the dictionary, calculated or master categories.
		for (INorm norm : dm.getAvailableNorms()) {
			for (IDictionVariable v : dm.getDictionVariables().values()) {
				List<String> needed = new ArrayList<String>();
				if (v instanceof LinearCalculatedVariable) {
					needed.addAll(v.getDependencies());
				}
				VariableType type = VariableType.findByName(v.getID());
				if (type != null && List.of("dictionary", "calculated", "master").contains(type.getCategory())) {
					needed.add(v.getID());
				}
				for (String id : needed) {
					INormEntry entry = norm.getEntry(id);
					// An entry must exist and its high value must be strictly above its low value.
					// An entry with low 0 and high 0 fails.
					assertTrue(entry != null && entry.getHi() > entry.getLow(), norm.getName() + ": " + id);
				}
			}
		}
	}
}
