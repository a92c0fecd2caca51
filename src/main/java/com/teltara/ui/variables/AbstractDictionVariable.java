/*
 * Base for dictionary variables that holds the ID, label, category, averaging mode and
 * extrapolation flag. Subclasses build an instance, usually in a static initialize method, and
 * then call setIDLabel with the XML element's attributes, which sets all five fields in one pass.
 */
package com.teltara.ui.variables;

import com.teltara.ui.models.IDictionVariable;

import java.util.ArrayList;
import java.util.Collection;

import org.xml.sax.Attributes;

public abstract class AbstractDictionVariable implements IDictionVariable{

	protected String label;
	protected String ID;
	protected String category;
	protected AverageMode averageMode;
	protected boolean extrapolate;

	@Override
	public boolean getExtrapolate() {
		return extrapolate;
	}

	public void setExtrapolate(boolean extrapolate) {
		this.extrapolate = extrapolate;
	}

	@Override
	public AverageMode getAverageMode() {
		return averageMode;
	}

	public void setAverageMode(AverageMode averageMode) {
		this.averageMode = averageMode;
	}
	
	@Override
	public String toString(){
		return "[Var " + category + "/" + ID + "]";
	}
	
	/**
	 * @see com.teltara.ui.models.IDictionVariable#getDependencies()
	 */
	@Override
	public Collection<String> getDependencies() {
		return new ArrayList<String>();
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getID() {
		return ID;
	}

	public String getName() {
		return label;
	}

	public void setID(String id) {
		this.ID = id;
	}

	public void setLabel(String label) {
		this.label = label;
	}
	
	public AbstractDictionVariable setIDLabel(Attributes attributes){
		String id = attributes.getValue("ID");
		String label = attributes.getValue("label");
		String cat = attributes.getValue("category");
		String avg = attributes.getValue("averaging");
		String extra = attributes.getValue("extrapolate");
		setID(id);
		setLabel(label==null?id:label);
		setCategory(cat);
		// A missing averaging attribute defaults to AVG; otherwise the value is upper-cased before
		// the enum lookup, so "avg" matches AVG, and an unmatched name throws
		// IllegalArgumentException.
		setAverageMode(avg==null?AverageMode.AVG:AverageMode.valueOf(avg.toUpperCase()));
		// Extrapolation is on only for "yes", ignoring case; an absent or any other value turns it
		// off.
		setExtrapolate(extra==null?false:extra.toLowerCase().equals("yes")?true:false);
		return this;
	}

}
