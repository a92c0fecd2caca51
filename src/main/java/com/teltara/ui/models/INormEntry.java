/*
 * Norm values for one target: bounds, standard-score conversion and range check.
 */
package com.teltara.ui.models;

public interface INormEntry  {

	String getTarget();

	float getLow();

	float getHi();

	float getStandardScore(float score);

	boolean outOfRange(float value);

}
