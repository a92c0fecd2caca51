/*
 * Reads a binary Word document with Apache POI and returns its paragraph texts joined in order,
 * passed through Toolkit.clean.
 */
package com.teltara.ui.conversion;

import com.teltara.core.util.Toolkit;

import java.io.File;
import java.io.FileInputStream;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.extractor.WordExtractor;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

public class DOCExtractor {

	public String extract(File file) throws Exception {
		
		// A missing file is reported as IllegalArgumentException before any stream is opened.
		if (!file.exists()) {
			throw new IllegalArgumentException("File " + file + " cannot be found!");
		}

		StringBuilder sb = new StringBuilder();
		
		POIFSFileSystem fs = new POIFSFileSystem(new FileInputStream(file));
		HWPFDocument doc = new HWPFDocument(fs);
		WordExtractor we = new WordExtractor(doc);

		// Paragraphs are appended with no separator of their own.
		String[] paragraphs = we.getParagraphText();
		for (int i = 0; i < paragraphs.length; i++) {
			sb.append(paragraphs[i]);
		}
		return Toolkit.clean(sb.toString());
	}
	
	/**
	 * Runs extract on one fixed local file and prints the cleaned text to standard output.
	 */
	public static void main(String[] args) {

		File file = new File("c:/aaasave/Query Builder Wire Frames.doc");
		DOCExtractor extractor = new DOCExtractor();
		try {
			String contents = extractor.extract(file);
			Toolkit.clean(contents);
			System.out.println(Toolkit.clean(contents));
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}
}
