/*
 * Contract for a project that supplies settings, dictionary and descriptive variables, user
 * dictionaries, input and output folders, and file IDs. registerid records IDs already in use so
 * that getNewFileID returns a larger one. DictionProject implements it with settings.xml and a
 * Dictionaries folder.
 */
package com.teltara.ui.models;

import java.util.Collection;
import java.util.Map;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;

public interface IDictionProject {

	public ISettings getSettings();

	public void setSettings(ISettings settings);

	public Collection<? extends IInputFile> getInputFiles();

	public Map<String, IDictionVariable> getVariables();

	public Map<String, IDescriptiveVariable> getDescriptives();

	public IFolder getOutputFolder();



	public Collection<IUserDictionary> getProjectDictionaries();

	public Collection<IUserDictionary> getActiveProjectDictionaries();

	public void setUserDictionaries(Collection<IUserDictionary> userDicts);

	public IFolder getInputFolder();

	public IProject getIProject();

	public String getName();

	public void registerid(int id);

	public int getNewFileID();


}
