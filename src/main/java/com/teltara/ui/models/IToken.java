/*
 * Read-only accessors for one token's text in four string forms.
 */
package com.teltara.ui.models;

public interface IToken {

	String getToken();

	String getTokenCase();

	String getSkipped();

	String getRawToken();

}
