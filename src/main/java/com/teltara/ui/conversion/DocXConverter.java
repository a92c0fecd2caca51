/*
 * Converts .docx files by extracting text with a TikaExtractor and writing it through
 * InputFileCreator.convert.
 */
package com.teltara.ui.conversion;

import java.io.File;

public class DocXConverter implements IDocumentConverter {

	/**
	 * Created lazily on the first extract, or fresh in beginMany, then reused until endMany drops
	 * it; contents keeps the last extracted text.
	 */
	private TikaExtractor extractor;
	private String contents;

	@Override
	public boolean accept(File f) {
		return f.toString().toLowerCase().endsWith(".docx");
	}

	private String extract(File file) throws Exception {
		contents = null;
		if (extractor == null) extractor = new TikaExtractor();
		contents = extractor.extract(file);
		return contents;
	}

	@Override
	public void convert(File source, File target, int ID) throws Exception {

		InputFileCreator.convert(target, source, ID, extract(source));

	}

	@Override
	public void beginMany() {
		extractor = new TikaExtractor();
	}

	@Override
	public void endMany() {
		extractor = null;
	}
}
