/*
 * Sorts four file names that differ only in the separator character, using the default-locale
 * Collator, and prints the list before and after to show how collation ranks space, dash,
 * underscore and digit.
 */
package com.teltara.ui.util;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;

public class TestSort {

  public void orderList() {
    String spaceName = "A file.docx";
    String underscoreName = "A_file.docx";
    String dashName = "A-file.docx";
    String digitName = "A2file.docx";
    ArrayList<String> list = new ArrayList<String>();
    list.add(digitName);
    list.add(dashName);
    list.add(underscoreName);
    list.add(spaceName);
    
    System.out.println("List before ordering");
    dumpList(list);
    Collator collator = Collator.getInstance();
    // PRIMARY strength compares base characters only, ignoring case and accent differences.
    collator.setStrength(Collator.PRIMARY);
    Collections.sort(list, collator);
    
    System.out.println("List after ordering");
    dumpList(list);
  } // orderList
  
  public void dumpList(ArrayList<String> list) {
    for (String value: list) {
      System.out.println("\tvalue: " + value);
    } // for
  } // dumpList
  
  public static void main(String[] args) {
    TestSort test = new TestSort();
    test.orderList();
  } // main
} // TestSort
