package com.teltara.ui.models;

/**
 * The (code-running) part of a dictionary variable that responds to incoming
 * tokens.
 */
public interface IDictionHandler {

	/**
	 * Since Dictionary Variables can be used with multiple output files, it is
	 * useful for such a variable to reset some of its local state (for example, in
	 * its post-processing stage).
	 */
	public void newArticle();

	/**
	 * Processes a freshly received token.
	 *
	 * @param token The received Token
	 */
	public void handle(IToken token);
}
