/*
 * Accepts any path ending in ".zip", ignoring case, but convert writes nothing to the target and
 * the batch hooks are empty.
 */
package com.teltara.ui.conversion;

import java.io.File;
import java.io.IOException;

public class ZIPConverter implements IDocumentConverter {

    public ZIPConverter() {
        // No op.
    }

    public void beginMany() {
        // No op.
    }

    public void endMany() {
        // No op.
    }

    public boolean accept(File f) {
        return f.toString().toLowerCase().endsWith(".zip");
    }

    public void convert(File source, File target, int ID)
        throws IOException {
        // No op.
    }
}
