/*
 * Extracts the plain body text of a document whose format Tika detects from its content, and
 * returns it as one string. extract checks that the file exists, parses it with a fresh parser,
 * handler and context on each call, and closes the stream afterwards. main runs it on a single
 * fixed file and prints the result.
 */
package com.teltara.ui.conversion;

import java.io.File;
import java.io.FileInputStream;

import org.apache.log4j.Logger;
import org.apache.tika.metadata.Metadata;
import org.apache.tika.parser.AutoDetectParser;
import org.apache.tika.parser.ParseContext;
import org.apache.tika.parser.Parser;
import org.apache.tika.sax.BodyContentHandler;
import org.xml.sax.ContentHandler;

public class TikaExtractor {

    private final Logger logger = Logger.getLogger(this.getClass()
        .getName());

    public String extract(File file) throws Exception {
        if (!file.exists()) {
            throw new IllegalArgumentException("File " + file
                + " cannot be found!");
        }
        StringBuilder sb = new StringBuilder();
        FileInputStream inputStream = new FileInputStream(file);
        try {
            Parser parser = new AutoDetectParser();
            Metadata metadata = new Metadata();
            // -1 lifts the handler's character limit, so long documents are not cut off part way
            // through.
            ContentHandler handler = new BodyContentHandler(-1);
            ParseContext context = new ParseContext();
            parser.parse(inputStream, handler, metadata, context);
            sb.append(handler.toString());

        }
        catch (Exception e) {
            // A parse failure is logged and swallowed, so the caller gets an empty string rather
            // than an exception; a missing file fails earlier with IllegalArgumentException.
            logger.error(e);
        }
        finally {
            inputStream.close();
        }
        return sb.toString();
    }

    public static void main(String[] args) {

        File file = new File("c:/aaasave/Query Builder Wire Frames.doc");
        TikaExtractor extractor = new TikaExtractor();

        try {
            String contents = extractor.extract(file);
            System.out.println(contents);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }
}
