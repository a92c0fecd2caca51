/*
 * Drives the running workbench through the actions in its own menu bar and checks what each one
 * does. menuAction finds an action by menu path and predicate, hideViews clears the perspective's
 * views so a later step can show they come back, and runAnswering runs an action while a display
 * timer looks for the dialog it opens and hands that dialog to a callback. Each test starts the
 * workbench first, does its widget work inside ui(...) and asserts on what that returns. The help
 * server and workspace file checks run outside ui.
 */
package com.teltara.ui.start;

import static com.teltara.ui.OsgiTestSupport.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teltara.ui.ApplicationWorkbenchAdvisor;
import com.teltara.ui.DictionManager;
import com.teltara.ui.OsgiTestSupport;
import com.teltara.ui.actions.QuickOpenViewAction;
import com.teltara.ui.models.DictionProject;
import com.teltara.ui.models.InputFile;
import com.teltara.ui.util.ImportFeedback;
import com.teltara.ui.util.ImportUtil;
import com.teltara.ui.util.ProjectUtil;
import com.teltara.ui.views.CompareView;
import com.teltara.ui.views.ReportView;
import com.teltara.ui.views.TextView;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.internal.server.WebappManager;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of the Window, Edit, Help and File menus that ApplicationActionBarAdvisor builds, run
 * through the menu's own actions.
 */
class MenuJobsTest {

	/**
	 * Hidden before the help-key check, so that finding it again afterwards shows that the context
	 * request opened it.
	 */
	private static final String HELP_VIEW = "org.eclipse.help.ui.HelpView";

	/**
	 * Looks only at the top-level items of the menu at that path and returns the first matching
	 * action. Separators, submenus and other non-action items are skipped, and the test fails with
	 * an AssertionError if nothing matches.
	 */
	private static IAction menuAction(String menu, Predicate<IAction> which) {
		WorkbenchWindow w = (WorkbenchWindow) PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		for (IContributionItem item : w.getMenuBarManager().findMenuUsingPath(menu).getItems()) {
			if (item instanceof ActionContributionItem && which.test(((ActionContributionItem) item).getAction())) {
				return ((ActionContributionItem) item).getAction();
			}
		}
		throw new AssertionError("no such item in " + menu);
	}

	/** Runs the action; the dialog it opens is handed to answer, which must close it. */
	private static void runAnswering(IAction action, Consumer<Shell> answer) {
		// The poller is queued before action.run because a blocking dialog keeps run() from
		// returning until it is closed. The timer then fires from inside the dialog's own event
		// loop.
		Display display = Display.getCurrent();
		display.timerExec(300, new Runnable() {
			// The first check comes after 300 ms, and up to 49 more follow at 200 ms steps. The
			// last check is at 300 + 49 × 200 = 10100 ms, after which polling stops without
			// failing.
			int tries = 50;

			public void run() {
				for (Shell s : display.getShells()) {
					// A shell counts only if it is visible and its data is a JFace Dialog. Only
					// the first such shell is answered, and no further timer is queued after that.
					if (s.getData() instanceof Dialog && s.isVisible()) {
						answer.accept(s);
						return;
					}
				}
				if (--tries > 0) {
					display.timerExec(200, this);
				}
			}
		});
		action.run();
	}

	/**
	 * Asserts each view is really gone, so a later non-null lookup can only come from the menu
	 * action under test.
	 */
	private static void hideViews(IWorkbenchPage page) {
		for (String id : StartTest.VIEWS) {
			page.hideView(page.findViewReference(id));
			assertNull(page.findViewReference(id), id);
		}
	}

	@Test
	void resetPerspectiveBringsBackTheLayout() throws Exception {
		OsgiTestSupport.startWorkbench();
		ui(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			hideViews(page);
			// Reset perspective asks for confirmation. A Selection event fired at the dialog's
			// default button reaches that button's listener as a click would.
			runAnswering(menuAction("window", a -> ActionFactory.RESET_PERSPECTIVE.getId().equals(a.getId())),
					s -> s.getDefaultButton().notifyListeners(SWT.Selection, new Event()));
			for (String id : StartTest.VIEWS) {
				assertNotNull(page.findViewReference(id), id);
			}
			return null;
		});
	}

	@Test
	void windowMenuOpensEachView() throws Exception {
		OsgiTestSupport.startWorkbench();
		ui(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			hideViews(page);
			for (String id : StartTest.VIEWS) {
				// Each view has its own QuickOpenViewAction in the Window menu, and its id ends
				// with ".OpenView." plus the view id.
				menuAction("window", a -> a instanceof QuickOpenViewAction && a.getId().endsWith(".OpenView." + id)).run();
				assertNotNull(page.findView(id), id);
			}
			return null;
		});
	}

	@Test
	void editCopyCopiesTheTextViewSelection(@TempDir Path dir) throws Exception {
		OsgiTestSupport.startWorkbench();
		Files.writeString(dir.resolve("a.txt"), "Quiet rivers carry heavy boats");
		// The project is removed in the finally block whatever the outcome.
		IProject project = ProjectUtil.createProject("3-copy", "com.teltara.ui.dictionnature");
		try {
			String copied = ui(() -> {
				IFolder input = ProjectUtil.createFolder(project, "Input", "input.folder");
				DictionManager.createSettingsFile(project);
				DictionProject dp = new DictionProject(project);
				DictionManager.addDictionProject(project, dp);
				ImportUtil.addFiles(dir.toString(), List.of("a.txt"), input, new ImportFeedback());
				// The view is given the imported form of the text, which is expected next to it in
				// the Input folder under the name a.txt.dfxml.
				File file = new File(input.getLocation().toFile(), "a.txt.dfxml");
				TextView view = (TextView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
						.showView(TextView.ID);
				view.setInput(new InputFile(file, dp), dp);
				// The widget is a private field, so reflection is the only way to select text in
				// it directly.
				Field f = TextView.class.getDeclaredField("text");
				f.setAccessible(true);
				StyledText text = (StyledText) f.get(view);
				int at = text.getText().indexOf("rivers");
				// This selects offsets at+1 to at+3, the letters "iv" inside "rivers". The copy
				// returns the whole word only if the following event widens the selection.
				text.setSelection(at + 1, at + 3);
				// As a mouse selection does: the view widens it to the whole word.
				text.notifyListeners(SWT.Selection, new Event());
				menuAction("edit", a -> ActionFactory.COPY.getId().equals(a.getId())).run();
				view.setInput(null, null);
				// A Clipboard holds a native resource, so it is disposed in finally even when
				// reading fails.
				Clipboard clipboard = new Clipboard(text.getDisplay());
				try {
					return (String) clipboard.getContents(TextTransfer.getInstance());
				}
				finally {
					clipboard.dispose();
				}
			});
			assertEquals("rivers", copied);
		}
		finally {
			DictionManager.removeDictionProject(project);
			project.delete(true, true, null);
		}
	}

	@Test
	void aboutShowsTheProductsNameAndText() throws Exception {
		OsgiTestSupport.startWorkbench();
		// The callback runs from the timer, so it stores the title and the dialog's text in this
		// array. Closing the dialog there lets action.run return.
		String[] seen = ui(() -> {
			String[] s = new String[2];
			runAnswering(menuAction("help", a -> ActionFactory.ABOUT.getId().equals(a.getId())), shell -> {
				s[0] = shell.getText();
				s[1] = texts(shell);
				((Dialog) shell.getData()).close();
			});
			return s;
		});
		assertEquals("About " + Platform.getProduct().getName(), seen[0]);
		// aboutText is a property of the running product, and the dialog is expected to show it in
		// one of its StyledText widgets.
		assertTrue(seen[1].contains(Platform.getProduct().getProperty("aboutText")), seen[1]);
	}

	/**
	 * Help Contents starts the help server, which serves the plug-in's table of contents and topics;
	 * the help key in a view asks for the view's context, which the Help view then shows.
	 */
	@Test
	void helpContentsAndTheViewsContexts() throws Exception {
		OsgiTestSupport.startWorkbench();
		ui(() -> {
			menuAction("help", a -> ActionFactory.HELP_CONTENTS.getId().equals(a.getId())).run();
			return null;
		});
		// Host and port come from the embedded help web application, which Help Contents has just
		// started.
		String help = "http://" + WebappManager.getHost() + ":" + WebappManager.getPort() + "/help/";
		String toc = read(help + "toc");
		assertTrue(toc.contains("<toc label=\"Text Analysis\"") && toc.contains("href=\"help/views.html\""), toc);
		assertTrue(read(help + "topic/com.teltara.ui/help/views.html").contains("<h2 id=\"compare\">"));
		for (String id : new String[] { TextView.ID, ReportView.ID, CompareView.ID }) {
			// Each view's context help must have text, and that text must begin "Shows the ".
			assertTrue(HelpSystem.getContext(id).getText().startsWith("Shows the "), id);
		}
		// the Help view answers in the active workbench window; elsewhere a pop-up does
		ui(() -> {
			for (Shell s : Display.getCurrent().getShells()) {
				if (s.getText().startsWith("Help - ")) {
					s.close();
				}
			}
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().forceActive();
			return null;
		});
		ui(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			// Starts with the Help view hidden, so that its presence afterwards comes from the
			// Help event below.
			page.hideView(page.findView(HELP_VIEW));
			Field text = TextView.class.getDeclaredField("text");
			text.setAccessible(true);
			((Control) text.get(page.showView(TextView.ID))).notifyListeners(SWT.Help, new Event());
			assertNotNull(page.findView(HELP_VIEW));
			return null;
		});
	}

	/**
	 * Reads the whole response as UTF-8, and try-with-resources closes the stream.
	 */
	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Concatenates, depth first and without separators, the text of every StyledText in the tree.
	 * Any other control adds "", so a composite holding StyledTexts "A" and "B" gives "AB".
	 */
	private static String texts(Control c) {
		String s = c instanceof StyledText ? ((StyledText) c).getText() : "";
		for (Control child : c instanceof Composite ? ((Composite) c).getChildren() : new Control[0]) {
			s += texts(child);
		}
		return s;
	}

	/** File > Exit closes the workbench, whose advisor then saves the whole workspace. */
	@Test
	void shutdownSavesTheWorkspace() throws Exception {
		OsgiTestSupport.startWorkbench();
		// The workspace writes its saved resource-tree snapshots as .tree files in this folder.
		File trees = new File(ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile(),
				".metadata/.plugins/org.eclipse.core.resources/.root");
		List<String> before = Arrays.asList(trees.list());
		// Calls the advisor's shutdown hook directly, without closing the workbench.
		new ApplicationWorkbenchAdvisor().postShutdown();
		// Passes when at least one .tree file is present that was not in the list taken before,
		// meaning a new snapshot was written.
		assertFalse(Arrays.stream(trees.list()).filter(n -> n.endsWith(".tree")).allMatch(before::contains),
				Arrays.toString(trees.list()));
	}
}
