/*
 * Holds the metadata and results of one report: its name, timestamp, norm, long and short option
 * text, stakeholder settings, flags for which count sections and processed text it carries, and
 * its SegmentNode children. The parent File ties the report to a workspace project through
 * ProjectUtil. The date is stored as the raw string given to setReportDate and is only reformatted
 * for display when read.
 */
package com.teltara.ui.views.output.models;

import com.teltara.ui.models.INorm;
import com.teltara.ui.util.ProjectUtil;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

public class ReportNode {

  /**
   * Display formatter built once per node and reused by getReportDate.
   */
  private SimpleDateFormat sdf;
  private String reportName;
  private String reportDate;
  private INorm norm;
  private String longOption;
  private String shortOption;
  private boolean usesStakeHolders;
  private List<String> stakeHolders;
  private boolean isWordCount = false;
  private boolean isInsistenceCount = false;
  private boolean isCharacterCount = false;
  private boolean isProcessedText = false;
  private List<SegmentNode> segmentNodes;
  private File parentFile;

  public ReportNode(File parentFile) {
    this.parentFile = parentFile;
    sdf = new SimpleDateFormat();
    // Twelve-hour clock with an AM/PM marker, so an hour of 14 prints as 02 followed by PM.
    sdf.applyPattern("MM/dd/yyyy hh:mm aa");
  }

  public void setParent(File parentFile) {
    this.parentFile = parentFile;
  }

  public File getParent() {
    return parentFile;
  }

  /**
   * Resolves the workspace resource for parentFile through ProjectUtil and returns the project
   * that owns it.
   */
  public IProject getProject() {
    IFile iFile = ProjectUtil.fileToIFile(parentFile);
    return iFile.getProject();
  }

  public String getReportName() {
    return reportName;
  }

  public void setReportName(String reportName) {
    this.reportName = reportName;
  }

  /**
   * Expects the stored text in the form yyyy-MM-ddTHH:mm:ss with 24-hour time, and reformats it to
   * the display pattern built in the constructor. Text that does not parse prints a stack trace,
   * and the method returns null instead of throwing.
   */
  public String getReportDate() {
    try {
      Date d = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
          .parse(this.reportDate);
      return sdf.format(d);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return null;
  }

  public void setReportDate(String reportDate) {
    this.reportDate = reportDate;
  }

  public INorm getNorm() {
    return norm;
  }

  public void setNorm(INorm norm) {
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

  public boolean isUsesStakeHolders() {
    return usesStakeHolders;
  }

  public void setUsesStakeHolders(boolean usesStakeHolders) {
    this.usesStakeHolders = usesStakeHolders;
  }

  public List<String> getStakeHolders() {
    return stakeHolders;
  }

  public void setStakeHolders(List<String> stakeHolders) {
    this.stakeHolders = stakeHolders;
  }

  public boolean getWordCount() {
    return isWordCount;
  }

  public void setWordCount(boolean b) {
    isWordCount = b;
  }

  public boolean getInsistenceCount() {
    return isInsistenceCount;
  }

  public void setInsistenceCount(boolean b) {
    isInsistenceCount = b;
  }

  public boolean getCharacterCount() {
    return isCharacterCount;
  }

  public void setCharacterCount(boolean b) {
    isCharacterCount = b;
  }

  public boolean getProcessedText() {
    return isProcessedText;
  }

  public void setProcessedText(boolean b) {
    isProcessedText = b;
  }

  /**
   * Created lazily, so callers can append without a prior setSegmentNodes; passing null to the
   * setter just makes the next call start a fresh empty list.
   */
  public List<SegmentNode> getSegmentNodes() {
    if (segmentNodes == null)
      segmentNodes = new ArrayList<SegmentNode>();
    return segmentNodes;
  }

  public void setSegmentNodes(List<SegmentNode> segmentNodes) {
    this.segmentNodes = segmentNodes;
  }

}
