/*
 * Exercises single DRM agent calls against a freshly built agent and the local DRM server. setUp
 * starts the server and points the application's native library directory and the static cache
 * directory at test paths. It then fixes the phone's device id and builds the agent from four PKI
 * resources with the in-memory media cache on. tearDown releases the factory's instance, so each
 * test starts from a new agent; tests that rebuild the agent or change its configuration do so
 * between these two steps.
 */
package com.obmelia.drmagent.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;
import android.util.Pair;

import com.ixletor.rodo.R;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.cache.CacheManager2;
import com.obmelia.drmagent.v2.internal.util.StreamBufferUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import stubs.server.drm.DrmServer;

/**
 * Branches of the DRM agent's public API that the SDK's jobs rest on (their tests are in
 * com.ixletor.vstb.drm.agent), over the native library's stand-in (built by the build into
 * target/native, the directory the device reports for native libraries).
 */
@RunWith(RobolectricTestRunner.class)
public class DRMAgentTest {

	private static final String BASE = DrmServer.baseUrl(DrmServer.DEFAULT_PORT);

	private Application app;
	private DRMAgent agent;

	@Before
	public void setUp() throws Exception {
		DrmServer.start(DrmServer.DEFAULT_PORT);
		app = RuntimeEnvironment.getApplication();
		app.getApplicationInfo().nativeLibraryDir = new File("target/native").getAbsolutePath();
		// The cache directory is a static field of CacheManager2, so it is set before the agent is
		// built and stays set for later tests as well; the value ends in a separator.
		CacheManager2.cacheDir = new File(app.getCacheDir(), "drm-cache").getAbsolutePath() + "/";
		Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// aStoreCreatedForAnotherDeviceCanNotBeOpened changes the device id set here, and an agent
		// built under the other id fails to open this store. TelephonyManager's device id needs
		// READ_PHONE_STATE, which is granted on the line above.
		Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("357000000000001");

		List<Pair<PKIType, InputStream>> pki = new ArrayList<Pair<PKIType, InputStream>>();
		pki.add(new Pair<PKIType, InputStream>(PKIType.PLAYREADY_MODEL_CERTIFICATE, app.getResources().openRawResource(R.raw.pr_certificate)));
		pki.add(new Pair<PKIType, InputStream>(PKIType.PLAYREADY_MODEL_PRIVATE_KEY, app.getResources().openRawResource(R.raw.pr_privatekey)));
		pki.add(new Pair<PKIType, InputStream>(PKIType.WMDRMPD_TEMPLATE_CERTIFICATE, app.getResources().openRawResource(R.raw.wm_certificate)));
		pki.add(new Pair<PKIType, InputStream>(PKIType.WMDRMPD_PRIVATE_KEY, app.getResources().openRawResource(R.raw.wm_privatekey)));
		DRMAgent.DRMAgentFactory.DRMAgentInstanceCreationRequest request = new DRMAgent.DRMAgentFactory.DRMAgentInstanceCreationRequest(app, new byte[0], pki);
		DRMAgentConfiguration configuration = new DRMAgentConfiguration();
		// This device property turns on the in-memory media cache, which
		// anItemLoadedFromTheInMemoryCacheCanBeStoredAgain uses through CacheManager2.
		configuration.getDeviceProperties().put("general.use-in-memory-media-cache", true);
		request.setDRMAgentConfiguration(configuration);
		// The PKI streams are opened above and handed over inside the request; the factory holds
		// the agent until releaseInstance is called in tearDown.
		agent = DRMAgent.DRMAgentFactory.getInstance(request);
	}

	@After
	public void tearDown() {
		DRMAgent.DRMAgentFactory.releaseInstance();
	}

	/**
	 * Opens a server path as HLS content; the offline test uses it and expects it to fail before
	 * anything is fetched.
	 */
	private DRMContent open(String path) throws Exception {
		return agent.getDRMContent(new URI(BASE + path), DRMContentFormat.HTTP_LIVE_STREAMING);
	}

	@Test
	public void installsRevocationData() {
		// The request carries its type and the XML text, and a bare RevInfo element is enough to
		// get a SUCCESS response.
		InstallEntitlementResponse response = agent.installEntitlement(new InstallEntitlementRequest(
				InstallEntitlementRequest.InstallEntitlementRequestType.PR_REVOCATION_DATA, "<RevInfo/>"));

		assertEquals(InstallEntitlementResponse.InstallEntitlementResponseType.SUCCESS, response.getInstallEntitlementResponseType());
	}

	@Test
	public void aRootManagementAppMakesTheDeviceInsecure() {
		PackageInfo su = new PackageInfo();
		su.packageName = "eu.chainfire.supersu";
		// Robolectric's package manager now lists this package. The secure device check then
		// reports it by name among the blacklisted applications, and a single entry prints as a
		// one-element list.
		Shadows.shadowOf(app.getPackageManager()).installPackage(su);

		SecureDeviceResult result = agent.performSecureDeviceCheck(app);
		assertFalse(result.isSecureDevice());
		assertEquals("[eu.chainfire.supersu]", result.mBlackListedInstalledApplications.toString());
	}

	@Test
	public void aStoreCreatedForAnotherDeviceCanNotBeOpened() {
		// The instance from setUp is released first, so getInstance below builds a new agent under
		// the changed device id.
		DRMAgent.DRMAgentFactory.releaseInstance();
		Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("357000000000002");

		try {
			// The request carries no PKI entries. The test only expects DRM_DATABASE_KEY_MISMATCH
			// from it; reaching fail() would mean the store opened under the other id.
			DRMAgent.DRMAgentFactory.getInstance(new DRMAgent.DRMAgentFactory.DRMAgentInstanceCreationRequest(app, new byte[0], new ArrayList<Pair<PKIType, InputStream>>()));
			fail("store opened");
		} catch (DRMAgentException e) {
			assertEquals(DRMError.DRM_DATABASE_KEY_MISMATCH, e.getDRMError());
		}
	}

	@Test
	public void noContentIsFetchedInOfflineMode() throws Exception {
		// The configuration is read from the agent, changed and set back. The finally block
		// repeats the same round trip to turn offline mode off, whether or not the expected
		// exception came.
		DRMAgentConfiguration configuration = agent.getDRMAgentConfiguration();
		configuration.setOfflineMode(true);
		agent.setDRMAgentConfiguration(configuration);
		try {
			open("/media/clear/index.m3u8");
			fail("fetched offline");
		} catch (DRMAgentException e) {
			assertEquals(DRMError.IO_HTTP_OFFLINE_MODE_ERROR, e.getDRMError());
		} finally {
			configuration.setOfflineMode(false);
			agent.setDRMAgentConfiguration(configuration);
		}
	}

	@Test(timeout = 10000)
	public void anItemLoadedFromTheInMemoryCacheCanBeStoredAgain() {
		// The key is built once and reused for both stores, so the second load shows whether
		// storing under an existing key replaces the first item: 1, then 2. The 10000 ms limit
		// turns a store or load that blocks into a failure.
		String key = CacheManager2.buildKey(BASE + "/media/clear/index.m3u8", "test", null);
		CacheManager2.storeItem(CacheManager2.createMediaContentFromBytes(key, "", 200, null, 1, new byte[] {1}));
		assertEquals(1, CacheManager2.loadMediaContent(key).getData()[0]);

		CacheManager2.storeItem(CacheManager2.createMediaContentFromBytes(key, "", 200, null, 1, new byte[] {2}));
		assertEquals(2, CacheManager2.loadMediaContent(key).getData()[0]);
	}

	@Test(timeout = 10000)
	public void aBufferLargerThanTheDataIsFilledWithTheDataOnly() throws Exception {
		ByteBuffer buffer = ByteBuffer.allocate(16);
		// Asking for 10 bytes from a 20-byte stream into a 16-byte buffer returns 10, so the
		// requested count bounds the read, not the buffer's room or the stream's length.
		assertEquals(10, StreamBufferUtils.readFullyIntoByteBuffer(new ByteArrayInputStream(new byte[20]), 10, buffer));
	}
}
