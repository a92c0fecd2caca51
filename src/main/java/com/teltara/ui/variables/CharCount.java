/*
 * Descriptive variable that tallies every character of each article's tokens and skipped text,
 * then emits one XML count element per printable character. The handler's newArticle must run
 * before handle, because it creates the count map; getData then sorts the characters and reports
 * each count with its share of the total.
 */
package com.teltara.ui.variables;

import com.teltara.core.util.Toolkit;
import com.teltara.ui.models.IDescriptiveHandler;
import com.teltara.ui.models.IDescriptiveVariable;
import com.teltara.ui.models.IToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class CharCount implements IDescriptiveVariable{
	/**
	 * Returns a bracketed name for newline, space, quotes and the XML-reserved characters, the
	 * character itself for other visible ASCII (0x21 to 0x7e), and null for anything else, which
	 * getData skips.
	 */
	private String map(char c){
		if(c=='\n')
			return "[newline]";
		if(c==' ')
			return "[space]";
		if(c=='<')
			return "[lesser-than]";
		if(c=='>')
			return "[greater-than]";
		if(c=='\'')
			return "[single-quote]";
		if(c=='"')
			return "[double-quote]";
		if(c=='&')
			return "[ampersand]";
		if(c>=0x21 && c<=0x7e)
			return new StringBuilder().append(c).toString();
		return null;
	}

	@Override
	public IDescriptiveHandler getHandler() {
		return new IDescriptiveHandler() {

			private Map<Character, Integer> counts;
			private int ntotal;
			
			@Override
			public String getData() {
				StringBuilder result = new StringBuilder();
				List<Character> keys = new ArrayList<Character>(counts.keySet());
				Collections.sort(keys);
				for(Character c:keys){
					String m = map(c);
					if(m!=null){
						// ntotal also counts characters that map to null, so the listed shares can
						// sum below 1; for example, 5 of 200 characters gives 0.025 before
						// formatting.
						String rel = Toolkit.formatNumber((float)counts.get(c)/ntotal,3, true);
						result.append(new StringBuilder("<count key=\"")
							.append(m)
							.append("\" val=\"")
							.append(counts.get(c))
							.append("\" rel=\"")
							.append(rel)
							.append("\" />\n").toString());
					}
				}
				return result.toString();
			}

			@Override
			public IDescriptiveVariable getVariable() {
				return CharCount.this;
			}

			public final void handle(String string) {
				int n = string.length();
				ntotal+=n;
				for(int i=0;i<n;i++){
					Character c = string.charAt(i);
					Integer count = counts.get(c);
					counts.put(c, count==null?1:count+1);
				}
			}
			
			@Override
			public void handle(IToken token) {
				handle(token.getToken());
				String s = token.getSkipped();
				if(s!=null)
					handle(s);
			}

			@Override
			public void newArticle() {
				counts = new HashMap<Character,Integer>();
				ntotal = 0;
			}
		};
	}

	@Override
	public String getID() {
		return "CharCount";
	}

	@Override
	public String getLabel() {
		return "Character Counts";
	}

}
