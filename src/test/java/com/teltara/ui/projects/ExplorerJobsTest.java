/*
 * Drives explorer actions inside a started workbench: New Folder, drag and drop, Refresh, Close
 * and Open Project, Change Workspace, Edit > Delete and closing a file's editor. Each test makes a
 * scratch project through Jobs, writes files straight to disk and refreshes, then runs the action
 * on the UI thread through ui. onOpen is called before an action so that the dialog it opens is
 * answered by the given handler. Results are read back from the explorer tree, folder and project
 * properties or the files themselves, and every project is deleted in a finally block.
 */
package com.teltara.ui.projects;

import static com.teltara.ui.projects.Jobs.click;
import static com.teltara.ui.projects.Jobs.explorer;
import static com.teltara.ui.projects.Jobs.find;
import static com.teltara.ui.projects.Jobs.onOpen;
import static com.teltara.ui.projects.Jobs.read;
import static com.teltara.ui.projects.Jobs.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teltara.ui.OsgiTestSupport;
import com.teltara.ui.actions.ChangeWorkspaceAction;
import com.teltara.ui.actions.NewFolderAction;
import com.teltara.ui.actions.OpenProjectAction;
import com.teltara.ui.dialogs.NewFolderDialog;
import com.teltara.ui.dialogs.OpenProjectDialog;
import com.teltara.ui.dialogs.WorkspacePathDialog;
import com.teltara.ui.util.ProjectUtil;
import com.teltara.ui.views.explorer.Explorer;
import com.teltara.ui.views.explorer.ExplorerDropAdapter;
import com.teltara.ui.views.output.models.ReportNode;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.ide.IDEActionFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Explorer jobs: New Folder, drag and drop, Refresh and Close Project, Open Project, Edit > Delete.
 */
class ExplorerJobsTest {

	/**
	 * Starts the workbench once for the class; the tests need its active window, the explorer view
	 * and the handler service.
	 */
	@BeforeAll
	static void start() throws Exception {
		OsgiTestSupport.startWorkbench();
	}

	/** Selects in the explorer, made the active part, as a click there does. */
	private static IActionBars select(Object... elements) {
		// Activating the explorer makes it the part whose selection and global handlers the
		// commands and actions see.
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IViewPart part = page.findView(Explorer.ID);
		page.activate(part);
		// The true reveals the elements, expanding the tree down to them.
		explorer().setSelection(new StructuredSelection(elements), true);
		// The view's action bars hold the global handlers, such as Refresh and Close Project, that
		// tests fetch by action ID.
		return part.getViewSite().getActionBars();
	}

	/** Edit > Delete, or the Delete key, on the explorer's selection, confirmed. */
	private static void delete(Object... elements) throws Exception {
		select(elements);
		// The confirmation handler is queued before the command runs, because the command opens
		// the dialog modally.
		onOpen(MessageDialog.class, d -> click(d, "OK"));
		// Runs the command through the handler service, the path the menu item and key take; it
		// throws NotEnabledException when the selection disables the handler.
		PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand("org.eclipse.ui.edit.delete", null);
	}

	private static IFile write(IProject p, String path, String text) throws Exception {
		// Writes through java.nio at the project's disk location, so the workspace does not know
		// the file until the refresh.
		Path f = p.getLocation().toFile().toPath().resolve(path);
		Files.createDirectories(f.getParent());
		Files.writeString(f, text);
		// Depth 2 is IResource.DEPTH_INFINITE, so new subfolders such as Input/Sub are picked up
		// too.
		p.refreshLocal(2, null);
		return p.getFile(path);
	}

	private static void waitFor(IFile file) throws Exception {
		// Polls up to 100 times at 100 ms, about ten seconds, for files that appear after the
		// action returns; each round also runs an empty task through ui before sleeping.
		for (int i = 0; i < 100 && !file.exists(); i++) {
			ui(() -> null);
			Thread.sleep(100);
		}
		// Fails with the file's path if it never appeared.
		assertTrue(file.exists(), file.toString());
	}

	@Test
	void newFolderMakesAnInputFolder() throws Exception {
		IProject p = Jobs.project("7 Folders");
		try {
			ui(() -> {
				select(p.getFolder("Input"));
				// Types Chapter into the dialog's first text field and confirms.
				onOpen(NewFolderDialog.class, d -> {
					find(d.getShell(), Text.class).get(0).setText("Chapter");
					click(d, "OK");
				});
				new NewFolderAction(explorer()).run();
				// The new folder is already in the tree while still on the UI thread.
				assertNotNull(explorer().testFindItem(p.getFolder("Input/Chapter")));
				return null;
			});
			// The new folder carries the input.folder property.
			assertEquals("input.folder", ProjectUtil.getFolderProperty(p.getFolder("Input/Chapter")));
		}
		finally {
			// Removes the project even when an assertion fails.
			Jobs.delete(p);
		}
	}

	@Test
	void dropCopiesFilesAndInputFoldersOntoInputFolders() throws Exception {
		IProject p = Jobs.project("7 Drop");
		try {
			IFile a = write(p, "Input/a.dfxml", "<inputfile/>");
			write(p, "Input/Sub/b.dfxml", "<inputfile/>");
			IFile t = write(p, "Input/Target/t.dfxml", "<inputfile/>");
			// Sub and Target already exist from write; createFolder gives them the input.folder
			// property that drops are checked against.
			IFolder sub = ProjectUtil.createFolder(p.getFolder("Input"), "Sub", "input.folder");
			IFolder target = ProjectUtil.createFolder(p.getFolder("Input"), "Target", "input.folder");
			ui(() -> {
				ExplorerDropAdapter adapter = new ExplorerDropAdapter(explorer());
				// Drops are validated against the local selection transfer, whose selection holds
				// the dragged elements.
				TransferData copy = LocalSelectionTransfer.getTransfer().getSupportedTypes()[0];
				LocalSelectionTransfer.getTransfer().setSelection(new StructuredSelection(p.getFolder("Output")));
				// The Output folder is refused as a dragged element even onto an input folder.
				assertFalse(adapter.validateDrop(target, DND.DROP_COPY, copy), "a folder of another kind");
				LocalSelectionTransfer.getTransfer().setSelection(new StructuredSelection(new Object[] { a, sub }));
				assertTrue(adapter.validateDrop(target, DND.DROP_COPY, copy));
				// A file inside an input folder is accepted as a target too.
				assertTrue(adapter.validateDrop(t, DND.DROP_COPY, copy), "a file in an input folder");
				// The project itself, Output and Dictionaries are refused as targets for this drag
				// of a file and an input folder.
				for (Object refused : new Object[] { p, p.getFolder("Output"), p.getFolder("Dictionaries") }) {
					assertFalse(adapter.validateDrop(refused, DND.DROP_COPY, copy), refused.toString());
				}
				// What the viewer sets when the mouse is released over the file t.
				Field current = ViewerDropAdapter.class.getDeclaredField("currentTarget");
				// ViewerDropAdapter keeps the drop target in a private field that a real drag
				// sets; reflection sets it so performDrop sees t.
				current.setAccessible(true);
				current.set(adapter, t);
				// Dropping on the file t copies into its folder, Target, as the waits below check.
				assertTrue(adapter.performDrop(null));
				return null;
			});
			// The copies appear after performDrop returns, so they are polled for; Sub arrives
			// with its file b.dfxml.
			waitFor(p.getFile("Input/Target/Sub/b.dfxml"));
			waitFor(p.getFile("Input/Target/a.dfxml"));
			// The copied folder keeps its input.folder property.
			assertEquals("input.folder", ProjectUtil.getFolderProperty(p.getFolder("Input/Target/Sub")));
		}
		finally {
			Jobs.delete(p);
		}
	}

	@Test
	void refreshThenCloseHidesAndOpenProjectShowsAgain() throws Exception {
		IProject p = Jobs.project("7 Close");
		try {
			// Written behind the workspace, so the file is unknown until Refresh runs.
			Files.writeString(p.getLocation().toFile().toPath().resolve("Input/late.dfxml"), "<inputfile/>");
			ui(() -> {
				// Runs the explorer's global Refresh handler on the selected project.
				select(p).getGlobalActionHandler(ActionFactory.REFRESH.getId()).run();
				return null;
			});
			waitFor(p.getFile("Input/late.dfxml"));
			ui(() -> {
				IAction close = select(p).getGlobalActionHandler(IDEActionFactory.CLOSE_PROJECT.getId());
				assertTrue(close.isEnabled());
				close.run();
				// Close Project here hides the project by setting its property to hide.project,
				// and the explorer drops its node.
				assertEquals("hide.project", ProjectUtil.getProjectProperty(p));
				assertNull(explorer().testFindItem(p));

				onOpen(OpenProjectDialog.class, d -> {
					// Checks only the row holding this project in the dialog's tree.
					for (TreeItem item : find(d.getShell(), Tree.class).get(0).getItems()) {
						item.setChecked(item.getData() == p);
					}
					click(d, "OK");
				});
				new OpenProjectAction(PlatformUI.getWorkbench().getActiveWorkbenchWindow()).run();
				// Opening sets the property back to an empty string and the project shows again.
				assertEquals("", ProjectUtil.getProjectProperty(p));
				assertNotNull(explorer().testFindItem(p));
				return null;
			});
		}
		finally {
			Jobs.delete(p);
		}
	}

	@Test
	void changeWorkspaceOpensItsDialog() throws Exception {
		// A one-element array, since the lambda can change captured state only through an object.
		boolean[] shown = new boolean[1];
		ui(() -> {
			onOpen(WorkspacePathDialog.class, d -> {
				shown[0] = true;
				// Cancel leaves the workspace as it is.
				click(d, "Cancel");
			});
			new ChangeWorkspaceAction(PlatformUI.getWorkbench().getActiveWorkbenchWindow()).run();
			return null;
		});
		assertTrue(shown[0]);
	}

	@Test
	void editDeleteRemovesWhatTheExplorerSelects() throws Exception {
		IProject p = Jobs.project("7 Delete");
		try {
			IFile f = write(p, "Input/f.dfxml", "<inputfile/>");
			IFile g = write(p, "Input/g.dfxml", "<inputfile/>");
			write(p, "Input/Sub/s.dfxml", "<inputfile/>");
			IFolder sub = ProjectUtil.createFolder(p.getFolder("Input"), "Sub", "input.folder");
			// An output file with two runs, R1 and R2, each shown in the explorer as a ReportNode
			// child.
			IFile out = write(p, "Output/r.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<report>\n"
					+ "<run name=\"R1\" date=\"2026-01-01T10:00:00\">\n</run>\n<run name=\"R2\" date=\"2026-01-02T10:00:00\">\n</run>\n</report>");
			IFile other = write(p, "Output/other.xml", "<report/>");
			ui(() -> {
				// Deleting one input file leaves its sibling g.
				delete(f);
				assertFalse(f.exists());
				assertTrue(g.exists());

				// Expanding one level makes the run children tree items that can be found.
				explorer().expandToLevel(out, 1);
				Object r1 = null;
				for (TreeItem item : ((TreeItem) explorer().testFindItem(out)).getItems()) {
					if (item.getData() instanceof ReportNode && ((ReportNode) item.getData()).getReportName().equals("R1")) {
						r1 = item.getData();
					}
				}
				// Deleting a report node rewrites the output file without that run and keeps R2.
				delete(r1);
				String left = read(out.getLocation().toFile().toPath());
				assertTrue(!left.contains("R1") && left.contains("<run name=\"R2\""), left);

				delete(sub);
				assertFalse(sub.exists());
				// Deleting Input or Output empties the folder but keeps the folder itself.
				delete(p.getFolder("Input"));
				assertTrue(p.getFolder("Input").exists() && !g.exists());
				delete(p.getFolder("Output"));
				assertTrue(p.getFolder("Output").exists() && !out.exists() && !other.exists());

				// With Dictionaries selected the delete handler is disabled, so the command
				// throws.
				select(p.getFolder("Dictionaries"));
				assertThrows(NotEnabledException.class, () -> PlatformUI.getWorkbench().getService(IHandlerService.class)
						.executeCommand("org.eclipse.ui.edit.delete", null));

				// Deleting the project itself removes it from the workspace.
				delete(p);
				return null;
			});
			assertFalse(p.exists());
		}
		finally {
			Jobs.delete(p);
		}
	}

	/** The report node of that name under the output file, expanded in the explorer. */
	private static Object report(IFile out, String name) {
		// Returns null when no run of that name is among the children.
		explorer().expandToLevel(out, 1);
		for (TreeItem item : ((TreeItem) explorer().testFindItem(out)).getItems()) {
			if (item.getData() instanceof ReportNode && ((ReportNode) item.getData()).getReportName().equals(name)) {
				return item.getData();
			}
		}
		return null;
	}

	@Test
	void deleteRemovesTheSelectedReportsOfEveryOutputFile() throws Exception {
		IProject p = Jobs.project("7 Reports");
		try {
			// Two runs per file; replacing X gives R1 and R2 in one file, S1 and S2 in the other.
			String runs = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<report>\n<run name=\"X1\" date=\"2026-01-01T10:00:00\">\n"
					+ "</run>\n<run name=\"X2\" date=\"2026-01-02T10:00:00\">\n</run>\n</report>";
			IFile r = write(p, "Output/r.xml", runs.replace('X', 'R'));
			IFile s = write(p, "Output/s.xml", runs.replace('X', 'S'));
			ui(() -> {
				// One delete over reports of two files must remove each from its own file.
				delete(report(r, "R1"), report(s, "S1"));
				return null;
			});
			String leftR = read(r.getLocation().toFile().toPath());
			String leftS = read(s.getLocation().toFile().toPath());
			assertTrue(!leftR.contains("R1") && leftR.contains("<run name=\"R2\""), leftR);
			assertTrue(!leftS.contains("S1") && leftS.contains("<run name=\"S2\""), leftS);
		}
		finally {
			Jobs.delete(p);
		}
	}

	@Test
	void closeEditorClosesOnlyTheEditorOfThatFile() throws Exception {
		IProject p = Jobs.project("13-editors");
		try {
			IFile a = p.getFile("a.txt");
			IFile b = p.getFile("b.txt");
			// Both files start empty.
			a.create(new ByteArrayInputStream(new byte[0]), true, null);
			b.create(new ByteArrayInputStream(new byte[0]), true, null);
			assertEquals(List.of("b.txt"), ui(() -> {
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				// The welcome editor takes no file: each opens as an error editor holding its file.
				for (IFile f : new IFile[] { a, b }) {
					page.openEditor(new FileEditorInput(f), "org.eclipse.ui.internal.ide.dialogs.WelcomeEditor");
				}
				// Only a's editor may close, so the names left are just b.txt.
				ProjectUtil.closeEditor(a);
				List<String> open = new ArrayList<String>();
				for (IEditorReference r : page.getEditorReferences()) {
					open.add(r.getEditorInput().getName());
				}
				// Closes the rest without saving so later tests start with no editors open.
				page.closeAllEditors(false);
				return open;
			}));
		}
		finally {
			Jobs.delete(p);
		}
	}
}
