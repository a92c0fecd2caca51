/*
 * Acts as a lazily created singleton that gathers the application's shared data. On first use it
 * prepares a per-user diction folder under the home directory and resolves the install's resources
 * folder and its style sub-folders. It then loads the constants variables, norms, built-in
 * dictionary variables, elephant file, global settings and the global user dictionaries project.
 * After that it hides workspace projects and registers every accessible diction-nature project in
 * a static map keyed by IProject. Most lookups scan the loaded lists linearly. The static view
 * helpers open, reset, clear or hide workbench views, and log failures rather than throw them.
 */
package com.teltara.ui;

import com.teltara.core.util.Toolkit;
import com.teltara.ui.models.DictionProject;
import com.teltara.ui.models.Elephant;
import com.teltara.ui.models.GlobalDictProject;
import com.teltara.ui.models.IDescriptiveVariable;
import com.teltara.ui.models.IDictionProject;
import com.teltara.ui.models.IDictionVariable;
import com.teltara.ui.models.IInputFile;
import com.teltara.ui.models.INorm;
import com.teltara.ui.models.IOutputFile;
import com.teltara.ui.models.IReport;
import com.teltara.ui.models.ISettings;
import com.teltara.ui.models.IStakeHolder;
import com.teltara.ui.models.IUserDictionary;
import com.teltara.ui.models.InputFile;
import com.teltara.ui.models.LongOption;
import com.teltara.ui.models.OutputFile;
import com.teltara.ui.models.Settings;
import com.teltara.ui.models.ShortOption;
import com.teltara.ui.norms.Norm;
import com.teltara.ui.util.ConstantsUtil;
import com.teltara.ui.util.ImportFeedback;
import com.teltara.ui.util.ImportUtil;
import com.teltara.ui.util.ProjectUtil;
import com.teltara.ui.util.SettingsXmlUtil;
import com.teltara.ui.variables.Descriptives;
import com.teltara.ui.variables.DictionVariables;
import com.teltara.ui.views.CompareView;
import com.teltara.ui.views.ReportView;
import com.teltara.ui.views.explorer.Explorer;
import com.teltara.ui.views.output.OutputView;
import com.teltara.ui.views.output.SegmentView;
import com.teltara.ui.views.output.models.ReportNode;
import com.teltara.ui.views.output.models.SegmentNode;
import com.teltara.ui.views.output.models.Variable;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

/**
 * This class provides access to all of the base data structures and files
 * required to analyze text.
 * <p>
 * You must first get an instance of the manager through the getInstance method.
 */
public class DictionManager {

	private static final Logger logger = Logger.getLogger(DictionManager.class);

	/**
	 * Set on the first getInstance call, which runs init straight after construction, so the
	 * fields below are filled only once init returns.
	 */
	private static DictionManager instance;
	private static final boolean IS_TRIAL = true;
	/**
	 * Per-user folder, for example <home>/diction, that holds elephant.xml and globalsettings.xml.
	 * It is static so that the static createSettingsFile can reach it without an instance.
	 */
	private static File dictionDir = new File(System.getProperty("user.home"), "diction");
	private Elephant elephant;
	private List<INorm> norms;
	private List<Variable> variables;
	public static IReport currentReport; 
	public static IInputFile currentFile; 
	/**
	 * Cache filled by the first successful getDictionVariables call and returned on later calls.
	 * Being a LinkedHashMap, it keeps the order in which the variables were loaded.
	 */
	private Map<String, IDictionVariable> builtins;
	private ISettings globalSettings;
	private File resources;
	private File stylesCombinedDir;
	private File stylesIndividualDir;
	private File helperFilesDir;
	private File exportFormatsDir;
	private GlobalDictProject globalDictProject;
	/**
	 * Static registry of diction projects keyed by workspace project. initProjectMap and
	 * createSampleProject fill it, and the add and remove helpers edit it. A plain HashMap has no
	 * synchronization of its own.
	 */
	private static Map<IProject, DictionProject> projectMap = new HashMap<IProject, DictionProject>();

	/**
	 * Paths relative to the resources folder; loadResources also prefixes them with /resources/ to
	 * name the bundled copies it copies from.
	 */
	private static final String STYLES_INDIVIDUAL = "StyleFiles/Individual";
	private static final String STYLES_COMBINED = "StyleFiles/Combined";
	private static final String HELPER_FILES = "StyleFiles/HelperFiles";
	private static final String EXPORT_FORMATS = "StyleFiles/ExportFormats";

	/**
	 * Private so that instances come only from getInstance, which also runs init.
	 */
	private DictionManager() {
	}

	/**
	 * The order matters. Resource paths are set first, and the variables and norms lists are
	 * loaded before anything searches them. getElephant calls getDictionVariables, so the builtins
	 * cache is filled here too. The global dictionary project is created before
	 * hideAllWorkspaceProjects, which exempts it, and the project map is built last.
	 */
	private void init() {
		logger.info("Diction Directory: " + dictionDir.getAbsolutePath());
		// mkdirs also creates missing parents, and its boolean result is not checked, so a failure
		// only shows up later when files in the folder are read or written.
		if (!dictionDir.exists()) {
			logger.info("Creating Diction Directory: " + dictionDir.getAbsolutePath());
			dictionDir.mkdirs();
		}
		setResourcesPaths();
		loadVariables();
		loadNorms();
		// These getters are called for their side effects: each stores its result in a field and
		// creates a default file when one is missing.
		getElephant();
		getGlobalSettings();
		getGlobalDictProject();
		hideAllWorkspaceProjects();
		initProjectMap();
	}

	/**
	 * Creates the instance and runs init on the first call; every later call returns that same
	 * object.
	 */
	public static DictionManager getInstance() {
		if (instance == null) {
			instance = new DictionManager();
			instance.init();
		}
		return instance;
	}
	
    private void setResourcesPaths() { 
        // The install URL path and resources are joined with no separator added, so a root of
        // /opt/app/ gives /opt/app/resources. Unlike loadResources, this only builds File objects
        // and creates or copies nothing.
        String installRoot = Platform.getInstallLocation().getURL().getPath(); 
        String path = installRoot +"resources"; 
        resources = new File( path ); 
        stylesIndividualDir = new File( resources, STYLES_INDIVIDUAL ); 
        stylesCombinedDir = new File( resources, STYLES_COMBINED ); 
        helperFilesDir = new File( resources, HELPER_FILES ); 
        exportFormatsDir = new File( resources, EXPORT_FORMATS );
    } 

    /**
     * Creates the sample diction project, unpacks in the HD, and imports the
     * files into the project. Returns IProject of new "Sample" project.
     */
    public static IProject createSampleProject() {
        IProject project = ProjectUtil.createProject("Sample", "com.teltara.ui.dictionnature");
        ProjectUtil.createFolder(project, "Dictionaries", "dictionary.folder");
        IFolder inputFolder = ProjectUtil.createFolder(project, "Input", "input.folder");
        ProjectUtil.createFolder(project, "Output", "output.folder");
        // Writes settings.xml only when globalsettings.xml already exists in the diction folder;
        // otherwise this step leaves the project without a settings file.
        createSettingsFile(project);
        // The DictionProject is built after the folders and settings file exist, and it is put in
        // the static map so that later getDictionProject calls find it.
        DictionProject dictProject = new DictionProject(project);
        projectMap.put(project, dictProject);
        String samplePath = ProjectUtil.getPathFromPluginDir("samples");
        File[] sampleFiles = ProjectUtil.getFilesFromPluginDir("samples");
        String[] names = new String[sampleFiles.length];
        // Reduces each sample file to its base name, so samples/a.txt gives a.txt. addFiles
        // receives these names together with samplePath and the Input folder.
        for(int i=0;i<sampleFiles.length;i++) {
            names[i] = sampleFiles[i].getName();
        }
        Collection<String> fileNames = Arrays.asList(names);
        ImportUtil.addFiles(samplePath, fileNames, inputFolder, new ImportFeedback());
        try {
            // The copied files and any subfolders become known to the workspace. The explorer tree
            // is then opened one level.
            inputFolder.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
            // Only a CoreException from this block is caught, and it is logged at debug level; the
            // project is returned either way.
            Explorer explorer = (Explorer) Explorer.findCommonNavigator();
            explorer.expandTreeElement(project, 1);
        } catch (CoreException e) {
            logger.debug(e);
        }
        return project;
    }
    
    /**
     * Initializes the DictionProject objects
     * and places them in the project map
     */
    private void initProjectMap() {
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        // Closed projects and projects without the diction nature are skipped. A CoreException
        // from hasNature is logged, and the loop moves on to the next project.
        for (IProject project : root.getProjects()) {
            try {
                if(project.isAccessible() && project.hasNature("com.teltara.ui.dictionnature")) {
                    DictionProject dictProject = new DictionProject(project);
                    projectMap.put(project, dictProject);                    
                } 
            }
            catch (CoreException e) {
                logger.error(e);
            }
        }
    }
    
    /**
     * Hides all projects in the workspace except
     * the global dictionary project.
     */
    private void hideAllWorkspaceProjects() {
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        for (IProject project : root.getProjects()) {
            // The global project is looked up again on each pass. Every other project, diction
            // projects included, gets the hide.project property.
            IProject globalDictProject = ProjectUtil.getProject("Global User Dictionaries");
            if(!project.equals(globalDictProject)) {
                ProjectUtil.setProjectProperty(project,"hide.project");
            }
        }
    }
    
	/**
	 * Returns null for a project that was never registered or has already been removed.
	 */
	public static DictionProject getDictionProject(IProject iProject) {
		return projectMap.get(iProject);
	}
	
	/**
	 * Replaces any entry already stored for the same project.
	 */
	public static void addDictionProject(IProject iProject, DictionProject uiDictProject) {
		projectMap.put(iProject, uiDictProject);
	}
	
	public static void removeDictionProject(IProject iProject) {
		projectMap.remove(iProject);
	}

	/**
	 * IS_TRIAL is a compile-time constant, so every caller receives the same answer.
	 */
	public static boolean isTrial() {
		return IS_TRIAL;
	}

	/**
	 * Copies the style sheets and resource files into the install's resources
	 * directory if they are missing.
	 */
	public void loadResources() {
		try {
		    // Recomputes the same paths as setResourcesPaths, so calling this after init leaves
		    // the path fields as they were.
		    String installRoot = Platform.getInstallLocation().getURL().getPath();
	        String path = installRoot +"resources";
	        resources = new File(path);
			stylesIndividualDir = new File(resources, STYLES_INDIVIDUAL);
			// Each folder is filled only when it does not exist yet, so an existing folder is
			// never refreshed, even if some of its files are gone. The folder is created before
			// copyAll writes the bundled files into it.
			if (!stylesIndividualDir.exists()) {
				stylesIndividualDir.mkdirs();
				ProjectUtil.copyAll(stylesIndividualDir,
						"/resources/" + STYLES_INDIVIDUAL);
			}
			stylesCombinedDir = new File(resources, STYLES_COMBINED);
			if (!stylesCombinedDir.exists()) {
				stylesCombinedDir.mkdirs();
				ProjectUtil.copyAll(stylesCombinedDir,
						"/resources/" + STYLES_COMBINED);
			}
			helperFilesDir = new File(resources, HELPER_FILES);
			if (!helperFilesDir.exists()) {
				helperFilesDir.mkdirs();
				ProjectUtil.copyAll(helperFilesDir,
						"/resources/" + HELPER_FILES);
			}
			exportFormatsDir = new File(resources, EXPORT_FORMATS);
			if (!exportFormatsDir.exists()) {
				exportFormatsDir.mkdirs();
				ProjectUtil.copyAll(exportFormatsDir,
						"/resources/" + EXPORT_FORMATS);
			}
			// norms.xml and report.xsd are copied from the bundle's /resources/ folder, while
			// constants.xml is generated by writeConstants from the option enums and built-in
			// variables.
			File normsXmlFile = new File(resources, "norms.xml");
			if (!normsXmlFile.exists()) {
				logger.info("creating file: " + normsXmlFile.getAbsolutePath());
				ProjectUtil.copy(resources, "/resources/", new String[] {
						"norms.xml", });
			}
			File xsdFile = new File(resources, "report.xsd");
			if (!xsdFile.exists()) {
				logger.info("creating file: " + xsdFile.getAbsolutePath());
				ProjectUtil.copy(resources, "/resources/",
						new String[] { "report.xsd", });
			}
			File constantsXml = new File(resources, "constants.xml");
			if (!constantsXml.exists()) {
				writeConstants(constantsXml);
				logger.info("creating file: " + constantsXml.getAbsolutePath());
			}
		}
		catch (Exception e) {
			// Any failure skips the remaining steps and is only logged, so the files handled after
			// it may stay missing.
			logger.error("Error loading resources", e);

		}

	}

	public Collection<File> getStyles(boolean combined) {
		// The flag picks the combined or the individual folder, and only files with the xsl suffix
		// are listed.
		return Toolkit.createList((combined ? stylesCombinedDir
				: stylesIndividualDir).listFiles(Toolkit
				.filenameSuffixFilter("xsl")));
	}

	public File getTabbedStyleSheet() {
		// Returns the path whether or not the file exists.
		return new File(stylesIndividualDir, "Tabbed.xsl");
	}

	public File getResources() {
		return resources;
	}
	
	public String getGlobalDictionariesPath() {
		return getGlobalDictProject().getGlobalDictionariesProjectPath();
	}
	
	public GlobalDictProject getGlobalDictProject() {
		// Builds a fresh global project when none exists yet or when the stored one has become
		// inaccessible, so callers always get back an accessible project of the global dictionary
		// nature.
		if(globalDictProject == null || !globalDictProject.getIProject().isAccessible()) {
			IProject project = ProjectUtil.createProject("Global User Dictionaries","com.teltara.ui.globaldictionarynature");
			globalDictProject = new GlobalDictProject(project);
		}
		return globalDictProject;
	}

	public Collection<IUserDictionary> getGlobalDictionaries() {
		return getGlobalDictProject().getGlobalDictionaries();
	}
	
	public Collection<IUserDictionary> getActiveGlobalDictionaries() {
		// Reads the field directly, so it relies on init having called getGlobalDictProject.
		// Unlike getGlobalDictionaries, it does not rebuild an inaccessible project; the same
		// holds for the three methods below.
		return globalDictProject.getActiveGlobalDictionaries();
	}

	public IUserDictionary newGlobalDictionary(String name) throws Exception {
		return globalDictProject.newGlobalDictionary(name);
	}

	public boolean isDuplicateDictionaryName(String name) {
		return globalDictProject.isDuplicateGlobalDictionaryName(name);
	}

	public void deleteGlobalDictionary(String name) {
		globalDictProject.deleteGlobalDictionary(name);
	}
	
	public static IStakeHolder findStakeHolder(IDictionProject uiDictProject, int ID) {
		// Linear scan of the project's stakeholders that returns the first one with a matching ID,
		// or null when none matches.
		for(IStakeHolder s : uiDictProject.getSettings().getStakeHolders()) {
			if(s.getID() == ID) return s;
		}
		return null;
	}

	private void writeConstants(File target) throws IOException {
		// Builds the XML by string concatenation. Options from both option enums share one options
		// element, followed by the built-in dictionary variables and then the descriptives. An
		// option X with label Y, for example, becomes <option id="X">Y</option>.
		StringBuilder xml = new StringBuilder();
		xml.append("<constants>");
		xml.append("\n  <options>");

		for (LongOption l : LongOption.values()) {
			xml.append("\n    <option id=\"" + l.toString() + "\">"
					+ l.getLabel() + "</option>");
		}
		for (ShortOption l : ShortOption.values()) {
			xml.append("\n    <option id=\"" + l.toString() + "\">"
					+ l.getLabel() + "</option>");
		}

		xml.append("\n  </options>");
		xml.append("\n  <variables>");

		// An IOException from loading the built-in variables propagates to loadResources, which
		// logs it.
		for (IDictionVariable v : DictionVariables.getBuiltinDictionaryVariables()) {
			xml.append("\n    <variable id=\"" + v.getID() + "\" cat=\""
					+ v.getCategory() + "\" label=\"" + v.getName() + "\" />");
		}

		xml.append("\n  </variables>");
		xml.append("\n  <descriptives>");

		for (IDescriptiveVariable v : Descriptives.getBuiltinDescriptives().values()) {
			xml.append("\n    <variable id=\"" + v.getID() + "\" label=\""
					+ v.getLabel() + "\" />");
		}

		xml.append("\n  </descriptives>");
		xml.append("</constants>");

		Toolkit.writefile(target, xml.toString());
	}

	private void loadNorms() {
		try {
			// getAvailableNorms, getNormForName and getNorm all work on this list once it is
			// loaded.
			norms = Norm.getBuiltinNorms();
		}
		catch (IOException e) {
			logger.error("Error loading norms", e);
		}
		logger.info("Loaded Norms: " + norms.size());
	}

	public List<INorm> getAvailableNorms() {
		return norms;
	}

	public INorm getNormForName(String name) {

		// Case-sensitive exact match; returns the first norm with that name, or null when none has
		// it.
		for (INorm n : norms) {
			if (n.getName().equals(name)) {
				return n;
			}
		}

		return null;
	}

	public INorm getNorm(String id) {

		// Same linear search as getNormForName, but by id.
		for (INorm n : norms) {
			if (n.getId().equals(id)) {
				return n;
			}
		}

		return null;
	}

	private void loadVariables() {
		try {
			// getVariables, getVariablesByCategory and getVariable all read this list.
			variables = ConstantsUtil.getConstantsVariables();
		}
		catch (IOException e) {
			logger.error("Error loading constants variables", e);
		}
		logger.info("Loaded Constant Variables: " + variables.size());
	}

	public List<Variable> getVariables() {
		return variables;
	}

	public List<Variable> getVariablesByCategory(String category) {
		List<Variable> list = new ArrayList<Variable>();
		// The category match ignores case, so Tone and tone select the same variables. A new list
		// is returned, empty when nothing matches.
		for (Variable var : variables) {
			if (var.getCategory().equalsIgnoreCase(category)) {
				list.add(var);
			}
		}
		return list;
	}

	public Variable getVariable(String name) {
		for (Variable var : variables) {
			// Exact, case-sensitive name match where the first one wins; returns null when the
			// name is absent.
			if (var.getName().equals(name)) {
				return var;
			}
		}
		return null;
	}

	public Map<String, IDictionVariable> getDictionVariables() {

		if (builtins != null) {
			return builtins;
		}

		Collection<IDictionVariable> vars;

		// An IOException is wrapped in a RuntimeException before builtins is assigned, so the
		// cache stays null and the next call tries again.
		try {
			vars = DictionVariables.getBuiltinDictionaryVariables();
		}
		catch (IOException e) {
			throw new RuntimeException("Error on loading dictionary variables",
					e);
		}

		builtins = new LinkedHashMap<String, IDictionVariable>(vars.size());

		for (IDictionVariable var : vars) {
			// Keyed by variable ID. A later variable with the same ID replaces the earlier value
			// but keeps the earlier insertion position.
			builtins.put(var.getID(), var);
		}

		logger.info("Loaded Built-in Variable Dictionaries: " + builtins.size());

		return builtins;
	}

	public Elephant getElephant() {

		try {

			// Creates elephant.xml in the diction folder on first use. After that, every call
			// builds a new Elephant from the file, the deep elephant and the built-in variables,
			// and replaces the field.
			File elephantFile = new File(dictionDir, "elephant.xml");
			if (!elephantFile.exists()) {
				logger.info("Creating New Elephant File: "
						+ elephantFile.getAbsolutePath());
				Elephant.createNew(elephantFile);
			}
			else {
				logger.info("Loading Elephant File: "
						+ elephantFile.getAbsolutePath());
			}

			elephant = new Elephant(elephantFile,
					Elephant.getDeepElephant(), getDictionVariables().values());

		}
		catch (Exception e) {
			// On failure the error is logged and the previous elephant is returned, which is null
			// if no call has succeeded yet.
			logger.error("Error getting elephant file", e);
		}

		return elephant;
	}

	public String getElephantFilePath() {
		return new File(dictionDir, "elephant.xml").getAbsolutePath();
	}

	public ISettings getGlobalSettings() {

		try {
			// On first use the bundled globalsettings.xml is copied into the diction folder. The
			// file is then parsed on every call, and a failure returns the last successfully
			// parsed settings, or null.
			File globalSettingsFile = new File(dictionDir,
					"globalsettings.xml");

			if (!globalSettingsFile.exists()) {
				logger.info("Creating Global Settings File: "
						+ globalSettingsFile.getAbsolutePath());
				Bundle diction = Activator.getDefault().getBundle();
				URL url = diction.getEntry("/resources/globalsettings.xml");
				Toolkit.writefile(globalSettingsFile, url.openStream());
			}
			else {
				logger.info("Loading Global Settings File: "
						+ globalSettingsFile.getAbsolutePath());
			}

			SettingsXmlUtil util = new SettingsXmlUtil(globalSettingsFile);
			globalSettings = util.parseFile();

		}
		catch (Exception e) {
			logger.error("Error reading global settings", e);
		}

		return globalSettings;
	}

	public void setGlobalSettings(ISettings settings) {

		try {
			File globalSettingsFile = new File(dictionDir,
					"globalsettings.xml");
			SettingsXmlUtil util = new SettingsXmlUtil(globalSettingsFile);
			// Only the Settings implementation can be written, because of the cast. The field is
			// assigned after the write attempt whether or not it succeeded, and a later
			// getGlobalSettings call replaces it with what the file holds.
			util.writeFile((Settings) settings, globalSettingsFile);

		}
		catch (Exception e) {
			logger.error("Error persisting global settings", e);
		}

		globalSettings = settings;
	}

	public static void createSettingsFile(IContainer project) {
		try {
			// Copies the parsed global settings into settings.xml at the container's location, so
			// a new project starts with the global values. Nothing is written when the global file
			// is absent, and errors are only logged.
			File globalSettingsFile = new File(dictionDir,
					"globalsettings.xml");
			if (globalSettingsFile.exists()) {
				SettingsXmlUtil util = new SettingsXmlUtil(globalSettingsFile);
				Settings settings = util.parseFile();
				File projectSettingsFile = new File(project.getLocation().toFile(),
						"settings.xml");
				util.writeFile(settings, projectSettingsFile);
				logger.info("Created New Project Settings File: "
						+ projectSettingsFile.getAbsolutePath());
			}
		}
		catch (Exception e) {
			logger.error(e);
		}
	}

	public FontData getFont() {
		FontData fd = null;
		// Reads the fontdata preference that setFont stores as height:style:name. Returns null
		// when the preference is missing or empty.
		String textFont = Activator.getDefault().getPreference("fontdata");
		if (textFont == null || textFont.length() == 0) {
			return fd;
		}
		// The limit of 3 keeps colons inside the font name, so 10:1:Courier:New gives height 10,
		// style 1 and name Courier:New.
		String[] fdParts = textFont.split(":", 3);
		try {
			int h = Integer.parseInt(fdParts[0]);
			int s = Integer.parseInt(fdParts[1]);
			String f = fdParts[2];
			fd = new FontData(f, h, s);
		}
		catch (Exception e) {
			logger.error(e);
			fd = null;
		}
		return fd;
	}

	public void setFont(FontData f) {
		// Uses the same height:style:name layout that getFont parses back, for example 12:0:Arial.
		String textFont = f.getHeight() + ":" + f.getStyle() + ":" + f.getName();
		try {
			Activator.getDefault().setPreference("fontdata", textFont);
		}
		catch (Exception e) {
			logger.error(e);
		}
	}

	public Collection<File> getExportFormats() {
		// Same xsl suffix filter as getStyles, applied to the export formats folder.
		return Toolkit.createList(exportFormatsDir
				.listFiles(Toolkit.filenameSuffixFilter("xsl")));
	}

	public static IInputFile findFile(IDictionProject uiDictProject, int id) {
		// Collects every file under the input folder and builds an InputFile for each one until an
		// ID matches. Files that fail to load are logged and skipped, and null is returned when no
		// file matches.
		IFolder inputFolder = uiDictProject.getInputFolder();
		List<IFile> files = new ArrayList<IFile>();
		ProjectUtil.getFilesFromFolder(files, inputFolder);
		for (IFile file : files) {
			try {
				// The cast to DictionProject sits inside the try, so with any other implementation
				// every file is logged as an error and the method returns null.
				IInputFile f = new InputFile(file.getLocation().toFile(),(DictionProject) uiDictProject);
				if (f.getID() != id) {
					continue;
				}
				return f;
			}
			catch (Exception e) {
				logger.error(e);
			}
		}
		return null;
	}

	/**
	 * Shows the named individual report for the segment's input file in the
	 * report view, creating the view if needed.
	 */
	public static void showFileReportView(ReportNode node, SegmentNode segmentNode) {
		try {
			// The report node's parent is the output file. Its folder is mapped to a workspace
			// folder so that OutputFile can list the reports; the report is then found by name,
			// and the input file by the segment's file name.
			File outputFile = node.getParent();
			IFolder outputFolder = ProjectUtil.fileToIFolder(outputFile.getParentFile());
			
			IOutputFile iOutputFile = new OutputFile(outputFolder, outputFile);
			
			IReport iReport = ProjectUtil.findReport(node.getReportName(), iOutputFile.getReports());
			IInputFile inputFile = ProjectUtil.findInputFile(iReport, segmentNode.getFileName());
			
			IWorkbenchPage page = PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage();
			// The secondary ID individual keeps this view instance apart from the combined one
			// opened by showProjectReportView. VIEW_CREATE creates the view without bringing it
			// forward, and activate does that only after the report has been shown.
			IViewPart part = page.showView(ReportView.ID, "individual",
					IWorkbenchPage.VIEW_CREATE);
			ReportView reportView = (ReportView) part;
			reportView.showReport(iReport, inputFile);
			page.activate(part);
		}
		catch (Exception e) {
			logger.error("Error opening file in File Report Viewer", e);
		}
	}
	

	/**
	 * Shows the given output file's project report in the report view,
	 * creating the view if needed.
	 */
	public static void showProjectReportView(IOutputFile outputFile) {

		try {

			IWorkbenchPage page = PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage();
			// Uses the combined secondary ID, so the project report has its own view instance
			// beside the individual one.
			IViewPart part = page.showView(ReportView.ID, "combined",
					IWorkbenchPage.VIEW_CREATE);
			ReportView reportView = (ReportView) part;
			reportView.setInput(outputFile);
			page.activate(part);

		}
		catch (Exception e) {
			logger.error("Error opening file in Project Report Viewer", e);
		}
	}
	
    public static void showOutputView(File file,String reportName) {
    	// Unlike the other helpers, the page is fetched outside the try, so only failures while
    	// opening or filling the view are caught here.
    	IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
       	try {
			IViewPart part = page.showView(OutputView.ID);
			OutputView outputView = (OutputView) part;
			outputView.setInput(file, reportName);	
			page.activate(part);				
    	} catch(Exception e) {
        	logger.error("Error opening OutputView", e);
        	// The error dialog is posted through asyncExec, so it opens later on the display
        	// thread instead of inside this call.
        	Display.getDefault().asyncExec(new Runnable() {
        		
        		public void run() {
		        	MessageDialog.openError(Activator.getActiveWorkbenchShell(), "Error",
		        			"Error while parsing output XML file in OutputView. See error log for details.");
        		}
        		
        	});
    	}
	} 

    
    /**
     * Clears the output view if it is open.
     */
    public static void clearOutputView() {
    	IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
       	try {
			// findView does not create the view, so nothing happens when it is closed.
			// MessageDialog needs the UI thread, and here it is opened directly rather than
			// through asyncExec.
			IViewPart part = page.findView(OutputView.ID);
			if(part!= null) {
			    OutputView outputView = (OutputView) part;
			    outputView.clearInput();	
			    page.activate(part);
			}
    	}  catch(Exception e) {
        	logger.error("Error setting context of OutputView", e);
        	MessageDialog.openError(Activator.getActiveWorkbenchShell(), "Error setting context of OutputView", e.getMessage());	
    	}
    }
    
    /**
     * Points an open output view at the given file unless it already shows it.
     */
    public static void resetOutputViewContext(File file) {
    	IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
       	try {
			// Absolute paths are compared, so two File objects naming the same path do not cause a
			// reload. When the view is open, it is activated whether or not its input changed.
			IViewPart part = page.findView(OutputView.ID);
			if(part!= null) {
			    OutputView outputView = (OutputView) part;
			    if(outputView.getOutputFile() == null) {
				    outputView.setInput(file,null);	
			    } else if(!outputView.getOutputFile().getAbsolutePath().equals(file.getAbsolutePath())) {
			    		outputView.setInput(file,null);	
			    }
			    page.activate(part);		
			}
    	}  catch(Exception e) {
        	logger.error("Error setting context of OutputView", e);
        	MessageDialog.openError(Activator.getActiveWorkbenchShell(), "Error setting context of OutputView", e.getMessage());	
    	}
    }
    
    public static void showSegmentView(File file,SegmentNode node) {
       	try {
    	// Opens or brings up the segment view, gives it the file and segment node, and activates
    	// it; errors are only logged.
    	IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IViewPart part = page.showView(SegmentView.ID);
		SegmentView view = (SegmentView) part;

		view.setInput(file,node);
		
		page.activate(part);
    	} catch(Exception e) {
        	logger.error("Error opening file in SegmentView", e);
    	}
	} 

 
    /**
     * Clears the segment view if it is open.
     */
    public static void clearSegmentView() {
    	IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
       	try {
			// Like clearOutputView, this acts only on an open view and shows any error directly in
			// a dialog.
			IViewPart part = page.findView(SegmentView.ID);
			if(part!= null) {
			    SegmentView view = (SegmentView) part;
			    view.clearInput();	
			    page.activate(part);
			}
    	}  catch(Exception e) {
        	logger.error("Error setting context of OutputView", e);
        	MessageDialog.openError(Activator.getActiveWorkbenchShell(), "Error setting context of OutputView", e.getMessage());	
    	}
    }
			
    public static void hideSegmentView() {
    	try {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			// Hides the segment view only when it is open; failures are logged, not shown.
			IViewPart part = page.findView(SegmentView.ID);
			if(part!= null) {
				page.hideView(part);
			} 
    	} catch(Exception e) {
    		logger.error("Error hiding view", e);
    	}
    }  	
    
	public static void hideCompareView() {
    	try {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			// Same steps as hideSegmentView, applied to the compare view.
			IViewPart part = page.findView(CompareView.ID);
			if(part!= null) {
				page.hideView(part);
			} 
    	} catch(Exception e) {
    		logger.error("Error hiding view", e);
    	}
    }  	

}
