/*
 * Contract for a word store that loads and saves its state and classes each word as UNKNOWN,
 * ELIGIBLE or EXEMPT. opposite swaps the last two and keeps UNKNOWN.
 */
package com.teltara.ui.models;

import java.io.IOException;
import java.util.Collection;

public interface IElephant {
	public enum WordStatus {
		UNKNOWN, ELIGIBLE,EXEMPT;
		
		public WordStatus opposite() {
			switch (this) {
			case UNKNOWN: return UNKNOWN;
			case ELIGIBLE: return EXEMPT;
			case EXEMPT: return ELIGIBLE;
			default: return UNKNOWN;
			}
		}
	};
	
	
	void load() throws IOException;
	void save() throws IOException;
	
	WordStatus getStatus(String token, boolean directOnly);

	Collection<String> getWords(WordStatus status);
	
	void setStatus(String target, WordStatus status);
}
