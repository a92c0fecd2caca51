/*
 * Declares an empty public class with no fields or methods.
 */
package com.teltara.ui.variables;

public class Elephant {
}
