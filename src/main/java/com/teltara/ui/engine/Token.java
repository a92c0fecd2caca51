/*
 * Wraps one word of text. getToken lowercases the word, but any word containing a digit or a
 * period collapses to "0*", so "3.5" and "Mr." count alike; getRawToken and getTokenCase return
 * the word unchanged.
 */
package com.teltara.ui.engine;

import com.teltara.ui.models.IToken;

import java.util.regex.Pattern;

public class Token implements IToken {
	private String token;
	private String skipped;
	public Token(String string) {
		token = string;
	}
	public void setSkipped(String s){
		skipped = s;
	}
	public String getRawToken() {
		return token;
	}
	public final static Pattern has_digit = Pattern.compile(".*[0-9\\.].*");
	
	public String getToken() {
		if(has_digit.matcher(token).matches()) return "0*";
		return token.toLowerCase();
	}
	public String getTokenCase() {
		return token;
	}
	public String getSkipped() {
		return skipped;
	}
}
