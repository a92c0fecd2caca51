package com.teltara.ui.engine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Mutable result holder with public fields. The lists start empty rather than null.
 */
public class AnalysisFeedback {

    /**
     * Number of texts successfully analyzed
     */
    public int numFilesAnalyzed = 0;

    /**
     * List of problems encountered during selected text analysis
     */
    public List<String> problems = new ArrayList<String>();

    /**
     * List of files that had processing errors
     */
    public List<File> errorFiles = new ArrayList<File>();
}
