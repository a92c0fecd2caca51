/*
 * Signals a variable with an invalid dependency setup, carrying the problem text both separately
 * and in the message.
 */
package com.teltara.ui.engine;

import com.teltara.ui.models.IDictionVariable;

class IllegalDependencyException extends DependencyException {
	public String problem;
	public IllegalDependencyException(IDictionVariable cause, String problem) {
		super("Illegal dependency for "+cause.getID() + " : "+problem, cause);
		this.problem = problem;
	}
}
