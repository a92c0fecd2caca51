package com.teltara.ui.conversion;

import com.teltara.ui.util.ProjectUtil;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * For Diction XML files, the conversion is trival.
 */

public class TrivialDictionConverter implements IDocumentConverter {

    private final Logger logger = Logger.getLogger(this.getClass()
        .getName());

    /**
     * Returns true if this is a diction XML file (.dfxml).
     */
    public boolean accept(File f) {
        // The match is case-sensitive: "X.DFXML" is not accepted.
        return f.getName().endsWith(".dfxml");
    }

    /**
     * Converts a Diction XML file to an input file by copying it.
     */
    public void convert(File source, File target, int ID)
        throws IOException {
        logger.debug(target.getAbsolutePath());
        // The file is copied unchanged; ID is not used.
        ProjectUtil.copyFile(source, target);
    }

    public void beginMany() {
        // No op.
    }

    public void endMany() {
        // No op.
    }
}
