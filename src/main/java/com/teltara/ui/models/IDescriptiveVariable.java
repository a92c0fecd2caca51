package com.teltara.ui.models;

/**
 * Variable which keeps track of some information in passing (such as counting
 * uppercase characters) and outputs this information in the scores. Each
 * DescriptiveVariable is expected to return a constant String per output file
 * and desires to be included in that output file.
 */
public interface IDescriptiveVariable {

	String getID();

	/**
	 * The handler collects data per output file; newArticle resets it between files.
	 */
	IDescriptiveHandler getHandler();

	String getLabel();

}
