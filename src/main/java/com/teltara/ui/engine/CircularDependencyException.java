package com.teltara.ui.engine;

/**
 * Exception class specifically about circular dependencies.
 * 
 */
class CircularDependencyException extends DependencyException {

    /**
     * No variable is attached, so cause stays null and toString uses the default format.
     */
    public CircularDependencyException() {
        super("Circular dependency in variable list");
    }
}
