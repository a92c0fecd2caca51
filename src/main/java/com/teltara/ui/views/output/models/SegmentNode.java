/*
 * Holds the results for one segment of an analyzed file: identifying data, its owning ReportNode,
 * author and fields, processed text, count lists and several groups of Variable values. Both
 * constructors pre-fill the user dictionary and character variable lists with zeroed placeholders,
 * every other list is created lazily by its getter, and each add method goes through that getter,
 * so no list getter returns null. Values are kept as strings; getCharForIndex rewrites a character
 * value to integer text when read, and the private helpers turn numeric strings into rounded text.
 */
package com.teltara.ui.views.output.models;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class SegmentNode {

  /**
   * Log4j logger named after the runtime class; the numeric helpers log parse failures here
   * instead of throwing.
   */
  private final Logger logger =
      Logger.getLogger(getClass().getName());
  
  private ReportNode reportNode;
  private String fileName;
  private int fileId;
  private String segmentName;
  private String segmentId;
  private String stakeHolderName;
  private String originalLocation;
  private String folderName;

  private List<Field> fields;
  private String norm;
  private String longOption;
  private String shortOption;
  private Author author;

  private String processedText;
  private List<Count> characterCounts;
  private List<Count> insistenceCounts;
  private List<Count> wordCounts;
  private List<Variable> generalVariables;
  private List<Variable> finalVariables;
  private List<Variable> dictionaryVariables;
  private List<Variable> calculatedVariables;
  private List<Variable> masterVariables;
  /**
   * Initialized at declaration so both constructors can append to it straight away.
   */
  private List<Variable> userDictVariables = new ArrayList<>();
  private List<Variable> charVariables;

  /**
   * Leaves reportNode, fileName and segmentId null; callers fill them through the setters.
   */
  public SegmentNode() {

    Variable emptyDictVar = null;
    // Produces 40 entries named "User Dic 1" to "User Dic 40", each with value "0", so index 0
    // through 39 is always valid for getUserDictionaryVariable.
    for (int i = 0; i < 40; i++) {
      emptyDictVar = new Variable();
      emptyDictVar.setName("User Dic " + (i + 1));
      emptyDictVar.setValue("0");
      userDictVariables.add(emptyDictVar);
    }

    charVariables = new ArrayList<>();
    Variable var = null;
    // Produces five entries, "Char 1" to "Char 5", each with value "0", which getCharForIndex
    // later reads by index 0 to 4.
    for (int i = 0; i < 5; i++) {
      var = new Variable();
      var.setName("Char " + (i + 1));
      var.setValue("0");
      charVariables.add(var);
    }

  }

  /**
   * Repeats the same placeholder setup as the no-argument constructor before storing the three
   * identifying values.
   */
  public SegmentNode(ReportNode reportNode, String fileName,
      String segmentId) {

    Variable emptyDictVar;
    for (int i = 0; i < 40; i++) {
      emptyDictVar = new Variable();
      emptyDictVar.setName("User Dic " + (i + 1));
      emptyDictVar.setValue("0");
      userDictVariables.add(emptyDictVar);
    }

    charVariables = new ArrayList<>();
    Variable var;
    for (int i = 0; i < 5; i++) {
      var = new Variable();
      var.setName("Char " + (i + 1));
      var.setValue("0");
      charVariables.add(var);
    }

    this.reportNode = reportNode;
    this.fileName = fileName;
    this.segmentId = segmentId;

  }

  public ReportNode getReportNode() {
    return reportNode;
  }

  public void setReportNode(ReportNode reportNode) {
    this.reportNode = reportNode;
  }

  public String getFileName() {
    return fileName;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public int getFileId() {
    return fileId;
  }

  public void setFileId(int fileId) {
    this.fileId = fileId;
  }

  public String getFolderName() {
    return folderName;
  }

  public void setFolderName(String folderName) {
    this.folderName = folderName;
  }

  public String getSegmentName() {
    return segmentName;
  }

  public void setSegmentName(String segmentName) {
    this.segmentName = segmentName;
  }

  public String getSegmentId() {
    return segmentId;
  }

  public void setSegmentId(String segmentId) {
    this.segmentId = segmentId;
  }

  public String getStakeHolderName() {
    return stakeHolderName;
  }

  public void setStakeHolderName(String stakeHolderName) {
    this.stakeHolderName = stakeHolderName;
  }

  public Author getAuthor() {
    return author;
  }

  public void setAuthor(Author author) {
    this.author = author;
  }

  public String getOriginalLocation() {
    return originalLocation;
  }

  public void setOriginalLocation(String originalLocation) {
    this.originalLocation = originalLocation;
  }

  public void addGeneralVariable(Variable variable) {
    getGeneralVariables().add(variable);
  }

  public List<Variable> getGeneralVariables() {
    if (generalVariables == null)
      generalVariables = new ArrayList<>();
    return this.generalVariables;
  }

  /**
   * Indexes the lazily created list, so on a fresh node any index throws IndexOutOfBoundsException
   * until variables have been added; the other indexed getters behave the same way.
   */
  public Variable getGeneralVariable(int index) {
    return getGeneralVariables().get(index);
  }

  public void addFinalVariable(Variable variable) {
    getFinalVariables().add(variable);
  }

  public List<Variable> getFinalVariables() {
    if (finalVariables == null)
      finalVariables = new ArrayList<>();
    return this.finalVariables;
  }

  public Variable getFinalVariable(int index) {
    return getFinalVariables().get(index);
  }

  public void addDictionaryVariable(Variable variable) {
    getDictionaryVariables().add(variable);
  }

  public List<Variable> getDictionaryVariables() {
    if (dictionaryVariables == null)
      dictionaryVariables = new ArrayList<>();
    return this.dictionaryVariables;
  }

  public Variable getDictionaryVariable(int index) {
    return getDictionaryVariables().get(index);
  }

  public void addCalculatedVariable(Variable variable) {
    getCalculatedVariables().add(variable);
  }

  public List<Variable> getCalculatedVariables() {
    if (calculatedVariables == null)
      calculatedVariables = new ArrayList<>();
    return calculatedVariables;
  }

  public Variable getCalculatedVariable(int index) {
    return getCalculatedVariables().get(index);
  }

  public void addMasterVariable(Variable variable) {
    getMasterVariables().add(variable);
  }

  public List<Variable> getMasterVariables() {
    if (this.masterVariables == null)
      masterVariables = new ArrayList<>();
    return masterVariables;
  }

  public Variable getMasterVariable(int index) {
    return getMasterVariables().get(index);
  }

  public String getNorm() {
    return norm;
  }

  public void setNorm(String norm) {
    this.norm = norm;
  }

  public String getLongOption() {
    return longOption;
  }

  public void setLongOption(String longOption) {
    this.longOption = longOption;
  }

  public String getShortOption() {
    return shortOption;
  }

  public void setShortOption(String shortOption) {
    this.shortOption = shortOption;
  }

  public void addField(Field field) {
    getFields().add(field);
  }

  public List<Field> getFields() {
    if (fields == null)
      fields = new ArrayList<>(8);
    return fields;
  }

  public void addCharacterCount(Count count) {
    getCharacterCounts().add(count);
  }

  public List<Count> getCharacterCounts() {
    if (characterCounts == null)
      characterCounts = new ArrayList<>();
    return characterCounts;
  }

  public void addInsistenceCount(Count count) {
    getInsistenceCounts().add(count);
  }

  public List<Count> getInsistenceCounts() {
    if (insistenceCounts == null)
      insistenceCounts = new ArrayList<>();
    return insistenceCounts;
  }

  public void addWordCount(Count count) {
    getWordCounts().add(count);
  }

  public List<Count> getWordCounts() {
    if (wordCounts == null)
      wordCounts = new ArrayList<>();
    return wordCounts;
  }

  public List<Variable> getUserDictionaryVariables() {
    return userDictVariables;
  }

  public Variable getUserDictionaryVariable(int index) {
    return userDictVariables.get(index);
  }

  public List<Variable> getCharVariables() {
    return this.charVariables;
  }

  /**
   * Changes the stored Variable in place, so the truncated value also shows through
   * getCharVariables. For example "3.7" becomes "3" and "-2.9" becomes "-2", because intValue
   * drops the fraction toward zero. Repeated calls leave "3" as "3". A value that does not parse
   * is logged and kept unchanged.
   */
  public Variable getCharForIndex(int index) {
    Variable charVariable = charVariables.get(index);
    String rawValue = charVariable.getValue();
    charVariable.setValue(showIntValue(rawValue));
    return charVariable;
  }

  public String getProcessedText() {
    return processedText;
  }

  public void setProcessedText(String processedText) {
    this.processedText = processedText;
  }

  /**
   * Parses as float, so only about seven significant digits survive, then rounds the exact binary
   * value half up to two places. "3" becomes "3.00", and invalid or null input is logged and
   * returned as given.
   */
  private String roundOffFloat(String s) {

    String rounded = s;
    try {

      float f = Float.parseFloat(s);
      BigDecimal roundedDecimal = new BigDecimal(f).setScale(2,
          BigDecimal.ROUND_HALF_UP);
      rounded = roundedDecimal.toPlainString();

      System.out.println(
          "float value: " + f + " rounded to: " + rounded);

    } catch (Exception e) {
      logger.error(e);
    }
    return rounded;
  }

  /**
   * Rounds through Math.round on the value times 100, so the result keeps Java's double text form:
   * "3" gives "3.0" rather than "3.00". "1.005" gives "1.0", because 1.005 times 100 is just under
   * 100.5.
   */
  private String roundOffDouble(String s) {

    String result = s;
    try {

      double d = Double.parseDouble(s);
      double roundOff = Math.round(d * 100.0) / 100.0;
      result = String.valueOf(roundOff);

      System.out.println(
          "double: " + d + " rounded: " + result);

    } catch (Exception e) {
      logger.error(e);
    }
    return result;
  }

  /**
   * Converts the exact binary double to BigDecimal before rounding half up to two places, so the
   * text always has two decimals. "1.005" gives "1.00" because its stored value lies just below
   * 1.005.
   */
  private String roundOffBigDecimal(String s) {

    String result = s;
    try {

      double d = Double.parseDouble(s);
      BigDecimal roundedDecimal = new BigDecimal(d).setScale(2,
          BigDecimal.ROUND_HALF_UP);
      result = roundedDecimal.toPlainString();

      System.out.println(
          "double: " + d + " rounded: " + result);

    } catch (Exception e) {
      logger.error(e);
    }
    return result;
  }

  /**
   * Drops the fraction instead of rounding: "4.99" gives "4". Because the result is integer text,
   * a second pass leaves it the same.
   */
  private String showIntValue(String s) {
    String result = s;
    try {

      Double d = Double.parseDouble(s);
      Integer i = d.intValue();
      result = String.valueOf(i);

    } catch (Exception e) {
      logger.error(e);
    }
    return result;
  }

}
