/*
 * Lists the analysis variables, each carrying an external name, a category string (general, final,
 * dictionary, calculated or master) and a display label. The constructor only stores these three
 * strings, and the getters return them as given. findByName maps a string back to a constant by
 * comparing it with the constant identifiers, ignoring case.
 */
package com.teltara.ui.views.output.models;

public enum VariableType {

  // general
  NWORDTOKENS("NWordTokens", "general", "Total Words Analyzed"),
  NChars("NChars", "general", "Total Characters Analyzed"),
  /**
   * Filed under the "final" category string, unlike its general-group neighbours.
   */
  NWORDCHARS("NWordChars", "final", "Word Characters Analyzed"),
  MEANWORDLENGTH("MeanWordLength", "general", "Average Word Size"),
  NWORDTYPES("NWordTypes", "general", "Unique Words"),

  // dictionary
  NUMERICAL("Numerical", "dictionary", "Numerical Terms"),
  AMBIVALENCE("Ambivalence", "dictionary", "Ambivalence"),
  SELF("Self", "dictionary", "Self-reference"),
  TENACITY("Tenacity", "dictionary", "Tenacity"),
  LEVELING("Leveling", "dictionary", "Leveling Terms"),
  COLLECTIVES("Collectives", "dictionary", "Collectives"),
  PRAISE("Praise", "dictionary", "Praise"),
  SATISFACTION("Satisfaction", "dictionary", "Satisfaction"),
  INSPIRATION("Inspiration", "dictionary", "Inspiration"),
  BLAME("Blame", "dictionary", "Blame"),
  HARDSHIP("Hardship", "dictionary", "Hardship"),
  AGGRESSION("Aggression", "dictionary", "Aggression"),
  ACCOMPLISHMENT("Accomplishment", "dictionary", "Accomplishment"),
  COMMUNICATION("Communication", "dictionary", "Communication"),
  COGNITION("Cognition", "dictionary", "Cognition"),
  PASSIVITY("Passivity", "dictionary", "Passivity"),
  SPATIAL("Spatial", "dictionary", "Spatial Terms"),
  FAMILIARITY("Familiarity", "dictionary", "Familiarity"),
  TEMPORAL("Temporal", "dictionary", "Temporal Terms"),
  PRESENT("Present", "dictionary", "Present Concern"),
  HUMAN("Human", "dictionary", "Human Interest"),
  CONCRETENESS("Concreteness", "dictionary", "Concreteness"),
  PAST("Past", "dictionary", "Past Concern"),
  CENTRALITY("Centrality", "dictionary", "Centrality"),
  RAPPORT("Rapport", "dictionary", "Rapport"),
  COOPERATION("Cooperation", "dictionary", "Cooperation"),
  DIVERSITY("Diversity", "dictionary", "Diversity"),
  EXCLUSION("Exclusion", "dictionary", "Exclusion"),
  LIBERATION("Liberation", "dictionary", "Liberation"),
  DENIAL("Denial", "dictionary", "Denial"),
  MOTION("Motion", "dictionary", "Motion"),

  // calculated
  INSISTENCE("insistence", "calculated", "Insistence"),
  EMBELLISHMENT("Embellishment", "calculated", "Embellishment"),
  VARIETY("Variety", "calculated", "Variety"),
  COMPLEXITY("complexity", "calculated", "Complexity"),

  // master
  ACTIVITY("Activity", "master", "Activity"),
  OPTIMISM("Optimism", "master", "Optimism"),
  CERTAINTY("Certainty", "master", "Certainty"),
  REALISM("Realism", "master", "Realism"),
  COMMONALITY("Commonality", "master", "Commonality");

  /**
   * External name as written in the declaration; it can differ in case from the constant
   * identifier.
   */
  private String name;
  private String category;
  private String label;

  VariableType(String name, String category, String label) {
    this.name = name;
    this.category = category;
    this.label = label;
  }

  /**
   * Returns the stored name rather than the identifier, so INSISTENCE gives "insistence" and
   * NWORDTOKENS gives "NWordTokens".
   */
  public String getName() {
    return name;
  }

  public String getCategory() {
    return category;
  }

  public String getLabel() {
    return label;
  }

  /**
   * Matches against name(), the constant identifier, ignoring case, so "nwordtokens" and
   * "NWORDTOKENS" both return NWORDTOKENS. Each declared external name equals its identifier
   * ignoring case, so passing a getName value back also resolves. No match returns null, and a
   * null argument throws NullPointerException.
   */
  public static VariableType findByName(String name) {

    for (VariableType var : VariableType.values()) {
      if (name.equalsIgnoreCase(var.name())) {
        return var;
      }
    }

    return null;

  }

}
