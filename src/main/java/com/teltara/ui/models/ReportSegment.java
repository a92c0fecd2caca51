/*
 * Describes one report segment: its input file, an optional segment name and stakeholder, and an
 * ID. One constructor rebuilds a segment from an XML element's attributes by looking up the
 * numeric stakeholder and file ids in the project; the other takes the values directly. The write
 * methods emit the segment element piece by piece. A caller starts with writeOpenXML, wraps
 * variable and descriptive entries in their start and close calls, and ends with closeXML.
 */
package com.teltara.ui.models;

import com.teltara.core.util.Toolkit;
import com.teltara.ui.DictionManager;
import com.teltara.ui.util.XmlUtil;

import java.io.BufferedWriter;
import java.io.IOException;

import org.xml.sax.Attributes;

public class ReportSegment {
	private IInputFile file;
	private Report parent;
	private String segment;
	private IStakeHolder stakeholder;
	private String ID;

	public ReportSegment(Report parent, Attributes attributes) throws IOException {
		this.parent = parent;
		this.segment = attributes.getValue("segmentname");
		this.ID = attributes.getValue("segmentID");
		String stake = attributes.getValue("stakeholder");
		if (stake != null) {
			// The stakeholder is optional. A non-numeric id makes parseInt throw
			// NumberFormatException.
			this.stakeholder = DictionManager.findStakeHolder(parent.getProject(), Integer.parseInt(stake));
		}
		// fileid is required. A missing or non-numeric value makes parseInt throw
		// NumberFormatException, which is not an IOException.
		int fileid = Integer.parseInt(attributes.getValue("fileid"));
		file = DictionManager.findFile(parent.getOutputFile().getProject(), fileid);
		if (file == null) {
			// file is always null here, so the message reads like "file (12/null) not found!".
			// Report's handler recognises the ") not found!" ending and logs the segment as
			// skipped.
			throw new IOException("file (" + fileid + "/"+file+") not found!");
		}
	}

	public ReportSegment(Report parent, IInputFile file, String segment, IStakeHolder stakeholder, String ID) {
		this.parent = parent;
		this.file = file;
		this.stakeholder = stakeholder;
		this.segment = segment;
		this.ID = ID;
	}

	public IInputFile getFile() {
		return file;
	}

	public String getFolderName() {
		return this.file.getFolder().getAbsolutePath();
	}

	public String getSegment() {
		return segment;
	}

	public String getID() {
		return ID;
	}

	public IStakeHolder getStakeholder() {
		return stakeholder;
	}

	public void writeOpenXML(BufferedWriter w) throws IOException {
		w.write("\n    <segment");
		w.write(" foldername=\"" + XmlUtil.escape(getFolderName()) + "\"");
		w.write(" filename=\"" + XmlUtil.escape(file.getName()) + "\"");
		w.write(" fileid=\"" + file.getID() + "\"");
		if (segment != null)
			w.write(" segmentname=\"" + XmlUtil.escape(segment) + "\"");
		if (stakeholder != null)
			w.write(" stakeholder=\"" + stakeholder.getID() + "\"");
		w.write("  originalfile=\"" + XmlUtil.escape(file.getOriginalFile().getAbsolutePath()) + "\"");
		w.write(" segmentID=\"" + ID + "\"");
		w.write('>');

		// Writes one field element per field name in the project settings, with ids f0, f1 and so
		// on. An unset field is written as "0".
		int n = file.getProject().getSettings().getFieldNames().size();
		for (int i = 0; i < n; i++) {
			String s = file.getField(i);
			if (s == null)
				s = "0";
			w.write("      <field id='f" + i + "'>" + Toolkit.xmlClean(s) + "</field>\n");
		}
	}

	public void writeVarXML(BufferedWriter w, IDictionVariable var, float score) throws IOException {
		String varID = var.getID();
		// Ids with the UDICT_ prefix go through Toolkit's whitespace and bad-character removal
		// before being used as an element name.
		if (varID.startsWith("UDICT_")) {
			varID = Toolkit.removeAllWhiteSpace(varID);
			varID = Toolkit.removeBadChars(varID);
		}
		w.write("\n        <" + varID + ">");
		w.write(Toolkit.formatNumber(score, 3, true));
		w.write("</" + varID + ">");
	}

	public void writeDescriptiveXML(BufferedWriter w, IDescriptiveVariable var, String value) throws IOException {
		w.write("\n        <" + var.getID() + ">");
		w.write(value);
		w.write("</" + var.getID() + ">");
	}

	public void closeXML(BufferedWriter w) throws IOException {
		w.write("\n    </segment>");
	}

	public void writeStartVariables(BufferedWriter w) throws IOException {
		w.write("\n      <variables>");
	}

	public void writeStartDescriptives(BufferedWriter w) throws IOException {
		w.write("\n      <descriptives>");
	}

	public void writeCloseVariables(BufferedWriter w) throws IOException {
		w.write("\n      </variables>");
	}

	public void writeCloseDescriptives(BufferedWriter w) throws IOException {
		w.write("\n      </descriptives>");
	}

}
