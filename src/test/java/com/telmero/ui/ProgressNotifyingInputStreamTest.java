/*
 * Checks that ProgressNotifyingInputStream reports the percentage of the given total length that
 * has been read: one byte of four gives 25, and the remaining three give 100.
 */
package com.telmero.ui;

import static org.junit.Assert.*;

import org.junit.Test;

import java.io.ByteArrayInputStream;

public class ProgressNotifyingInputStreamTest {

	@Test
	public void progressFollowsTheBytesRead() throws Exception {
		ProgressNotifyingInputStream in = new ProgressNotifyingInputStream(new ByteArrayInputStream(new byte[4]), 4);
		assertEquals(0, in.getProgress());
		in.read();
		assertEquals(25, in.getProgress());
		assertEquals(3, in.read(new byte[3]));
		assertEquals(100, in.getProgress());
	}
}
