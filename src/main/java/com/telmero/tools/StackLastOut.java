/*
 * Keeps doubles in a linked list in the order they arrive, with removal and iteration starting
 * from the oldest.
 */
package com.telmero.tools;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Readings in the order they came: push adds the newest, pop removes the oldest.
 */
public class StackLastOut {

	private LinkedList<Double> values = new LinkedList<Double>();

	public void push(double value) {
		// Adds to the tail, while pop removes from the head, so values leave in the order they
		// came.
		values.addLast(value);
	}

	/**
	 * @return the oldest reading, or null when empty
	 */
	public Double pop() {
		// pollFirst returns null on an empty list instead of throwing, hence the boxed Double.
		return values.pollFirst();
	}

	/**
	 * Runs from the oldest reading to the newest.
	 */
	public Iterator<Double> iterator() {
		return values.iterator();
	}
}
