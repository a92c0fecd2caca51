/*
 * Marker interface with no members; it declares nothing to implement.
 */
package com.teltara.ui.models;

public interface DictionVariable
	{

}
