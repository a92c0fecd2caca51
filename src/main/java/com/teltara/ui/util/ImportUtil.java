/*
 * Runs the dialogs that import, create and edit user dictionaries. Each dictionary goes into the
 * given project's dictionaries folder or, when project is null, into the global dictionary project
 * of DictionManager. importDictionary and addDictionary both end by refreshing that container from
 * disk and expanding it in the Explorer, so the new files appear in the tree. editDictionary
 * writes the edited entries back through DictionariesXmlUtil. addFiles hands its work to
 * ImportFilesAction with no selection and a NullProgressMonitor.
 */
package com.teltara.ui.util;

import com.teltara.core.util.EmptySet;
import com.teltara.core.util.Filter;
import com.teltara.core.util.Toolkit;
import com.teltara.ui.Activator;
import com.teltara.ui.DictionManager;
import com.teltara.ui.actions.ImportFilesAction;
import com.teltara.ui.dialogs.EditDictionaryDialog;
import com.teltara.ui.models.DictionProject;
import com.teltara.ui.models.IDictionary;
import com.teltara.ui.models.IUserDictionary;
import com.teltara.ui.models.UserDictionary;
import com.teltara.ui.views.explorer.Explorer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

/**
 * Utility for importing dictionaries.
 * 
 */
public class ImportUtil {

	/** The Constant logger. */
    private final static Logger logger = Logger
			.getLogger(ImportUtil.class);

	/** The Constant DICT_EXTENSIONS. */
	public final static String[] DICT_EXTENSIONS = {
			"*.ddxml;*.dic;*.txt", "*.txt", "*.dic", "*.ddxml" };

	/** The Constant DICT_FILTER_NAMES. */
	public final static String[] DICT_FILTER_NAMES = {
			"All Dictionary Files", "Text Files",
			"Diction 5.0 Dictionary files ", "Diction Dictionary files" };

	/**
	 * Import dictionary.
	 * 
	 * @param project the project
	 * @return the list
	 */
	@SuppressWarnings("boxing")
	public static List<IUserDictionary> importDictionary(DictionProject project) {
		IContainer dictContainer;
		FileDialog fd = new FileDialog(Activator.getActiveWorkbenchShell(),
				SWT.OPEN | SWT.MULTI);
		fd.setFilterExtensions(DICT_EXTENSIONS);
		fd.setFilterNames(DICT_FILTER_NAMES);
		// The dialog returns null when cancelled; an EmptySet is returned at once, so nothing is
		// created and no refresh runs.
		if (fd.open() == null) {
			return new EmptySet<IUserDictionary>();
		}
		// getFileNames gives names relative to the filter directory, so each one is resolved
		// against this path.
		File path = new File(fd.getFilterPath());
		// Problems collect here instead of aborting, so one bad file does not stop the others; all
		// of them are shown in one dialog at the end.
		String errors = "";
		List<IUserDictionary> dicts = new ArrayList<IUserDictionary>(fd
				.getFileNames().length);
		for (String fn : fd.getFileNames()) {
			try {
				File f = new File(path, fn);
				// The name is lowercased before the suffix checks, so "WORDS.TXT" is treated as a
				// text file.
				fn = fn.toLowerCase();
				// The dictionary name is the part before the first dot, e.g. "My.Words.txt"
				// becomes "my". A name with no dot makes substring throw; the catch below reports
				// it as "could not be imported".
				String name = fn.substring(0, fn.indexOf('.'));
				name = Toolkit.cleanDictionaryName(name);
				if (!f.exists()) {
					errors = errors + "File " + fn
							+ " could not be found.";
					continue;
				}
				if (fn.endsWith("dic") || fn.endsWith("txt")) {
					IUserDictionary dest = null;
					if (project == null) {
						dest = DictionManager.getInstance()
								.newGlobalDictionary(name);
					} else {
						dest = project.newDictionary(name);
					}
					String txt = Toolkit.read(f);
					// Words are split on runs of newlines, carriage returns, spaces, semicolons
					// and commas. For example ",cat; dog's\n4x" gives "", "cat", "dog's" and "4x".
					// The filter then keeps only words made of letters and apostrophes, leaving
					// "cat" and "dog's".
					List<String> entries = new ArrayList<String>(
							Toolkit.createList(txt.split("[\\n\\r ;,]+")));
					Toolkit.filterInPlace(entries,
							new Filter<String>() {
								public boolean select(String element) {
									return element.matches("[A-Za-z']+");
								}
							});
					// The entries are written to the dictionary's file first and then set in
					// memory, so both hold the same list.
					dest.writeFileEntries(entries);
					dest.setEntries(entries);
					dicts.add(dest);
				} else if (fn.endsWith("ddxml")) {
					IUserDictionary dest = null;
					if (project == null) {
						dest = DictionManager.getInstance()
								.newGlobalDictionary(name);
					} else {
						dest = project.newDictionary(name);
					}
					// The .ddxml file is copied as the dictionary file. The entries are then
					// parsed from the source file and written again through the dictionary.
					ProjectUtil.copyFile(f, dest.getFile());
					DictionariesXmlUtil dictUtil = new DictionariesXmlUtil(f);
					Set<String> entries = dictUtil.parseFile().getEntries();
					dest.writeFileEntries(entries);
					dest.setEntries(entries);
					dicts.add(dest);
				} else {
					errors = errors + "File " + fn
							+ " is not in a recognized format.";
				}
			} catch (Exception e) {
				errors = errors + "File " + fn
						+ " could not be imported: " + e;
			}
		}
		if (errors.length() > 0) {
			MessageDialog.openError(Activator.getActiveWorkbenchShell(),
					"Error importing dictionaries", errors);
		}
		if (project == null) {
			dictContainer = (DictionManager.getInstance()
					.getGlobalDictProject()).getIProject();
		} else {
			dictContainer = project.getDictionariesFolder();
		}
		try {
			// A full-depth refresh lets the workspace see files written outside its API. A
			// CoreException is only logged, and the imported list is still returned.
			dictContainer.refreshLocal(IResource.DEPTH_INFINITE,
					new NullProgressMonitor());
			((Explorer) Explorer.findCommonNavigator()).expandTreeElement(dictContainer);
		} catch (CoreException ce) {
			logger.debug(ce);
		}
		return dicts;
	}

	/**
	 * Add a new dictionary.
	 * 
	 * @param project the project
	 * @return the dictionary
	 * @throws Exception the exception
	 */
	public static IUserDictionary addDictionary(final DictionProject project)
			throws Exception {
		IContainer dictContainer;
		InputDialog dialog = new InputDialog(
				Activator.getActiveWorkbenchShell(),
				"Dictionary Name:",
				"Please specify a name for the new dictionary", null,
				new IInputValidator() {
					// Returning null marks the name as valid; each other return is shown as the
					// dialog's error. The checks run in order, so an empty name is reported before
					// a taken or malformed one.
					public String isValid(String name) {
						if (name == null || name.length() == 0) {
							return "Please enter a name for the dictionary.";
						}
						if (name.indexOf(" ") != -1) {
							return "Dictionary name may not contain spaces.";
						}
						File file = null;
						if (project == null) {
							file = new File(DictionManager.getInstance()
									.getGlobalDictionariesPath(), name);
						} else {
							file = new File(project.getProjectPath(), name);
						}
						// The check looks for a file with exactly the entered name under the
						// project path or the global dictionaries path.
						if (file.exists()) {
							return "A file with that name already exists.";
						}
						if (Toolkit.containsAny(name, "\"&/\\:;*?<>|!@#$%^")) {
							return "Dictionary names cannot contain special characters.";
						}
						return null;
					}
				});
		IUserDictionary dict = null;
		// On cancel dict stays null. An IOException during creation is shown in a dialog and also
		// leaves null. In both cases the refresh below still runs.
		if (dialog.open() == InputDialog.OK) {
			String name = dialog.getValue();
			try {
				if (project == null) {
					dict = DictionManager.getInstance().newGlobalDictionary(
							name);
				} else {
					dict = project.newDictionary(name);
				}
			} catch (IOException e) {
				MessageDialog.openError(Activator.getActiveWorkbenchShell(),
						"Error creating new dictionary",
						e.getLocalizedMessage());
			}
		}
		if (project == null) {
			dictContainer = (DictionManager.getInstance()
					.getGlobalDictProject()).getIProject();
		} else {
			dictContainer = project.getDictionariesFolder();
		}
		try {
			dictContainer.refreshLocal(IResource.DEPTH_INFINITE,
					new NullProgressMonitor());
			((Explorer) Explorer.findCommonNavigator()).expandTreeElement(dictContainer);
		} catch (CoreException ce) {
			logger.debug(ce);
		}
		return dict;
	}

	/**
	 * Edits the specified dictionary.
	 * 
	 * @param dictionary the dictionary
	 * @param readonly the readonly
	 */
	public static void editDictionary(IDictionary dictionary, boolean readonly) {
		EditDictionaryDialog dialog = new EditDictionaryDialog(
				Activator.getActiveWorkbenchShell(), dictionary, readonly);
		// The entries are set in memory before the file is rewritten. A dictionary that is not a
		// UserDictionary throws at a cast, and the catch shows that as an error.
		if (dialog.open() == Dialog.OK) {
			try {
				((IUserDictionary) dictionary).setEntries(dialog
						.getEntries());
				DictionariesXmlUtil dictXmlUtil = new DictionariesXmlUtil(
						dictionary.getFile());
				dictXmlUtil.writeFile((UserDictionary) dictionary, dictionary
						.getFile());
			} catch (Exception e) {
				MessageDialog.openError(Activator.getActiveWorkbenchShell(),
						"Error editing dictionary", e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Converts the named files of the path into .dfxml files in the folder, with the loop of
	 * ImportFilesAction and no progress dialog.
	 */
	public static void addFiles(String path, Collection<String> fileNames, IContainer folder, ImportFeedback feed) {
		// The action is built with a null selection only so its file loop can be reused. Per-file
		// results go into feed.
		new ImportFilesAction((ISelection) null).addFiles(path, fileNames, folder, new NullProgressMonitor(), feed);
	}

}
