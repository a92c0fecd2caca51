/*
 * Dictionary variable that also exposes its entry words, name and backing file.
 */
package com.teltara.ui.models;

import java.io.File;
import java.util.Collection;

public interface IDictionary
	extends IDictionVariable

{

	public Collection<String> getEntries();

	public String getName();

	public File getFile();

}
