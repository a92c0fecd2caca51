/*
 * Filters a JFace viewer so it shows only segment nodes whose report prefix matches the chosen
 * report name, or every element when that name is ALL in any case.
 */
package com.teltara.ui.views.output;

import com.teltara.ui.views.output.models.SegmentNode;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class OutputViewerFilter extends ViewerFilter {

  private String reportName;

  public OutputViewerFilter(String reportName) {
    this.reportName = reportName.toLowerCase();
  }

  public boolean select(Viewer viewer, Object parentElement, Object element) {

    if (this.reportName.equalsIgnoreCase("ALL"))
      return true;

    if (element instanceof SegmentNode) {
      SegmentNode segment = (SegmentNode) element;
      // The report name is the segment ID text before the first colon, so "sales:3" yields
      // "sales"; an ID with no colon makes substring throw StringIndexOutOfBoundsException.
      int offset = segment.getSegmentId().indexOf(":");
      String segmentReportName = segment.getSegmentId().substring(0, offset);
      if (segmentReportName.toLowerCase().equals(reportName)) {
        return true;
      }
    } 
    
    return false;
  }

  public boolean isFilterProperty(Object element, String property) {
    return true;
  }
}
