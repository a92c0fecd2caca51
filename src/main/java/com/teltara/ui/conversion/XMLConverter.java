/*
 * Turns HTML and XML files into input files by stripping markup with regular expressions and
 * passing the remaining text to InputFileCreator.convert. The file is read as UTF-8 and matched by
 * extension on its whole path, ignoring case.
 */
package com.teltara.ui.conversion;

import com.teltara.core.util.Toolkit;

import java.io.File;
import java.io.IOException;
import java.util.regex.Pattern;

public class XMLConverter implements IDocumentConverter {

    public XMLConverter() {
        // No op.
    }

    public boolean accept(File f) {
        if (f.toString().toLowerCase().endsWith(".html")
            || f.toString().toLowerCase().endsWith(".htm")
            || f.toString().toLowerCase().endsWith(".xml")) {
            return true;
        }
        return false;
    }

    public void convert(File source, File target, int ID)
        throws IOException {
        String text = Toolkit.read(source, "UTF-8");

        // Only bare <style> and <script> tags whose bodies contain no '<' are removed along with
        // their contents. Any other such block loses just its tags in the next step, and its text
        // stays.
        text = Pattern.compile("<style>[^<]*</style>", Pattern.DOTALL)
            .matcher(text).replaceAll("");
        text = Pattern.compile("<script>[^<]*</script>", Pattern.DOTALL)
            .matcher(text).replaceAll("");
        text = text.replaceAll("<[^>]*>", "");
        // Entities of 1 to 10 characters are dropped, not decoded: "a&amp;b" becomes "ab".
        text = text.replaceAll("&.{1,10};", "");

        InputFileCreator.convert(target, source, ID, text);
    }

    public void beginMany() {
        // No op.
    }

    public void endMany() {
        // No op.
    }
}
