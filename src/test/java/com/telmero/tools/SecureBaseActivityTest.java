/*
 * Exercises helpers on a Robolectric-built SecureBaseActivity and in NetworkTools: the package
 * signature check, the network checks and the support e-mail intents. The signature test replaces
 * the package's signatures in the shadow package manager. It then compares the activity's answer
 * for several candidate strings before and after that change.
 */
package com.telmero.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.ConnectivityManager;

import java.security.MessageDigest;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecureBaseActivityTest {
	/**
	 * JUnit creates a new instance for each test method, so shadow changes made in one test never
	 * reach the other.
	 */
	private final SecureBaseActivity activity = Robolectric.buildActivity(SecureBaseActivity.class).create().get();

	@Test
	public void packageCheckAcceptsOnlyTheGivenCertificate() throws Exception {
		// Checked before the signatures are replaced, this candidate is rejected.
		assertFalse(activity.isSecurePackage("btH7a1J7GpHcJsKcUoyh6Q"));

		byte[] cert = "test certificate".getBytes("UTF-8");
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
				new Signature[] { new Signature(cert) };
		// The accepted form is the MD5 digest of the certificate bytes, Base64-encoded without
		// trailing padding; a 16-byte digest gives 22 characters.
		String hash = Base64.getEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("MD5").digest(cert));
		assertTrue(activity.isSecurePackage(hash));
		// With the certificate installed, other strings still fail, so only the digest of the
		// current signature matches.
		assertFalse(activity.isSecurePackage("btH7a1J7GpHcJsKcUoyh6Q"));
		assertFalse(activity.isSecurePackage("pzz+DXT9MG/0HORCrbq+Rg"));
	}

	@Test
	public void networkCheck() {
		// Robolectric's connectivity shadow reports an active network by default, so this holds
		// until it is cleared.
		assertTrue(activity.haveNetworkConnection());
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network info makes both the activity method and
		// NetworkTools.isNetworkConnected report no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(activity.haveNetworkConnection());
		assertFalse(NetworkTools.isNetworkConnected(activity));
	}

	@Test
	public void serviceEmailIntents() {
		// The given prefix goes in front of the app name and version in the subject; the
		// no-argument overload below leaves the subject without a prefix.
		Intent i = NetworkTools.getServiceEmailIntent(activity, "FeatureRequest: ");
		assertEquals(Intent.ACTION_SEND, i.getAction());
		assertEquals("support@example.com", i.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("FeatureRequest: FroggySnooze Pro 1.0", i.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("FroggySnooze Pro 1.0", NetworkTools.getServiceEmailIntent(activity).getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
