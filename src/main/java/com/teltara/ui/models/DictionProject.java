/*
 * Represents one project: it reads settings.xml at construction and caches the user dictionaries
 * parsed from the .ddxml files in the project's Dictionaries folder. The cached collection is what
 * lookup, creation and deletion act on, while getActiveProjectDictionaries rereads the folder on
 * every call. Settings changes are written straight back to settings.xml. registerid and
 * getNewFileID together hand out increasing file IDs.
 */
package com.teltara.ui.models;

import com.teltara.ui.DictionManager;
import com.teltara.ui.util.DictionariesXmlUtil;
import com.teltara.ui.util.ProjectUtil;
import com.teltara.ui.util.SettingsXmlUtil;
import com.teltara.ui.variables.Descriptives;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;

public class DictionProject extends Model
	implements IDictionProject
{
	private final Logger logger = Logger.getLogger(getClass().getName());
	private IProject iProject;
	private ISettings settings;
	private Collection<IUserDictionary> projectDicts;
	private int lastid = 0;

	/**
	 * Settings are parsed first; the final getProjectDictionaries call fills the dictionary cache,
	 * so every later method finds projectDicts non-null.
	 */
	public DictionProject(IProject iProject) {
		this.iProject = iProject;
		IFile iFile = iProject.getFile("settings.xml");
		File settingsFile = ProjectUtil.iFileToFile(iFile);
		logger.info("Loading Project Settings File: " + settingsFile.getAbsolutePath());
		SettingsXmlUtil util = new SettingsXmlUtil(settingsFile, this);
		settings = util.parseFile();
		this.getProjectDictionaries();
	}

	/**
	 * The passed settings must be a Settings instance because of the cast before writing; the file
	 * is rewritten on every call.
	 */
	@Override
	public void setSettings(ISettings settings) {
		this.settings = settings;
		IFile iFile = iProject.getFile("settings.xml");
		File settingsFile = ProjectUtil.iFileToFile(iFile);
		SettingsXmlUtil util = new SettingsXmlUtil(settingsFile, this);
		util.writeFile((Settings)settings, settingsFile);
	}

	@Override
	public ISettings getSettings() {
		return settings;
	}

	public String getProjectName() {
		return iProject.getName();
	}

	@Override
	public String getName() {
		return iProject.getName();
	}

	@Override
	public IProject getIProject() {
		return iProject;
	}

	@Override
	public Map<String, IDictionVariable> getVariables() {
		return DictionManager.getInstance().getDictionVariables();
	}

	@Override
	public Map<String, IDescriptiveVariable> getDescriptives() {
		return Descriptives.getBuiltinDescriptives();
	}

	/**
	 * The folder is read once, and after that the cached collection is returned as is, so files
	 * added on disk later are not seen unless setUserDictionaries replaces it. A missing
	 * Dictionaries folder gives an empty list, and only names ending exactly in ".ddxml" are
	 * parsed.
	 */
	@Override
	public Collection<IUserDictionary> getProjectDictionaries() {

		if (projectDicts != null) {

			return projectDicts;
		}
		projectDicts = new ArrayList<>();
		String path = this.getDictionariesFolder().getLocation().toOSString();
		DictionariesXmlUtil dictUtil = null;
		UserDictionary dictionary = null;
		File dictFolder = new File(path);
		if (dictFolder.exists() && dictFolder.isDirectory()) {
			for (File file : dictFolder.listFiles()) {
				if (file.getName().endsWith(".ddxml")) {
					dictUtil = new DictionariesXmlUtil(file);
					dictionary = dictUtil.parseFile();
					projectDicts.add(dictionary);

				}
			}
		}
		return projectDicts;
	}

	/**
	 * Parses the folder again on each call and returns new objects, independent of the cached
	 * collection, keeping only dictionaries whose isActive is true.
	 */
	@Override
	public Collection<IUserDictionary> getActiveProjectDictionaries() {

		Collection<IUserDictionary> dicts = new ArrayList<>();
		String path = this.getDictionariesFolder().getLocation().toOSString();
		DictionariesXmlUtil dictUtil = null;
		UserDictionary dictionary = null;
		File dictFolder = new File(path);
		if (dictFolder.exists() && dictFolder.isDirectory()) {
			for (File file : dictFolder.listFiles()) {
				if (file.getName().endsWith(".ddxml")) {
					dictUtil = new DictionariesXmlUtil(file);
					dictionary = dictUtil.parseFile();
					if (dictionary.isActive()) {
						dicts.add(dictionary);
					}
				}
			}
			return dicts;
		}
		return dicts;
	}

	/**
	 * The given collection becomes the cache itself, so later newDictionary and delete calls
	 * change the caller's collection.
	 */
	@Override
	public void setUserDictionaries(Collection<IUserDictionary> userDicts) {
		projectDicts = userDicts;

	}

	/**
	 * Case-sensitive exact name match on the cache; returns the first hit or null.
	 */
	public IUserDictionary findUserDictionary(String name) {
		for (IUserDictionary ud: projectDicts) {
			if (ud.getName().equals(name)) return ud;

		}
		return null;
	}

	/**
	 * Removes by object equality only; the .ddxml file on disk is left alone.
	 */
	public void deleteUserDictionary(IUserDictionary dict) {

		projectDicts.remove(dict);

	}

	public String getProjectPath() {
		return iProject.getLocation().toOSString();
	}

	/**
	 * For name "foo" the file is Dictionaries/foo.ddxml; an existing file throws before anything
	 * is created, otherwise the new dictionary is appended to the cache.
	 */
	public IUserDictionary newDictionary(String name) throws Exception {
		String fileName = name + ".ddxml";
		IFile iFile = this.getDictionariesFolder().getFile(fileName);
		if (iFile.exists()) {
			throw new Exception("File " + iFile.getLocation().toOSString() + " already exists!");
		}
		File dictFile = ProjectUtil.iFileToFile(iFile);
		UserDictionary ud = UserDictionary.create(dictFile);
		projectDicts.add(ud);
		return ud;
	}

	/**
	 * Checks only for the file on disk, not for entries in the cache.
	 */
	public boolean isDuplicateDictionaryName(String name) {
		String fileName = name + ".ddxml";
		IFile iFile = this.getDictionariesFolder().getFile(fileName);
		if (iFile.exists()) {
			return true;
		}
		return false;
	}

	/**
	 * Removes every cached entry whose name equals the given one ignoring case (so "Foo" also
	 * drops "foo"); no file is deleted.
	 */
	public void deleteDictionary(IUserDictionary dict) {
		Iterator<IUserDictionary> iterator = projectDicts.iterator();
		while (iterator.hasNext()) {
			IUserDictionary d = iterator.next();
			if (d.getName().equalsIgnoreCase(dict.getName())) {
				iterator.remove();
			}
		}

	}

	@Override
	public Collection<IInputFile> getInputFiles() {
		return null;
	}

	public IFolder getDictionariesFolder() {
		return iProject.getFolder("Dictionaries");
	}

	@Override
	public IFolder getInputFolder() {
		return iProject.getFolder("Input");
	}

	@Override
	public IFolder getOutputFolder() {
		return iProject.getFolder("Output");
	}

	/**
	 * Keeps the largest ID seen; smaller or equal values change nothing.
	 */
	@Override
	public void registerid(int id) {
		if (lastid < id) lastid = id;

	}

	/**
	 * Pre-increment: after registerid(5) this returns 6, then 7; on a fresh project the first ID
	 * is 1.
	 */
	@Override
	public int getNewFileID() {
		return ++lastid;
	}
}
