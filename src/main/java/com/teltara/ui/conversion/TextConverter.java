/*
 * Converts plain-text files into the input-file format through InputFileCreator: accept decides by
 * file name and convert streams the text in. Leading non-blank lines are offered one by one as
 * headers, and the first line that is not a header, with everything after it, becomes content. The
 * begin and end batch hooks do nothing, so each file is handled on its own.
 */
package com.teltara.ui.conversion;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TextConverter implements IDocumentConverter {

    public boolean accept(File f) {
        String s = f.getName().toLowerCase();
        if (s.endsWith(".txt"))
            return true;
        if (s.endsWith(".in"))
            return true;
        // Names whose last four characters hold no dot are accepted, so "README" or "data" pass.
        // The next check accepts ".in" followed by exactly one more character, as in "run.in2".
        if (!s
            .substring(Math.max(0, s.length() - 4), s.length()).contains("."))
            return true;
        if (s.length() > 4) {
            if (s.substring(s.length() - 4, s.length() - 1)
                .equalsIgnoreCase(".in")) {
                return true;
            }
        }

        return false;
    }

    public void convert(File source, File target, int ID) throws IOException {
        InputStream is = new FileInputStream(source);
        convert(is, source, target, ID);
    }

    public static void convert(InputStream source, File sourcefile,
        File target, int ID) throws IOException {
        InputFileCreator ifc = new InputFileCreator(target, sourcefile, ID);
        try {
            BufferedReader br =
                new BufferedReader(new InputStreamReader(source));
            String line;
            // Blank lines are skipped while looking for headers. The first line tryHeader rejects
            // is added untrimmed and ends the loop, and the reader's remaining lines then go to
            // addContent(br). If every line is a header, the loop runs to the end and no content
            // line is added here.
            while ((line = br.readLine()) != null) {
                if (line.trim().equals(""))
                    continue;
                String trimmed = line.trim();

                if (!ifc.tryHeader(trimmed)) {
                    ifc.addContent(line);
                    break;
                }

            }
            // The rest of the file.
            ifc.addContent(br);
            ifc.closefile();
        }
        finally {
            source.close();
        }
    }

    public void beginMany() {
        // No op.
    }

    public void endMany() {
        // No op.
    }

}
