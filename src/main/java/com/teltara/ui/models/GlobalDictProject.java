/*
 * Gathers user dictionaries stored as .ddxml files directly in the root of a dedicated project and
 * parses each with DictionariesXmlUtil. The resulting collection is what lookup, creation and
 * deletion act on. The collection is rebuilt from disk at construction and on every
 * getGlobalDictionaries call, while getActiveGlobalDictionaries builds a separate filtered list
 * each time.
 */
package com.teltara.ui.models;

import com.teltara.ui.util.DictionariesXmlUtil;
import com.teltara.ui.util.ProjectUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class GlobalDictProject extends Model {
	private final Logger logger = Logger.getLogger(getClass().getName());
	private IProject iProject;
	private Collection<IUserDictionary> globalDicts;

	public GlobalDictProject(IProject iProject) {
		this.iProject = iProject;
		this.getGlobalDictionaries();
	}

	public IProject getIProject() {
		return iProject;
	}

	/**
	 * Replaces the collection on every call, discarding earlier additions or a collection given to
	 * setGlobalDictionaries. Only root-level members with extension exactly "ddxml" are read; a
	 * CoreException from members() is logged and the list built so far is returned.
	 */
	public Collection<IUserDictionary> getGlobalDictionaries() {

		globalDicts = new ArrayList<>();
		DictionariesXmlUtil dictUtil = null;
		UserDictionary dictionary = null;

		try {
			for (IResource resource: iProject.members()) {

				if (resource instanceof IFile) {
					IFile iFile = (IFile)resource;
					if ("ddxml".equals(iFile.getFileExtension())) {
						File file = ProjectUtil.iFileToFile(iFile);
						dictUtil = new DictionariesXmlUtil(file);
						dictionary = dictUtil.parseFile();
						globalDicts.add(dictionary);
					}
				}

			}
		} catch (CoreException e) {
			logger.error(e);
		}
		logger.info("global user dictionaries " + globalDicts.size());
		return globalDicts;
	}

	/**
	 * Parses fresh objects from disk and keeps only those whose isActive is true; the cached
	 * collection is untouched.
	 */
	public Collection<IUserDictionary> getActiveGlobalDictionaries() {

		Collection<IUserDictionary> activeGlobalDicts = new ArrayList<>();

		DictionariesXmlUtil dictUtil = null;
		UserDictionary dictionary = null;

		try {
			for (IResource resource: iProject.members()) {

				if (resource instanceof IFile) {
					IFile iFile = (IFile)resource;
					if ("ddxml".equals(iFile.getFileExtension())) {
						File file = ProjectUtil.iFileToFile(iFile);
						dictUtil = new DictionariesXmlUtil(file);
						dictionary = dictUtil.parseFile();
						if (dictionary.isActive()) {
							activeGlobalDicts.add(dictionary);
						}
					}
				}

			}
		} catch (CoreException e) {
			logger.error(e);
		}
		return activeGlobalDicts;
	}

	/**
	 * The given collection becomes the cache itself and is mutated by later create and delete
	 * calls.
	 */
	public void setGlobalDictionaries(Collection<IUserDictionary> userDicts) {
		globalDicts = userDicts;

	}

	/**
	 * Case-sensitive exact name match; first hit or null.
	 */
	public IUserDictionary findGlobalDictionary(String name) {
		for (IUserDictionary ud: globalDicts) {
			if (ud.getName().equals(name)) return ud;

		}
		return null;
	}

	/**
	 * Gives null when there is no project or it is closed, instead of a path.
	 */
	public String getGlobalDictionariesProjectPath() {
		if (iProject == null || !iProject.isAccessible()) return null;
		return iProject.getLocation().toOSString();
	}

	/**
	 * For name "foo" the file is foo.ddxml at the project root; an existing file throws, otherwise
	 * the new dictionary joins the collection.
	 */
	public IUserDictionary newGlobalDictionary(String name) throws Exception {
		String fileName = name + ".ddxml";
		IFile iFile = iProject.getFile(fileName);
		if (iFile.exists()) {
			throw new Exception("File " + iFile.getLocation().toOSString() + " already exists!");
		}
		File dictFile = ProjectUtil.iFileToFile(iFile);
		UserDictionary ud = UserDictionary.create(dictFile);
		globalDicts.add(ud);
		return ud;
	}

	/**
	 * findMember returns null when no such resource exists, so only existing resources count as
	 * duplicates.
	 */
	public boolean isDuplicateGlobalDictionaryName(String name) {
		String fileName = name + ".ddxml";
		IFile iFile = (IFile)iProject.findMember(fileName);
		if (iFile != null && iFile.exists()) {
			return true;
		}
		return false;

	}

	/**
	 * Drops every entry whose name equals the given one ignoring case; the file stays on disk.
	 */
	public void deleteGlobalDictionary(String name) {

		Iterator<IUserDictionary> iterator = globalDicts.iterator();
		while (iterator.hasNext()) {
			IUserDictionary d = iterator.next();
			if (d.getName().equalsIgnoreCase(name)) {
				iterator.remove();
			}
		}

	}

}
