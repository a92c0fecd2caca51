/*
 * Shared string constants for the UI plug-in: names of the global dictionary and sample projects,
 * the dictionary, input and output folder names, the settings file name, and property keys for
 * those three folders and for hiding a project.
 */
package com.teltara.ui;

public class DictionConstants
{
    public static final String GLOBAL_USER_DICT_PROJECT = "Global User Dictionaries"; //$NON-NLS-1$
    public static final String SAMPLE_PROJECT = "Sample"; //$NON-NLS-1$
    
    public static final String FOLDER_DICTIONARIES = "Dictionaries"; //$NON-NLS-1$
    public static final String FOLDER_INPUT = "Input"; //$NON-NLS-1$
    public static final String FOLDER_OUTPUT = "Output"; //$NON-NLS-1$
    
    public static final String SETTINGS_FILE = "settings.xml"; //$NON-NLS-1$
    
    public static final String DICTIONARY_PROP = "dictionary.folder"; //$NON-NLS-1$
    public static final String INPUT_PROP = "input.folder"; //$NON-NLS-1$
    public static final String OUTPUT_PROP = "output.folder"; //$NON-NLS-1$
    
    // Properties used within Diction
    public static final String PROJECT_HIDE_PROP = "hide.project"; //$NON-NLS-1$
}
