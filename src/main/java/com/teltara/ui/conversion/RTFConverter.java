/*
 * Converts RTF to plain text with Swing's RTFEditorKit and falls back to regex stripping when the
 * kit fails with a close-groups error; the resulting text goes through InputFileCreator.convert.
 */
package com.teltara.ui.conversion;

import com.teltara.core.util.GenericIOException;
import com.teltara.core.util.Toolkit;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.rtf.RTFEditorKit;

public class RTFConverter implements IDocumentConverter {

	static Pattern rtf1;
	static Pattern rtf2;

	@Override
	public boolean accept(File f) {
		return f.toString().toLowerCase().endsWith(".rtf");
	}

	public static String convertRE (File source) throws IOException {
		
		if (rtf1 == null) {
			// Compiled once on first use and shared by all calls: rtf1 removes backslash control
			// words followed by a backslash or whitespace, and rtf2 removes runs of characters
			// outside a small set of letters, spaces, newlines and punctuation.
			rtf1 = Pattern.compile("\\\\[A-Za-z0-9]+(?=\\\\|\\s)");	
			rtf2 = Pattern.compile("[^A-Za-z \\n'-\\.,]+");
		}
		
		
		String text = Toolkit.read(source);
		// \par has to become a newline before rtf1 runs, or rtf1 would delete it as a control word
		// and the paragraph breaks would be lost.
		text = text.replace("\\par", "\n");
		text = rtf1.matcher(text).replaceAll("");
		text = rtf2.matcher(text).replaceAll("");
		// Echoes at most the first 1000 characters to standard output.
		System.out.println(text.substring(0, Math.min(1000, text.length())));
		return text;
		
	}
	
	public static String convertKit(File source) throws IOException {

		RTFEditorKit kit = new RTFEditorKit();
		Document doc = kit.createDefaultDocument();

		InputStream is = new FileInputStream(source);
		try {
			kit.read(is, doc, 0);
			return doc.getText(0, doc.getLength());
		} catch (BadLocationException e) {
			throw new GenericIOException(e);
		} catch (IOException e) {
			// Only errors whose message mentions close-groups become RTFConversionProblem, the one
			// case convert retries; other IOExceptions propagate.
			if (e.getMessage().indexOf("close-groups") != -1) throw new RTFConversionProblem(e.getMessage());
			throw e;
		} finally {
			is.close();
		}
	}

	@Override
	public void convert(File source, File target, int ID) throws IOException {

		String plainText;
		try {
			plainText = convertKit(source);
		} catch (RTFConversionProblem e) {
			e.printStackTrace();
			plainText = convertRE(source);
		}
		InputFileCreator.convert(target, source, ID, plainText);
	}

	/**
	 * The converter keeps no per-batch state, so both batch hooks do nothing.
	 */
	@Override
	public void beginMany() {

	}

	@Override
	public void endMany() {

	}

}
