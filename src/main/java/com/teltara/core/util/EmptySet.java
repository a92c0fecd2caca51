/*
 * An always-empty list: size is 0, and get delegates to an empty list, so every index throws.
 */
package com.teltara.core.util;

import java.util.AbstractList;
import java.util.Collections;
import java.util.List;

/**
 * An empty, read-only list.
 */
public class EmptySet<T> extends AbstractList<T> {

	/**
	 * The class argument only fixes T; the answer is the shared empty list.
	 */
	public static <T> List<T> getInstance(Class<T> c) {
		return Collections.emptyList();
	}

	@Override
	public T get(int index) {
		return Collections.<T>emptyList().get(index);
	}

	@Override
	public int size() {
		return 0;
	}
}
