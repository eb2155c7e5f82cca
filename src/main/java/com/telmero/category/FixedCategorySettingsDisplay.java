/*
 * Declares an empty public class with no fields or methods.
 */
package com.telmero.category;

public class FixedCategorySettingsDisplay {
}
