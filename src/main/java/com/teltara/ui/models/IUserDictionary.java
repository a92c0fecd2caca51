package com.teltara.ui.models;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

/**
 * Interface for user-specified dictionaries
 */
public interface IUserDictionary extends IDictionary{

	/** 
	 * write the passed entries to this file.
	 * It also calls {@link #setEntries(Collection)} with these entries
	 */
	void writeFileEntries(Collection<String> entries) throws IOException;
	/** Set entries without writing them */
	void setEntries(Collection<String> entries);
	@Override
	File getFile();
	boolean isActive();
	void setActive(boolean active);
}
