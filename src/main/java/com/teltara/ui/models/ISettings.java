/*
 * Contract for a project's analysis settings: norm, long and short text options, descriptive
 * variables, an ordered stakeholder list and whether it is used, an analysis override, positional
 * field names and a character string, plus an XML form.
 */
package com.teltara.ui.models;

import java.util.Collection;
import java.util.List;

public interface ISettings {

	INorm getNorm();

	void setNorm(INorm norm);

	LongOption getLongOption();

	void setLongOption(LongOption option);

	ShortOption getShortOption();

	void setShortOption(ShortOption option);

	Collection<IDescriptiveVariable> getDescriptives();

	void setDescriptives(Collection<IDescriptiveVariable> descriptives);

	void addDescriptive(IDescriptiveVariable owner);

	void removeDescriptive(IDescriptiveVariable variable);

	String getXML();

	/**
	 * InputFile stores stakeholders in its files by their index in this list, so reordering the
	 * list changes which stakeholder a stored region maps to.
	 */
	List<IStakeHolder> getStakeHolders();

	void setStakeHolders(List<IStakeHolder> stakeHolders);

	boolean useStakeholders();

	void setUseStakeholders(boolean use);

	boolean getStandardAnalysisOverride();

	void setStandardAnalysisOverride(boolean override);

	List<String> getFieldNames();

	void setFieldNames(List<String> fieldNames);

	String getCharacters();

	DictionProject getProject();

	void setCharacters(String characters);
}
