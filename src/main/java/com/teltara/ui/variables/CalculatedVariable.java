/*
 * Builds variables by reflection from the class named in the handler attribute.
 */
package com.teltara.ui.variables;

import com.teltara.ui.models.IDictionVariable;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;

public class CalculatedVariable{

	private static final Logger logger = Logger.getLogger(CalculatedVariable.class);
	
	public static Handler<IDictionVariable> getHandler(){
		return new Handler<IDictionVariable>() {
			
			@Override
			IDictionVariable initialize(Attributes attributes) {
				String h = attributes.getValue("handler");
				try {
					Class<?> handler = getClass().getClassLoader().loadClass(h);
					// Calls the named class's static initialize(Attributes); any failure,
					// including a missing class or method, is logged and yields null.
					Object result = handler.getMethod("initialize", Attributes.class).invoke(null, attributes);
					return (IDictionVariable)result;
				} catch (Exception e) {
					logger.error(e);
				}
				return null;
			}
		};
	}

}
