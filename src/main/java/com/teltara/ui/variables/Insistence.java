/*
 * Scores how heavily an article repeats words that the elephant marks as eligible, and during
 * preview collects unknown words that recur often, to offer adding them to the elephant. The
 * scorer counts eligible tokens per article; getScore reports each word over a threshold to the
 * static listener and combines the type and token counts. Preview must call startPreview, then
 * preview for each token, then endPreview, because heavywords exists only between those calls.
 */
package com.teltara.ui.variables;

import com.teltara.ui.DictionManager;
import com.teltara.ui.dialogs.AddToElephantDialog;
import com.teltara.ui.models.IDictionProject;
import com.teltara.ui.models.IDictionScorer;
import com.teltara.ui.models.IElephant;
import com.teltara.ui.models.INorm;
import com.teltara.ui.models.IPreviewDictionScorer;
import com.teltara.ui.models.IToken;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.xml.sax.Attributes;

/**
 * Scores repeated use of eligible words. During preview, unknown words that
 * occur often are offered for addition to the elephant.
 *
 */
public class Insistence extends AbstractDictionVariable{

    private final Logger logger = Logger.getLogger(getClass().getName());

	public static InsistenceListener listener;
	
	public static final int HEAVY = 3;
	public static final int RELHEAVY = 2;
	public static final int RELTHRES = 350;

	public static Insistence initialize(Attributes attributes) {
		Insistence c = new Insistence();
		c.setIDLabel(attributes);
		return c;
	}

	@Override
	public IDictionScorer getScorer(IDictionProject p) {
		return new InsistenceScorer(p);
	}

	class InsistenceScorer extends DictionScorer implements IPreviewDictionScorer{
	
		private IElephant elephant;
		private Map<String,Integer> words = new HashMap<String,Integer>();
		private HashSet<String> heavywords;

		
		public InsistenceScorer(IDictionProject p) {
			super(Insistence.this);
			this.elephant = DictionManager.getInstance().getElephant();
		}
		
		@Override
		public void newArticle() {
			words.clear();
		}

		@Override
		public void handle(IToken token) {
			String word = new String(token.getToken());
			if(elephant.getStatus(word, false)!=IElephant.WordStatus.ELIGIBLE)
				return;
			Integer i = words.get(word);
			words.put(word,i==null?1:i+1);
		}

		@Override
		public float getScore(Map<String, Float> scores, INorm n, int chunksize) {
			int ntypes = 0;
			int ntokens = 0;
			// Chunk sizes above RELTHRES use the HEAVY threshold of 3; all others use RELHEAVY,
			// which is 2.
			int thres = chunksize>RELTHRES?HEAVY:RELHEAVY;
			for(Map.Entry<String,Integer> entry:words.entrySet())
				if(entry.getValue()>=thres){
					if(listener!=null)
						listener.insist(entry.getKey(), entry.getValue());
					ntypes++;
					ntokens+=entry.getValue();
				}
			// Types times tokens over ten: two words seen 3 and 4 times give 2*7/10 = 1.4.
			return (float)ntypes*ntokens/10f;
		}

		@Override
		public boolean wantsPreview() {
			if(elephant!=null)
				return true;
			return false;
		}

		@Override
		public void startPreview() {
			heavywords = new HashSet<String>();
		}

		public void newPreviewArticle() {
			
		}

		@Override
		public void endPreview(final Shell shell) {
			// Without a shell nothing is shown and heavywords is left in place.
			if(shell==null)
				return;
			if(!heavywords.isEmpty()){
				// The dialog runs synchronously on the display thread; OK saves the elephant, and
				// any other result reloads it.
				shell.getDisplay().syncExec(new Runnable(){
					@Override
					public void run() {
						try {
							if(new AddToElephantDialog(shell,elephant,heavywords).open()==MessageDialog.OK)
								elephant.save();
							else
								elephant.load();
						} catch (IOException e) {
							logger.error(e);
							MessageDialog.openError(shell, "Elephant Error", e.getMessage());
						}
					}});
			}
			heavywords = null;
		}

		@Override
		public void preview(IToken token) {
			String word = token.getToken().toLowerCase();
			if(elephant.getStatus(word, false)!=IElephant.WordStatus.UNKNOWN)
				return;
			if(heavywords.contains(word))
				return;
			// Preview shares the words map with scoring; a word that reaches HEAVY moves into
			// heavywords and leaves the map, so its later occurrences are skipped.
			int i = words.containsKey(word)?words.get(word)+1:1;
			if(i>=HEAVY){
				heavywords.add(new String(word));
				words.remove(word);
			}
			else
				words.put(word, i);
		}
	}

	public static interface InsistenceListener{
		void insist(String word, int n);
	}

}
