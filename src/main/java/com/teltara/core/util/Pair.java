package com.teltara.core.util;

/**
 * Two values, equal by value, e.g. as a map key.
 */
public record Pair<A, B>(A first, B second) {

	public static <A, B> Pair<A, B> create(A a, B b) {
		return new Pair<A, B>(a, b);
	}
}
