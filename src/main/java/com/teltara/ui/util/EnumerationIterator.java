package com.teltara.ui.util;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * The {@code EnumerationIterator} class wraps an enumeration and
 * provides an {@code Iterator} interface.
 */
public class EnumerationIterator<E> implements Iterable<E>, Iterator<E> {

	private Enumeration<?> e;

	public boolean hasNext() {
		return e.hasMoreElements();
	}

	public E next() {
		// The cast is unchecked. An element of the wrong type fails with ClassCastException where
		// the caller uses it, not here.
		return (E) e.nextElement();
	}

	/**
	 * Always throws {@code UnsupportedOperationException} since elements can't
	 * be removed from an enumeration.
	 */
	public void remove() {
		throw new UnsupportedOperationException("Sorry, EnumerationIterator does not do removals");
	}
	/**
	 * Create an {@code Iterator} object from {@code e}.
	 */
	public EnumerationIterator(Enumeration<?> e) {
		if (e == null) {
			throw new IllegalArgumentException("Cannot create iterator for null enumeration!");
		}
		this.e = e;
	}

	/**
	 * Required by the Iterable interface.
	 */
	public Iterator<E> iterator() {
		// This returns itself, so it can be iterated only once; a second for-each finds nothing
		// left.
		return this;
	}
}
