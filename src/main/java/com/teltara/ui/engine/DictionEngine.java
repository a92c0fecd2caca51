/*
 * Scores a set of input files against dictionary variables and writes the results, segment by
 * segment, to a report. The static analyze method gathers variables from global and project user
 * dictionaries and from project variables, adds descriptives, opens the input files and calls run.
 * run first orders the variables with checkVariables so that each scorer comes after the ones it
 * depends on. Scorers that ask for it then preview every file. Each file is then tokenized once
 * per stakeholder pass, and its tokens go to all handlers either in 500-token chunks or in one
 * pass, chosen by the long option. Scores travel in a map keyed by variable ID and are written in
 * the order the variables were added.
 */
package com.teltara.ui.engine;

import com.teltara.core.nlp.LookbackIterator;
import com.teltara.core.util.Toolkit;
import com.teltara.ui.DictionManager;
import com.teltara.ui.models.DictionProject;
import com.teltara.ui.models.IDescriptiveHandler;
import com.teltara.ui.models.IDescriptiveVariable;
import com.teltara.ui.models.IDictionHandler;
import com.teltara.ui.models.IDictionProject;
import com.teltara.ui.models.IDictionScorer;
import com.teltara.ui.models.IDictionVariable;
import com.teltara.ui.models.IInputFile;
import com.teltara.ui.models.INorm;
import com.teltara.ui.models.IOutputFile;
import com.teltara.ui.models.IPreviewDictionScorer;
import com.teltara.ui.models.ISettings;
import com.teltara.ui.models.IStakeHolder;
import com.teltara.ui.models.IToken;
import com.teltara.ui.models.IUserDictionary;
import com.teltara.ui.models.InputFile;
import com.teltara.ui.models.LongOption;
import com.teltara.ui.models.OutputFile;
import com.teltara.ui.models.RunAppender;
import com.teltara.ui.models.ShortOption;
import com.teltara.ui.util.ProjectUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Shell;

public class DictionEngine {
	private final static Logger logger = Logger.getLogger(DictionEngine.class);

	// All input files
	Collection<IInputFile> files = new HashSet<IInputFile>();

	// All dictionary scoring variables, keyed by ID.
	Map<String, IDictionVariable> vars = new LinkedHashMap<String, IDictionVariable>();

	// All descriptive variables
	Collection<IDescriptiveVariable> descriptives = new ArrayList<IDescriptiveVariable>();

	// Linear evaluation order for variables
	public List<IDictionVariable> updatevars;
	/**
	 * Both lists stay null until checkVariables runs, and addVariable nulls them again; when
	 * built, updatevars holds the non-END variables and finalvars the END ones, each in dependency
	 * order.
	 */
	public List<IDictionVariable> finalvars;

	// Report output file.
	private OutputFile report;

	// User explicit order for all variables
	public List<String> varorder = new ArrayList<String>();
	/**
	 * Passed to every variable's getScorer in run, so it must be set before run is called.
	 */
	IDictionProject project;
	private ISettings settings;
	private String name;

	/**
	 * extractScores checks each variable ID against this array with Toolkit.contains to decide
	 * whether to print its raw and scaled score to standard output.
	 */
	private final static String[] inspect = new String[] {};
	/**
	 * Static, so it is shared by all engines: each analyze call replaces it, and
	 * getAnalysisFeedback returns the one from the latest call.
	 */
	private static AnalysisFeedback analysisFeedback;

	public ISettings getSettings() {
		return settings;
	}

	public void setSettings(ISettings settings) {
		this.settings = settings;
	}

	/**
	 * files is a HashSet, so an input file equal to one already present is kept once, and files
	 * are processed in the set's iteration order, not the order given.
	 */
	public void addFiles(Collection<IInputFile> newfiles) {
		files.addAll(newfiles);
	}

	// ID of variable must be unique
	public void addVariable(IDictionVariable variable) {
		varorder.add(variable.getID());
		// vars is a LinkedHashMap, so a later variable with the same ID replaces the earlier one
		// but keeps the earlier insertion position; varorder still gets the ID a second time, and
		// sortedids uses its first position.
		vars.put(variable.getID(), variable);
		// Nulling the cached lists makes the next checkVariables call rebuild them with the new
		// variable.
		finalvars = null;
		updatevars = null;
	}

	public void addVariables(Collection<? extends IDictionVariable> variables) {
		for (IDictionVariable v : variables) {
			addVariable(v);
		}
	}

	// Is the collection of IDs "needles" included in the set of available IDs
	// "haystack"
	private static boolean containsAll(Collection<String> needles,
			Collection<String> haystack) {
		for (String needle : needles) {
			if (!haystack.contains(needle)) {
				return false;
			}
		}
		return true;
	}

	// Perform dependency analysis. During the run, different variables must be
	// ordered, depending on the type of averaging required.
	private static List<IDictionVariable> checkDependencies(
			Collection<IDictionVariable> vars, HashSet<String> added)
			throws DependencyException {
		// Repeated passes move each variable whose dependencies are already in added into result;
		// with A depending on B and queue [A, B], pass one takes only B and pass two takes A,
		// giving [B, A].
		ArrayList<IDictionVariable> queue = new ArrayList<IDictionVariable>(
				vars);
		ArrayList<IDictionVariable> result = new ArrayList<IDictionVariable>();

		while (!queue.isEmpty()) {
			boolean changed = false;
			for (Iterator<IDictionVariable> it = queue.iterator(); it.hasNext();) {
				IDictionVariable var = it.next();
				String ID = var.getID();
				Collection<String> deps = var.getDependencies();
				if (containsAll(deps, added)) {
					result.add(var);
					// added belongs to the caller, so IDs resolved here count as available for a
					// later call that uses the same set.
					added.add(ID);
					it.remove();
					changed = true;
				}
			}
			// A pass that moves nothing means every remaining variable waits on an ID that will
			// never be added, so without this exception the loop would never end.
			if (!changed && !queue.isEmpty()) {
				throw new CircularDependencyException();
			}
		}
		return result;
	}

	// Check dependencies for different averaging types.
	public void checkVariables() throws DependencyException {
		// Cached: once built, the lists are reused until addVariable nulls them.
		if (updatevars != null) {
			return;
		}
		updatevars = new ArrayList<IDictionVariable>();
		finalvars = new ArrayList<IDictionVariable>();
		HashSet<String> added = new HashSet<String>();

		for (IDictionVariable var : vars.values()) {
			if (added.contains(var.getID())) {
				throw new IllegalDependencyException(var, "ID not unique!");
			}
			added.add(var.getID());
			// In AVERAGE runs, END variables are scored only once after the last chunk, while the
			// others are scored per chunk.
			if (var.getAverageMode() != IDictionVariable.AverageMode.END) {
				updatevars.add(var);
			} else {
				finalvars.add(var);
			}
		}

		// Every dependency must name a known ID before any ordering happens; an unknown ID raises
		// UnresolvedDependencyException here instead of surfacing as a circular dependency.
		for (IDictionVariable var : vars.values()) {
			for (String ID : var.getDependencies()) {
				if (!added.contains(ID)) {
					throw new UnresolvedDependencyException(var, ID);
				}
			}
		}

		// Reset set.
		added.clear();

		// Update variables are ordered against an empty set, and final variables reuse the set
		// already filled with update IDs. An END variable may therefore depend on a per-chunk one.
		// A per-chunk variable that depends on an END variable never resolves and raises
		// CircularDependencyException.
		updatevars = checkDependencies(updatevars, added);
		finalvars = checkDependencies(finalvars, added);
	}

	// Reset a bunch of matchers
	private static void reset(Collection<? extends IDictionHandler> scorers) {
		for (IDictionHandler scorer : scorers) {
			// Null entries are skipped; every other handler gets newArticle.
			if (scorer != null) {
				scorer.newArticle();
			}
		}
	}

	public void setReport(IOutputFile outputFile) {
		// The cast needs an OutputFile; any other IOutputFile implementation fails here with
		// ClassCastException.
		report = (OutputFile) outputFile;
	}

	// Change the user/analysis name of the current run.
	public void setName(String name) {
		this.name = name;
	}

	// Process up to "maxtokens" tokens of "it" (all of them if null) with all
	// the scorers. Return the number of tokens processed.
	private static int handle(Collection<IDictionHandler> scorers,
			LookbackIterator<IToken> it, Integer maxtokens) {
		int i = 0;
		while (it.hasNext()) {
			IToken t = it.next();
			for (IDictionHandler scorer : scorers) {
				scorer.handle(t);
			}
			i++;
			// A null limit means no limit. With 1200 tokens and a limit of 500, successive calls
			// on the same iterator return 500, 500, 200 and then 0, and callers treat the 0 as the
			// end of the text.
			if (maxtokens != null && i >= maxtokens) {
				return i;
			}
		}
		return i;
	}

	// Main engine loop. Run through all input files for all stakeholders and
	// process each file accordingly for the given settings. Write the output to
	// a RunAppender.
	public void run(IProgressMonitor pm, Shell shell)
			throws DependencyException, IOException {
		pm.setTaskName("Previewing");
		// Work units are 120 per file plus 120 for setup, split 90 after checkVariables and 30
		// after the handlers are built; each file later reports 120 divided among its stakeholder
		// passes.
		pm.beginTask("Previewing " + files.size() + " files",
				(files.size() + 1) * 120);
		pm.subTask("Setting up preview");
		checkVariables();
		pm.worked(90);

		Toolkit.ITransformer<IDictionVariable, IDictionScorer> getscorer = new Toolkit.ITransformer<IDictionVariable, IDictionScorer>() {
			@Override
			public IDictionScorer transform(IDictionVariable variable) {
				return variable.getScorer(project);
			}
		};
		Toolkit.ITransformer<IDescriptiveVariable, IDescriptiveHandler> getdeschandler = new Toolkit.ITransformer<IDescriptiveVariable, IDescriptiveHandler>() {
			@Override
			public IDescriptiveHandler transform(IDescriptiveVariable variable) {
				return variable.getHandler();
			}
		};
		Collection<IDictionScorer> updates = Toolkit.map(updatevars, getscorer);
		Collection<IDictionScorer> finals = Toolkit.map(finalvars, getscorer);
		Collection<IDescriptiveHandler> desc = Toolkit.map(descriptives,
				getdeschandler);

		// Create a fixed list of handlers to use during processing. Ensures
		// proper order.
		Collection<IDictionScorer> allscorers = new ArrayList<IDictionScorer>(
				updates);
		// Update scorers come before final ones, matching the order from checkVariables, because
		// extractScores gives each scorer the score table filled so far.
		allscorers.addAll(finals);

		Collection<IDictionHandler> allhandlers = new ArrayList<IDictionHandler>(
				allscorers);
		// Descriptive handlers receive the same tokens but stay out of allscorers, so they get no
		// score entries and are written separately by writeVariables.
		allhandlers.addAll(desc);

		pm.worked(30);

		Collection<IPreviewDictionScorer> previewers = new ArrayList<IPreviewDictionScorer>();
		// Only scorers that implement IPreviewDictionScorer and return true from wantsPreview take
		// part in the preview pass.
		for (IDictionHandler scorer : allscorers) {
			if (scorer instanceof IPreviewDictionScorer) {
				IPreviewDictionScorer s = (IPreviewDictionScorer) scorer;
				if (s.wantsPreview()) {
					previewers.add(s);
				}
			}
		}

		int fileno = 0;
		int nfiles = files.size();
		// When at least one previewer exists, every file is read once with fresh article state per
		// file, and endPreview gets the shell only after the last file.
		if (!previewers.isEmpty()) {
			for (IPreviewDictionScorer preview : previewers) {
				preview.startPreview();
			}
			for (IInputFile f : files) {

				// Cancelling returns at once, so neither endPreview nor the appender close at the
				// end of run is reached.
				if (pm.isCanceled()) {
					return;
				}
				String path = f.getName();
				pm.subTask("previewing " + (++fileno) + " out of " + nfiles
						+ ": " + path);
				// Percent is truncated by the int cast: file 3 of 8 shows 37, not 37.5.
				pm.setTaskName("Previewing ("
						+ (int) (100.0f * ((float) fileno / nfiles)) + "%)");
				LookbackIterator<IToken> it = iteratorFromFile(f, false, null);

				for (IPreviewDictionScorer preview : previewers) {
					preview.newArticle();
				}
				while (it.hasNext()) {
					IToken t = it.next();
					for (IPreviewDictionScorer preview : previewers) {
						preview.preview(t);
					}
				}
				pm.worked(10);
			}
			for (IPreviewDictionScorer preview : previewers) {
				preview.endPreview(shell);
			}
		}

		pm.setTaskName("Analyzing");
		// One appender collects the segments of every file and stakeholder; the report is only
		// completed when it is closed after the last file.
		RunAppender ra = new RunAppender(report, settings, name);
		fileno = 0;
		for (IInputFile f : files) {
			logger.debug("Analyzing "+f.getName());
			if (pm.isCanceled()) {
				return;
			}
			String path = f.getName();
			pm.subTask("Analyzing " + (++fileno) + " out of " + nfiles + ": "
					+ path);
			pm.setTaskName("Analyzing ("
					+ (int) (100.0f * ((float) fileno / nfiles)) + "%)");

			Collection<IStakeHolder> stakes = new ArrayList<IStakeHolder>();
			// The leading null entry gives every file one pass with no stakeholder object; when
			// stakeholders are enabled, each configured stakeholder adds a further pass over the
			// same file.
			stakes.add(null);
			if (settings.useStakeholders()) {
				stakes.addAll(settings.getStakeHolders());
			}
			for (IStakeHolder s : stakes) {
				// Each pass builds a fresh token iterator, because the previous pass consumed its
				// own.
				LookbackIterator<IToken> it = iteratorFromFile(f,
						settings.useStakeholders(), s);
				reset(allhandlers);
				int nwords = 0;
				String segment;
				switch (settings.getLongOption()) {
				case TRUNCATE:
				case SEGMENT:

					// Each segment starts from zeroed scores and reset handlers, so segments are
					// scored independently. With SEGMENT, 1200 tokens give Segment 1 : 0 .. 500,
					// Segment 2 : 500 .. 1000 and Segment 3 : 1000 .. 1200. TRUNCATE stops after
					// the first segment.
					for (int i = 1;; ++i) {
						Map<String, Float> scores = emptyScores(allscorers);
						segment = "Segment " + i + " : " + nwords;
						reset(allhandlers);
						// Process the next 500 tokens to handle.
						int add = handle(allhandlers, it, 500);
						// A text that ends exactly on a 500-token boundary stops here without an
						// empty extra segment, and an empty text writes no segment at all.
						if (add == 0) {
							break;
						}
						// Passing the chunk's own count together with a chunk size of 500 lets
						// extractScores extrapolate a short last chunk to the 500-word basis.
						extractScores(scores, allscorers, settings.getNorm(),
								add, 500);
						nwords += add;
						segment += " .. " + nwords;
						ra.newSegment(f, segment, s);
						writeVariables(ra, scores, desc);
						if (settings.getLongOption() == LongOption.TRUNCATE
								|| add < 500) {
							break;
						}
					}
					break;
				case AVERAGE:
					// Compute the average score for the chunks of 500 words.
					int add;

					// A single segment line for the whole text is opened before any chunk is
					// scored.
					segment = "-";
					ra.newSegment(f, segment, s);
					Map<String, Float> scores = emptyScores(allscorers);
					boolean first = true;
					do {
						// Only update scorers are reset per chunk; final scorers and descriptives
						// still receive every token through allhandlers, so they accumulate over
						// the whole text.
						reset(updates);
						// Process the next 500 words.
						add = handle(allhandlers, it, 500);
						if (add == 0) {
							break;
						}
						// Update the main scores table.

						Map<String, Float> chunkScores = new LinkedHashMap<String, Float>();
						// Chunk scores go into their own map first, so updateScores can merge them
						// into the running values.
						extractScores(chunkScores, updates, settings.getNorm(),
								add, 500);
						updateScores(scores, chunkScores, first);
						first = false;
						nwords += add;
					} while (settings.getLongOption() != LongOption.TRUNCATE
							&& add >= 500);

					// Run the "END" scores.
					extractScores(scores, finals, settings.getNorm(), nwords,
							500);
					// The END scores were put into the same map as the merged update scores and
					// were computed from the total word count, which extractScores may extrapolate
					// when the text is under 500 words.
					writeVariables(ra, scores, desc);
					break;

				case TRUEAVERAGE:
				case RAW:
					segment = "-";
					ra.newSegment(f, segment, s);
					scores = emptyScores(allscorers);
					// With no chunking, all tokens go through in one pass. TRUEAVERAGE then
					// rescales extrapolating variables to a 500-word basis, while RAW keeps the
					// scores as counted.
					add = handle(allhandlers, it, null);
					extractScores(scores, allscorers, settings.getNorm(), add,
							null);
					nwords += add;
					writeVariables(ra, scores, desc);
					break;

				}
				// Integer division: 3 passes report 40 units each, but 7 passes report 17 each,
				// which totals 119 rather than 120.
				pm.worked(120 / stakes.size());
			}
		}

		pm.subTask("Creating report file");
		ra.close();
		pm.done();
	}

	// Return an empty set of scores.
	private static Map<String, Float> emptyScores(
			Collection<IDictionScorer> handlers) {
		Map<String, Float> result = new HashMap<String, Float>();
		for (IDictionScorer handler : handlers) {
			// Keys are variable IDs; in AVERAGE mode an empty text leaves the update variables at
			// these zeros.
			result.put(handler.getVariable().getID(), new Float(0));
		}
		return result;
	}

	// Write out variables in fixed order, then add descriptive variables.
	private void writeVariables(RunAppender ra, Map<String, Float> scores,
			Collection<IDescriptiveHandler> desc) throws IOException {
		// Sorting by varorder position makes report columns follow the order variables were added,
		// not the HashMap's order.
		for (String ID : sortedids(scores.keySet())) {
			IDictionVariable v = vars.get(ID);
			float score = scores.get(ID);

			ra.addVariable(v, score);
		}

		for (IDescriptiveHandler h : desc) {
			// Descriptives are written after all scored variables, each with whatever data its
			// handler has gathered since its last reset.
			ra.addDescriptive(h.getVariable(), h.getData());
		}

	}

	// Sorted list of IDs.
	private String[] sortedids(Collection<String> ids) {
		String[] result = ids.toArray(new String[ids.size()]);
		Arrays.sort(result, new Comparator<String>() {
			@Override
			public int compare(String first, String second) {
				// An ID missing from varorder gets index -1 and sorts first; indexOf scans the
				// list, so each comparison costs time linear in the number of variables.
				int i = varorder.indexOf(first);
				int j = varorder.indexOf(second);
				return i - j;
			}
		});
		return result;
	}

	// Given the target score table and the current data, combine the data to be
	// used as input for the next average score iteration
	private void updateScores(Map<String, Float> target,
			Map<String, Float> scores, boolean first) {
		for (String ID : scores.keySet()) {
			IDictionVariable var = vars.get(ID);
			// ADD variables sum their chunk scores; every other mode averages the running value
			// with the new chunk, so later chunks weigh more. Chunks 4, 6 and 8 give 5 and then
			// 6.5, while ADD gives 10 and then 18.
			int mult = (var.getAverageMode() == IDictionVariable.AverageMode.ADD ? 1 : 2);
			Float news = scores.get(ID);
			Float olds = target.get(ID);
			// The first chunk is taken as is, replacing the zero that emptyScores put in the
			// target.
			if (!first) {
				news = (olds + news) / mult;
			}

			target.put(ID, news);

		}
	}

	// Compute all the scores of handlers and add them to the target score table.
	private final void extractScores(Map<String, Float> target,
			Collection<IDictionScorer> scorers, INorm norm, int nwords,
			Integer chunk) {
		for (IDictionScorer scorer : scorers) {
			// Each scorer receives the table as filled so far, so the order of scorers decides
			// which earlier scores it can see.
			float score = scorer.getScore(target, norm, nwords);
			// Scales a score to a 500-word basis: a score of 3 over 200 words becomes 500 * 3 /
			// 200 = 7.5. A pass with no words keeps its score unscaled.
			boolean extrapolate = (chunk != null && nwords < chunk
					&& settings.getShortOption() == ShortOption.EXTRAPOLATE && scorer
					.getVariable().getExtrapolate());
			// TRUEAVERAGE has no chunk size, so every extrapolating variable is scaled to 500
			// words whatever the text length: a score of 12 over 3000 words becomes 2.
			extrapolate = extrapolate
					|| (chunk == null
							&& settings.getLongOption() == LongOption.TRUEAVERAGE && scorer
							.getVariable().getExtrapolate());
			if (Toolkit.contains(scorer.getVariable().getID(), inspect)) {
				System.out.print(scorer.getVariable().getID() + " : " + score);
			}
			if (extrapolate && nwords > 0) {
				score = 500 * score / nwords;
				if (Toolkit.contains(scorer.getVariable().getID(), inspect)) {
					System.out
							.print(" -(" + nwords + ")-> " + score);
				}
			}
			if (Toolkit.contains(scorer.getVariable().getID(), inspect)) {
				System.out.println();
			}
			// In AVERAGE mode this put adds the END scores next to the merged update scores in the
			// same table.
			target.put(scorer.getVariable().getID(), score);
		}
	}

	public static IOutputFile newReport(IFolder outputFolder, File f)
			throws Exception {
		return new OutputFile(outputFolder, f);
	}

	// Perform everything needed to run an analysis. Sets up the engine, runs
	// it.
	public static void analyze(List<IFile> files, IOutputFile report,
			String reportName, IProgressMonitor pm, Shell shell)
			throws DependencyException, IOException {
		logger.debug("Running analysis... ");
		DictionEngine engine = new DictionEngine();

		// Project and settings both come from the report, so the report must belong to a project.
		IDictionProject project = report.getProject();
		ISettings settings = project.getSettings();

		engine.setProject(project);
		engine.setSettings(settings);
		engine.setReport(report);
		engine.setName(reportName);

		// Add global user dictionaries
		Collection<IUserDictionary> activeGlobalDicts = DictionManager
				.getInstance().getActiveGlobalDictionaries();
		// The order of these additions fixes varorder and so the report column order: global user
		// dictionaries, then project user dictionaries, then project variables.
		engine.addVariables(activeGlobalDicts);
		logger.debug("Global user dictionaries: "+activeGlobalDicts.size());

		// Add project user dictionaries
		Collection<IUserDictionary> projectDicts = project
				.getActiveProjectDictionaries();
		engine.addVariables(projectDicts);
		logger.debug("Project user dictionaries: "+projectDicts.size());

		// Add project descriptives
		engine.addDescriptives(settings.getDescriptives());
		logger.debug("Project descriptives: "+settings.getDescriptives().size());

		// Add project dictionaries
		engine.addVariables(project.getVariables().values());
		logger.debug("Project variables: "+project.getVariables().values().size());

		// Create input files
		analysisFeedback = new AnalysisFeedback();
		File file = null;
		InputFile inputFile = null;
		Collection<IInputFile> inputFiles = new ArrayList<IInputFile>();
		for (IFile iFile : files) {
			file = iFile.getLocation().toFile();
			try {
				// The cast needs the project to be a DictionProject.
				inputFile = new InputFile(file, (DictionProject) project);
			} catch (Exception e) {
				logger.debug("Analysis error, skipping file "+file.getAbsolutePath(), e);
				// A file that cannot be opened as input is recorded with its root-cause message
				// and skipped, so the other files are still analysed.
				analysisFeedback.problems.add(file.getAbsolutePath() + " : "
						+ ProjectUtil.getCause(e).getMessage());
				analysisFeedback.errorFiles.add(file);
				continue;
			}
			inputFiles.add(inputFile);
		}
		// Counts only the files opened successfully, and is set before the run starts.
		analysisFeedback.numFilesAnalyzed = inputFiles.size();

		// Run "engine"
		engine.addFiles(inputFiles);
		engine.run(pm, shell);
	}

	/**
	 * Descriptives never enter varorder or the dependency check; their handlers are placed after
	 * the scorers in the handler list.
	 */
	public void addDescriptives(
			Collection<? extends IDescriptiveVariable> descriptives) {
		this.descriptives.addAll(descriptives);
	}

	public static AnalysisFeedback getAnalysisFeedback() {
		return analysisFeedback;
	}

	public IDictionProject getProject() {
		return project;
	}

	public void setProject(IDictionProject project) {
		this.project = project;
	}

	@SuppressWarnings("unchecked")
	static LookbackIterator<IToken> iteratorFromFile(IInputFile f,
			boolean selectStakeholder, IStakeHolder stakeholder) {
		// The stakeholder arguments are passed through TokenIterator to the input file's
		// getIncludedText, and the LookbackIterator wrapper is given an IToken array of length 3.
		return new LookbackIterator<IToken>(new TokenIterator(f,
				selectStakeholder, stakeholder), new IToken[3]);
	}

}
