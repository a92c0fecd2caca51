package com.teltara.ui.variables;

import com.teltara.core.util.Toolkit;
import com.teltara.ui.models.IDescriptiveHandler;
import com.teltara.ui.models.IDescriptiveVariable;
import com.teltara.ui.models.IToken;

import org.apache.log4j.Logger;

	/**
	 * Provides processed text, returning it a token at a time. If a token was preceded by a newline,
	 * a newline preceeds the token. Otherwise, a single space preceeds the token
	 */
	public class ProcessedText implements IDescriptiveVariable {

		private final Logger logger = Logger.getLogger(getClass().getName());
		private static final String NOMEM = "Text unavailable due to memory shortage";
		
		public IDescriptiveHandler getHandler() {
			return new IDescriptiveHandler() {

				private StringBuilder data;
				
				public String getData() {
					// Below 35 percent free memory the message is returned in place of the text.
					if (Toolkit.freememperc()<.35){
						// don't run out of memory
						logger.error(NOMEM);
						return NOMEM;
					}
					return new String(data.toString());
				}

				public IDescriptiveVariable getVariable() {
					return ProcessedText.this;
				}

				public void handle(IToken token) {
					// Skipped text must be non-null here. Every token gets one separator, so the
					// output starts with a space or a newline.
					String skipped = token.getSkipped();
					if (skipped.indexOf('\n') == -1)
						data.append(' ');
					else
						data.append("\n");
					data.append(token.getToken());
				}

				public void newArticle() {
					// The buffer starts null, so newArticle must run before handle or getData.
					data = new StringBuilder();
				}

			};
		}

		public String getID() {
			return "AnalyzedText";
		}

		public String getLabel() {
			return "Processed Text (not recommended for large projects)";
		}
	}
