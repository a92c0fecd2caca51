package com.teltara.ui.models;

/**
 * Common superclass of the project models.
 */
public class Model {
}
