/*
 * Checked exception for dependency calculation failures that can carry the variable involved. The
 * two-argument constructor prefixes the message with the variable's string form. toString shows
 * the class name and the variable's name when a cause is set.
 */
package com.teltara.ui.engine;

import com.teltara.ui.models.IDictionVariable;

/**
 * Class of Exceptions that relate to dependency calculations.
 * 
 */
public class DependencyException extends Exception {

    /**
     * Stays null when the message-only constructor is used.
     */
    public IDictionVariable cause;

    public DependencyException(String message) {
        super(message);
    }

    public DependencyException(String message, IDictionVariable cause) {
        super(cause + " : " + message);
        this.cause = cause;
    }

    @Override
    public String toString() {
        if (this.cause != null) {
            return this.getClass().getName() + " caused by "
                    + this.cause.getName()
                    + ((this.getMessage() == null) ? "" : " : " + this.getMessage());
        }
        return super.toString();
    }

}
