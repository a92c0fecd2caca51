/*
 * A yes/no test on one element; Toolkit.filterInPlace keeps those answering true.
 */
package com.teltara.core.util;

public interface Filter<T> {
	boolean select(T element);
}
