package com.teltara.core.util;

import java.io.IOException;

/**
 * An IOException wrapping a failure of another kind.
 */
public class GenericIOException extends IOException {
	private static final long serialVersionUID = 1L;

	public GenericIOException(Throwable cause) {
		super(cause);
	}

	public GenericIOException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
