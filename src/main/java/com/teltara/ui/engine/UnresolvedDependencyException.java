/*
 * Raised when a variable depends on an ID that no added variable has; otherID holds that ID.
 */
package com.teltara.ui.engine;

import com.teltara.ui.models.IDictionVariable;

class UnresolvedDependencyException extends DependencyException{
	public String otherID;
	public UnresolvedDependencyException(IDictionVariable cause, String otherID) {
		super("Unresolved dependency: "+otherID, cause);
		this.otherID = otherID;
	}
}
