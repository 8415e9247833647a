/*
 * Declares an empty class with no fields or methods.
 */
package com.weltaria.adsapi;

public class DBTSView {}
