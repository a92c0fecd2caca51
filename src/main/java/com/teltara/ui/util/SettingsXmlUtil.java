/*
 * Reads and writes application settings as an XML file, mapping each Settings property to a child
 * element of the root. parseFile loads the file through XmlUtil and accepts either a settings root
 * or a project root that wraps a settings element. It then fills a new Settings by looking up each
 * child by tag name. writeFile builds a fresh DOM with a settings root, appends one element per
 * property and saves it as UTF-8. The doc, root and settings fields belong to whichever pass ran
 * last, and parse or write errors are logged rather than thrown.
 */
package com.teltara.ui.util;

import com.teltara.ui.DictionManager;
import com.teltara.ui.models.Colors;
import com.teltara.ui.models.DictionProject;
import com.teltara.ui.models.IDescriptiveVariable;
import com.teltara.ui.models.IStakeHolder;
import com.teltara.ui.models.LongOption;
import com.teltara.ui.models.Settings;
import com.teltara.ui.models.ShortOption;
import com.teltara.ui.models.StakeHolder;
import com.teltara.ui.variables.Descriptives;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

public class SettingsXmlUtil {
    private final Logger logger = Logger.getLogger(getClass().getName());
  
    /**
     * Tag names shared by reader and writer, so renaming one changes both the format written and
     * the format accepted.
     */
    public static final String PROJECT = "project";
    public static final String SETTINGS = "settings";
    public static final String NORM = "norm";
    public static final String LONG_OPTION = "longoption";
    public static final String SHORT_OPTION = "shortoption";
    public static final String USES_STAKE_HOLDERS = "usestakeholders";
    public static final String DESCRIPTIVES = "descriptives";
    public static final String DESCRIPTIVE = "descriptive";
    public static final String DICTIONARIES = "dictionaries";
    public static final String FIELD_NAMES = "fieldnames";
    public static final String FIELD_NAME = "fieldname";
    public static final String STAKE_HOLDERS = "stakeholders";
    public static final String STAKE_HOLDER = "stakeholder";
    public static final String CHARACTERS = "characters";
    public static final String COLOR = "color";
    public static final String LAST_ID = "lastid";
    public static final String STANDARD_ANALYSIS_OVERRIDE = "standardoverride";
    
    /**
     * Per-pass state, overwritten by every parseFile or writeFile call, so two calls running at
     * once on one instance would overwrite each other's document.
     */
    private Document doc;
    private Element root;
    /**
     * Set only for the legacy layout, where it holds the settings element nested inside the
     * project root.
     */
    Element settingsElement;
    /**
     * Holds the result of the last parse, or the Settings passed to the last write, because the
     * create and set helpers read and fill this field rather than a parameter.
     */
    private Settings settings;
    private File file;
    private DictionProject project;
    
    /**
     * The file given here is read only by parseFile; writeFile takes its own target file.
     */
    public SettingsXmlUtil(File file) {
        this.file = file;
    } // constructor
    
    public SettingsXmlUtil(File file, DictionProject project) {
        this.file = file;
        this.project = project;
    } // constructor
    
    //==================================
    // Parsing
    //==================================    
    
    public Settings parseFile() {
        // try-with-resources closes the stream even when loading or building fails.
        try (InputStream is = new FileInputStream(file)) {

            doc = XmlUtil.loadXmlDocument(is, null);
            root = doc.getDocumentElement();
            settings = createSettings(root);
        } catch (SAXParseException spe) {
            handleError(spe);
        } catch (Exception e) {
            logger.error(e);
        }
        // On failure the field is returned as it stands: null on a fresh instance if loading
        // failed, or a partly filled Settings if createSettings threw after assigning it.
        return settings;
    } // parseFile
    
    private Settings createSettings(Element root) {
        settings = new Settings();
        Element element = null;
        String value = null;
        // Only the current settings root and the legacy project root are accepted; the exception
        // thrown here is caught and logged by parseFile.
        if (!root.getTagName().equals(SETTINGS) && !root.getTagName().equals(PROJECT)) {
            throw new RuntimeException("setting.xml format is unknown!");
        }   // if
        
        //=================================
        // We need to pull out last used id # and persist it for later
        // settings initialize.
        //=================================
        Element lastIdElement = XmlUtil.getFirstChildElement(root, LAST_ID);
        if (lastIdElement != null) {
            String lastId = lastIdElement.getAttribute("value");
            // Read under either root, where each layout keeps it. The value attribute must be a
            // decimal integer, or NumberFormatException aborts parsing.
            settings.registerid(Integer.parseInt(lastId));
        }   // if
        //================================================================
        // A legacy project-based settings file keeps everything inside a
        // <settings> tag that is inside the <project> tag. So we need to
        // track down the settings element, which has everything we need.
        //================================================================
        if (root.getTagName().equals(PROJECT)) {
            logger.debug("settings.xml root is 'project'. Handling backward compatible XML format.");
            settingsElement = XmlUtil.getFirstChildElement(root, SETTINGS);
            // Reassigning the local root makes every lookup below search the nested settings
            // element instead of the project root.
            root = settingsElement;
        } // if
        // norm
        element = XmlUtil.getFirstChildElement(root, NORM);
      value = element == null ? null : element.getTextContent();  
      if(value != null) {
            // The text is a norm ID resolved through the DictionManager singleton, matching the
            // writer, which stores getNorm().getId().
            settings.setNorm(DictionManager.getInstance().getNorm(value));
      } // if
        // long option
        element = XmlUtil.getFirstChildElement(root, LONG_OPTION);
      value = element == null ? null : element.getTextContent();  
      if(value != null) {
            // The stored text is the toString form written by createLongOptionElement, which
            // valueOf must accept back.
            settings.setLongOption(LongOption.valueOf(value));
      } // if
        // short option
        element = XmlUtil.getFirstChildElement(root, SHORT_OPTION);
      value = element == null ? null : element.getTextContent();  
      if(value != null) {
            settings.setShortOption(ShortOption.valueOf(value));
      } // if
      // stakeholders?
        element = XmlUtil.getFirstChildElement(root, USES_STAKE_HOLDERS);
      value = element.getTextContent();  
      if(value != null) {
          // parseBoolean gives true only for "true" in any case; any other text, such as "yes",
          // gives false.
          settings.setUseStakeholders(Boolean.parseBoolean(value));
      } // if
      // standard analysis override?
        element = XmlUtil.getFirstChildElement(root, STANDARD_ANALYSIS_OVERRIDE);
        // This element is optional, so files without it keep whatever value Settings starts with.
        if (element != null) {
            value = element.getTextContent();  
            if (value != null) {
                settings.setStandardAnalysisOverride(Boolean.parseBoolean(value));
            } // if
        } // if
      // build descriptives
      setDescriptives(root);
      // build field names
      setFieldNames(root);
      // build stakeholders
        setStakeHolders(root);
      // characters
        element = XmlUtil.getFirstChildElement(root, CHARACTERS);
        if (element != null) {
          value = element.getTextContent();
          if (value != null) {
              settings.setCharacters(value);
          } // if
        } // if
        return settings;
    } // createSettings
    
    /**
     * Appends the text of each direct fieldname child in document order; the id attribute written
     * by createFieldNamesElement is ignored, so position alone carries the order, and non-element
     * children such as whitespace are skipped.
     */
    private void setFieldNames(Element root) {
      Element element = XmlUtil.getFirstChildElement(root, FIELD_NAMES);
        if (element == null) { return; }
        NodeList nodeList = element.getChildNodes();
        Node node = null;
        String value = null;
        Element fieldNameElement = null;
        for(int i = 0; i < nodeList.getLength(); i++) {
          node = nodeList.item(i);
          if(node.getNodeType() == Node.ELEMENT_NODE) {
            if(node.getLocalName().equals(FIELD_NAME)) {
              fieldNameElement = (Element)nodeList.item(i);
              value = fieldNameElement.getTextContent();
              if(value != null) {
                settings.getFieldNames().add(value);  
              } // if
            } // if
          } // if 
        } // for
    } // setFieldNames
    
    /**
     * Builds one StakeHolder per stakeholder child from its ID attribute, its text as the name and
     * its color attribute converted by Colors. Display.getCurrent() is non-null only on a thread
     * that owns an SWT Display. A non-integer ID throws NumberFormatException, ending the whole
     * parse in parseFile's catch.
     */
    private void setStakeHolders(Element root) {
      Element element = XmlUtil.getFirstChildElement(root, STAKE_HOLDERS);
        if (element == null) { return; }
        Element stakeHolderElement = null;
        NodeList nodeList = element.getChildNodes();
      Node node = null;
      IStakeHolder stakeHolder = null;
      String name = null;
      Color color = null;
        for(int i = 0; i < nodeList.getLength(); i++) {
          node = nodeList.item(i);
          if(node.getNodeType() == Node.ELEMENT_NODE) {
            if(node.getLocalName().equals(STAKE_HOLDER)) {
              stakeHolderElement = (Element)nodeList.item(i);
              name = stakeHolderElement.getTextContent();
              int stakeId = Integer.parseInt(stakeHolderElement.getAttribute("ID"));
              color = Colors.getColor(Display.getCurrent(), stakeHolderElement.getAttribute(COLOR));
              stakeHolder = new StakeHolder(stakeId, name, color);
            settings.getStakeHolders().add(stakeHolder);
            } // if
          } // if 
        } // for
    } // setStakeHolders
    
    /**
     * Each descriptive's text is an ID looked up in the built-in map; IDs not found there are
     * dropped without notice, so only built-in descriptives survive a save and reload.
     */
    private void setDescriptives(Element root) {
      Element element = XmlUtil.getFirstChildElement(root, DESCRIPTIVES);
        if (element == null) { return; }
        Element descriptiveElement = null;
        NodeList nodeList = element.getChildNodes();
      Node node = null;     
      IDescriptiveVariable d = null;
      String id = null;
        Map<String, IDescriptiveVariable> descs = Descriptives.getBuiltinDescriptives(); 
        for(int i = 0; i < nodeList.getLength(); i++) {
            node = nodeList.item(i);
          if(node.getNodeType() == Node.ELEMENT_NODE) {
            if(node.getLocalName().equals(DESCRIPTIVE)) {
              descriptiveElement = (Element)nodeList.item(i);
              id = descriptiveElement.getTextContent();
                d = descs.get(id);
              if(d != null) {
                settings.getDescriptives().add(d);  
              } // if
            } // if
          } // if 
        } // for
    } // setDescriptives
    
    //====================================
    // Write File
    //====================================
    
    public void writeFile(Settings settings, File file) {
      this.settings = settings;
    
        //====================================
        // initialize a new XML Document
        //====================================
        try {
            // A new document on every call means nothing from an earlier write or parse leaks into
            // the output.
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            doc =  db.newDocument();
        } catch(Exception e) {
            logger.error(e);
        } // try/catch
        
        //=====================================
        // Create document root
        //=====================================
        root = doc.createElement(SETTINGS);
        doc.appendChild(root);
        
        //===================================
        // Elements!
        //===================================
        createNormElement(root);
        createLongOptionElement(root);
        createShortOptionElement(root);
        createUsesStakeHoldersElement(root);
        createStandardAnalysisOverrideElement(root);
        createFieldNamesElement(root);
        createDescriptivesElement(root);
        createStakeHoldersElement(root);
        createCharactersElement(root);
        createLastIdElement(root);
        writeFile(file, doc);
    } // writeFile
    
    private void createNormElement(Element parent) {
      Element nodeElement = null;
      // Null norm, options and characters are omitted, and the reader then leaves the Settings
      // defaults in place.
      if(settings.getNorm() != null) {
        nodeElement = doc.createElement(NORM);
        parent.appendChild(nodeElement);
        nodeElement.setTextContent(settings.getNorm().getId());  
      } // if
    } // createNormElement
    
    private void createLongOptionElement(Element parent) {
      Element nodeElement = null;
      if(settings.getLongOption() != null) {
        nodeElement = doc.createElement(LONG_OPTION);
        parent.appendChild(nodeElement);
        nodeElement.setTextContent(settings.getLongOption().toString());  
      } // if
    } // createLongOptionElement
    
    private void createShortOptionElement(Element parent) {
      Element nodeElement = null;
      if(settings.getShortOption() != null) {
        nodeElement = doc.createElement(SHORT_OPTION);
        parent.appendChild(nodeElement);
        nodeElement.setTextContent(settings.getShortOption().toString());  
      } // if
    } // createShortOptionElement
    
    private void createUsesStakeHoldersElement(Element parent) {
      // Always written, even when false, so the reader always finds this element.
      Element nodeElement = doc.createElement(USES_STAKE_HOLDERS);
      parent.appendChild(nodeElement);
      nodeElement.setTextContent(String.valueOf(settings.useStakeholders()));  
    } // createUsesStakeHoldersElement
    
    private void createStandardAnalysisOverrideElement(Element parent) {
        Element nodeElement = doc.createElement(STANDARD_ANALYSIS_OVERRIDE);
        parent.appendChild(nodeElement);
        nodeElement.setTextContent(String.valueOf(settings.getStandardAnalysisOverride()));  
    } // createStandardAnalysisOverrideElement
    
    private void createFieldNamesElement(Element parent) {
      Element fieldNamesElement = doc.createElement(FIELD_NAMES);
      parent.appendChild(fieldNamesElement);
      String name = null;
      Element fieldNameElement = null;
      for(int i = 0; i < settings.getFieldNames().size(); i++) {
        name  = settings.getFieldNames().get(i);
        fieldNameElement = doc.createElement(FIELD_NAME);
        fieldNamesElement.appendChild(fieldNameElement);
        // The id is only the list position, giving "f0", "f1", "f2" for three names.
        fieldNameElement.setAttribute("id", "f"+i);
        fieldNameElement.setTextContent(name);
      } // for
    } // createFieldNamesElement
    
    private void createDescriptivesElement(Element parent) {
      Element element = doc.createElement(DESCRIPTIVES);
      parent.appendChild(element);
        String value = null;
        Element descriptiveElement = null;
      Iterator<IDescriptiveVariable> iterator = settings.getDescriptives().iterator();
      IDescriptiveVariable desc = null;
      while(iterator.hasNext()) {
        desc = iterator.next();
          value  = desc.getID();
          descriptiveElement = doc.createElement(DESCRIPTIVE);
        element.appendChild(descriptiveElement);
          descriptiveElement.setTextContent(value);
      } // while
    } // createDescriptivesElement
    
    private void createStakeHoldersElement(Element parent) {
      Element element = doc.createElement(STAKE_HOLDERS);
      parent.appendChild(element);
        IStakeHolder stakeHolder = null;
        Element stakeHolderElement = null;
        for(int i = 0; i < settings.getStakeHolders().size(); i++) {
        stakeHolder = settings.getStakeHolders().get(i);
          stakeHolderElement = doc.createElement(STAKE_HOLDER);
          element.appendChild(stakeHolderElement);
          // The color goes out as hex via Colors.toHex and comes back through Colors.getColor; the
          // attribute name "ID" must match the reader's exact case.
          stakeHolderElement.setAttribute(COLOR, Colors.toHex(stakeHolder.getColor()));
          stakeHolderElement.setAttribute("ID", String.valueOf(stakeHolder.getID()));
          stakeHolderElement.setTextContent(stakeHolder.getName());
        } // for
    } // createStakeHoldersElement
    
    private void createCharactersElement(Element parent) {
      Element nodeElement = null;
      if(settings.getCharacters() != null) {
        nodeElement = doc.createElement(CHARACTERS);
        parent.appendChild(nodeElement);
        nodeElement.setTextContent(settings.getCharacters());  
      } // if
    } // createCharactersElement
    
    private void createLastIdElement(Element parent) {
        Element element = doc.createElement(LAST_ID);
        parent.appendChild(element);
        // The reader passes this value to registerid on the next parse.
        element.setAttribute("value", String.valueOf(settings.getNewFileID()));
    } // createLastIdElement
    
    /**
     * Serializes through XmlUtil.transformXML and writes UTF-8 text; exceptions are only logged,
     * so callers of writeFile(Settings, File) learn of no failure.
     */
    private void writeFile(File file, Document doc) {
      logger.debug("persisting settings to file: " + file.getAbsolutePath()); 
    try {
      String contents = XmlUtil.transformXML(doc);
      XmlUtil.writeFile(file, contents, "UTF-8");
    } catch(Exception e) {
      logger.error(e); 
    } // try/catch
    } // writeFile
    
    //======================================
    // Error Handling
    //====================================== 
    
    private void handleError(SAXParseException ex) {
        logger.error(getLocationString(ex));    
    } // handleError
    
    private String getLocationString(SAXParseException ex) {
       StringBuffer sb = new StringBuffer();
       String systemId = ex.getSystemId();
    
       if (systemId != null) {
             int index = systemId.lastIndexOf('/');
             if (index != -1) {
                systemId = systemId.substring(index + 1);
             } // if 
          sb.append(systemId);
          } // if
         sb.append(" line: ");
         sb.append(ex.getLineNumber());
         sb.append(" column: ");
         sb.append(ex.getColumnNumber());
         sb.append("  ");
         sb.append(ex.getMessage());
       return sb.toString();
    } // getLocationString
    
} // SettingsXmlUtil
