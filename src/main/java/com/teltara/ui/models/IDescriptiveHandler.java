/*
 * Descriptive handler that exposes its collected data as a string and its variable.
 */
package com.teltara.ui.models;

public interface IDescriptiveHandler
	extends IDictionHandler
{

	String getData();

	IDescriptiveVariable getVariable();
}
