/*
 * Declares an empty public class with no fields or methods.
 */
package com.jalderen.app.widget;

public class NiurrInfoLayer {}
