/*
 * Empty class with no fields or methods.
 */
package com.telmero.ui;

public class FrogDraggableButton {
}
