package com.teltara.core.nlp;

import java.util.Iterator;

/**
 * Passes on the elements of a source and keeps the last ones returned in the given buffer,
 * overwriting the oldest.
 */
public class LookbackIterator<T> implements Iterator<T> {
	private final Iterator<? extends T> source;
	private final T[] buffer;
	private int pos;

	public LookbackIterator(Iterator<? extends T> source, T[] buffer) {
		this.source = source;
		this.buffer = buffer;
	}

	@Override
	public boolean hasNext() {
		return source.hasNext();
	}

	@Override
	public T next() {
		T t = source.next();
		buffer[pos] = t;
		pos = (pos + 1) % buffer.length;
		return t;
	}
}
