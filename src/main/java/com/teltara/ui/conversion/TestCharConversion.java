/*
 * Standalone check of text extraction. main parses one sample file with Tika's AutoDetectParser
 * and writes the result through InputFileCreator.convert with ID 0. extract and extractUTF8 each
 * build a fresh parser per call, and extractUTF8 also prints the detected metadata.
 */
package com.teltara.ui.conversion;

import com.teltara.core.util.Toolkit;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Scanner;

import org.apache.log4j.Logger;
import org.apache.tika.metadata.Metadata;
import org.apache.tika.parser.AutoDetectParser;
import org.apache.tika.parser.ParseContext;
import org.apache.tika.parser.Parser;
import org.apache.tika.sax.BodyContentHandler;
import org.xml.sax.ContentHandler;

public class TestCharConversion {

	private final Logger logger = Logger.getLogger(getClass().getName());

	public static void main(String[] args) {
	

		File file = new File("c:/aaasave/TestWinDiffs/Friends-Impressions of Sample.txt");
		TestCharConversion tester = new TestCharConversion();
		try {
			String contents = tester.extract(file);
			InputFileCreator.convert(new File("c:\\aaasave\\inputConverted.dfxml"), file.getAbsoluteFile(), 0, contents);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public String extract(File file) throws Exception {
		
		if (!file.exists()) {
			throw new IllegalArgumentException("File " + file + " cannot be found!");
		}
		StringBuilder sb = new StringBuilder();
		FileInputStream inputStream = new FileInputStream(file);

		try {
			
			Metadata metadata = new Metadata();
			Parser parser = new AutoDetectParser();
			// A limit of -1 lifts BodyContentHandler's character cap, so long documents are not
			// cut off.
			ContentHandler handler = new BodyContentHandler(-1);
			ParseContext context = new ParseContext();
			parser.parse(inputStream, handler, metadata, context);
			sb.append(handler.toString());
		} catch (Exception e) {
			logger.error(e);
		} finally {
			inputStream.close();
		}
		
		return Toolkit.removeInvalidXMLCharacters(sb.toString());
	}
	
	public String extractUTF8(File file) throws Exception {
		
		StringBuilder sb = new StringBuilder();

		InputStream is = new FileInputStream(file);
		// The \A delimiter makes the whole stream one token, and an empty file makes next() throw
		// NoSuchElementException. ISO-8859-1 maps each byte to one char and back, so the bytes
		// handed to Tika equal the file's bytes.
		String content = new Scanner(is,"ISO-8859-1").useDelimiter("\\A").next();
		
		try {
			
			Metadata metadata = new Metadata();
			Parser parser = new AutoDetectParser();
			ContentHandler handler = new BodyContentHandler(-1);
			ParseContext context = new ParseContext();
			parser.parse(new ByteArrayInputStream(content.getBytes("ISO-8859-1")) , handler, metadata, context);
			sb.append(handler.toString());
			// Prints the name and value of each metadata entry Tika filled in, skipping null
			// values.
			for (String name : metadata.names()) {
				String value = metadata.get(name);
				if (value!=null) {
				    System.out.println("Metadata Name: " + name);
		            System.out.println("Metadata Value: " + value);
				}
			}
		} catch (Exception e) {
			logger.error(e);
		} finally {
			is.close();
		}
		return sb.toString();
	}

	/**
	 * Sizes the buffer from available() and reads into it until the end of the stream.
	 */
	private ByteArrayInputStream getByteArrayInputStream(File file) throws Exception {

		InputStream in = new FileInputStream(file);
		byte[] buf = null;

		try {
			buf = new byte[in.available()];
			while (in.read(buf) != -1);
		} catch (Exception e) {
			logger.error("Got exception while is -> bytearrary conversion: " + e);
		}
		return new ByteArrayInputStream(buf);
	}
	
}
