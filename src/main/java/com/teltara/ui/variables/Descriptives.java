/*
 * Keeps a fixed array of built-in descriptive variables and returns a new map keyed by each
 * variable's ID on every call, so callers may change the map freely.
 */
package com.teltara.ui.variables;

import com.teltara.ui.models.IDescriptiveVariable;

import java.util.HashMap;
import java.util.Map;

/**
 * Built-in descriptive variables
 *
 */
public class Descriptives {

	static private IDescriptiveVariable[] variables = new IDescriptiveVariable[]{
		new ProcessedText(),
		new CharCount(),
		new WordCount(),
		InsistenceCount.instance,
	};
	
	public static Map<String,IDescriptiveVariable> getBuiltinDescriptives(){
		Map<String,IDescriptiveVariable> result = new HashMap<String,IDescriptiveVariable>();
		for(IDescriptiveVariable v:variables)
			result.put(v.getID(), v);
		return result;
	}

}
