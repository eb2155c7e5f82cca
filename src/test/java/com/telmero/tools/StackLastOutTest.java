/*
 * Checks that StackLastOut.pop removes the earliest pushed value, not the latest, and that its
 * iterator walks what remains from oldest to newest.
 */
package com.telmero.tools;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.Iterator;

public class StackLastOutTest {

	@Test
	public void popDropsOldestAndIterationRunsOldestToNewest() {
		StackLastOut stack = new StackLastOut();
		stack.push(1.0);
		stack.push(2.0);
		stack.push(3.0);
		assertEquals(1.0, stack.pop(), 0);
		Iterator<Double> it = stack.iterator();
		assertEquals(2.0, it.next(), 0);
		assertEquals(3.0, it.next(), 0);
		assertFalse(it.hasNext());
	}
}
