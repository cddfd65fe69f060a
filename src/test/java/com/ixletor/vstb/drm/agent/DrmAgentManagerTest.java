/*
 * Exercises DrmAgentManager, obtained through getInstance, as it makes, uses and releases the DRM
 * agent on a device prepared by DrmTestSupport.setUpDevice. Most tests first bring the agent up,
 * through configureDeviceProperty(false) or DrmTestSupport.startAgent. They then open content,
 * request a license, join a domain or purge the store. The checks read DRMError codes, files in
 * the agent's data directory and the request lines DrmServer recorded. tearDown calls releaseAgent
 * after every test, so an agent made in one test is released before the next test begins.
 */
package com.ixletor.vstb.drm.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.ixletor.vstb.download.DownloadTestSupport;
import com.ixletor.vstb.exposed.LibraryManager;
import com.ixletor.vstb.exposed.model.ContentEncoding;
import com.ixletor.vstb.exposed.model.ContentItem;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.exposed.player.v2.PlayerManager;
import com.ixletor.vstb.hidden.player.v2.AndroidPlayReadyPlayerImpl;
import com.ixletor.vstb.tracking.MediaAsset;
import com.obmelia.drmagent.v2.DRMAgent;
import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMContentFormat;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.DRMMetaData;
import com.obmelia.drmagent.v2.DRMRights;
import com.obmelia.drmagent.v2.DRMScheme;
import com.obmelia.drmagent.v2.JoinDomainRequest;
import com.obmelia.drmagent.v2.internal.DRMUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import stubs.server.drm.DrmServer;

/**
 * The DRM agent's jobs as the SDK runs them through DrmAgentManager, over the native library's
 * stand-in and the license server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DrmAgentManagerTest {

	private Application app;
	private DrmAgentManager manager;

	@Before
	public void setUp() throws Exception {
		app = DrmTestSupport.setUpDevice();
		// Each test uses the manager returned by getInstance and decides for itself whether an
		// agent is made.
		manager = DrmAgentManager.getInstance();
	}

	@After
	public void tearDown() {
		// Releasing here keeps one test's agent from reaching the next, which
		// purgesTheDatabaseOnlyWhileNoAgentRuns and releasesTheAgent depend on.
		manager.releaseAgent();
	}

	@Test
	public void createsTheAgentWithTheAppsPkiFiles() {
		manager.configureDeviceProperty(false);

		assertTrue(DRMAgent.DRMAgentFactory.isInitialized());
		// The key file and pki_0.dat in the agent's data directory show that creating the agent
		// wrote the app's PKI material to disk.
		assertTrue(new File(DRMUtilities.getDataDirectory(app), "keyfile.dat").exists());
		assertTrue(new File(DRMUtilities.getDataDirectory(app), "pki_0.dat").exists());
	}

	@Test
	public void opensAPlayReadyItemThatHasNoRights() throws Exception {
		DrmTestSupport.startAgent();
		// Acquiring the protected URL reads the item's header: the scheme and key id come from it,
		// and with no license installed the rights type is NO_RIGHTS.
		DRMContent content = manager.acquireContent(DrmTestSupport.PROTECTED_URL, DRMContentFormat.HTTP_LIVE_STREAMING);

		assertEquals(DRMScheme.PLAYREADY, content.getDRMScheme());
		assertEquals(DrmServer.KEY_ID, content.getMetaData(DRMMetaData.CONTENT_ID));
		assertEquals(DRMRights.DRMRightsType.NO_RIGHTS, content.getDRMRights().getDRMRightsType());
		// Opening must be refused with INVALID_STATE, because no license was acquired for this key
		// id.
		try {
			content.open();
			fail("opened without rights");
		} catch (DRMAgentException e) {
			assertEquals(DRMError.INVALID_STATE, e.getDRMError());
		}
	}

	@Test
	public void opensAClearItem() throws Exception {
		DrmTestSupport.startAgent();
		// A clear item reports the CLEARTEXT scheme and is not protected, so no license step
		// applies to it.
		DRMContent content = manager.acquireContent(DrmTestSupport.CLEAR_URL, DRMContentFormat.HTTP_LIVE_STREAMING);

		assertEquals(DRMScheme.CLEARTEXT, content.getDRMScheme());
		assertFalse(content.isProtected());
	}

	@Test
	public void reportsTheRefusedLicenseAsRightsNotValid() throws Exception {
		DrmTestSupport.startAgent();
		// The array carries the error out of the listener, and DownloadTestSupport.waitFor polls
		// until onError has filled it.
		final QPError[] error = new QPError[1];
		MediaAsset asset = DrmTestSupport.streamingAsset(DrmTestSupport.PROTECTED_URL);

		manager.validateAndAcquire(asset, DrmTestSupport.PROTECTED_URL, new LicenseResultListener() {
			@Override
			public void onSuccess(MediaAsset item, Object token) {
				fail("license granted");
			}

			@Override
			public void onError(MediaAsset item, QPError qpError, Object token) {
				error[0] = qpError;
			}
		}, null);
		DownloadTestSupport.waitFor(() -> error[0] != null);

		// The error code 1529, together with a message that ends in the rights type's name, is how
		// the manager reports a license answer that left the content without rights.
		assertEquals(1529, error[0].getErrorCode());
		assertTrue(error[0].getErrorMessage().endsWith(DRMRights.DRMRightsType.NO_RIGHTS.name()));
		// The recorded line shows that the license request really was POSTed to the license path
		// with the AcquireLicense SOAP action, so the failure did not come from skipping the
		// request.
		assertTrue(DrmServer.requests().contains("POST " + DrmServer.LICENSE_PATH + " http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense"));
	}

	/**
	 * The library does not start here (its database names are hidden strings), so the test hands
	 * the player manager the encoding that the library would answer: streamed (delivery 5), with
	 * PlayReady rights (DRM id 4, the state of a completed rights object).
	 */
	@Test
	public void aLivePlayReadyStreamGoesToThePlayReadyPlayerAndTheAgent() {
		ContentItem live = new ContentItem("1001");
		live.setType(4);
		// PlayerManager is built with the item alone. makePlayer is private, so the test reaches
		// it through ReflectionHelpers, passing the encoding as its single argument.
		PlayerManager playerManager = new PlayerManager(app, live, null, null);
		ContentEncoding encoding = new ContentEncoding();
		encoding.setDelivery(5);
		encoding.setContentUrl(DrmTestSupport.PROTECTED_URL);
		// drmId is written by reflection because this encoding is filled in by hand rather than
		// read from the library.
		ReflectionHelpers.setField(encoding, "drmId", 4);
		// the player opens the stream as its data source before it asks the agent
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(DrmTestSupport.PROTECTED_URL), new ShadowMediaPlayer.MediaInfo());

		try {
			ReflectionHelpers.callInstanceMethod(playerManager, "makePlayer",
					ReflectionHelpers.ClassParameter.from(ContentEncoding.class, encoding));
			fail("content requested");
		} catch (DRMAgentException e) {
			// the player first sets the agent's device property, whose key is a hidden string (empty)
			assertEquals(DRMError.INVALID_CONFIGURATION_PARAMETER, e.getDRMError());
		}
		// mPlayer was already set when the agent call threw, which shows that the encoding's
		// delivery and DRM id chose AndroidPlayReadyPlayerImpl before the failure.
		assertTrue(ReflectionHelpers.getField(playerManager, "mPlayer") instanceof AndroidPlayReadyPlayerImpl);
	}

	@Test
	public void joiningADomainIsRefused() {
		manager.configureDeviceProperty(false);
		// The initiator names the test server's /domain path as the domain controller, so the
		// agent's join request goes to that server.
		String initiator = "<JoinDomain><ServiceId>svc-1</ServiceId><DomainController>"
				+ DrmTestSupport.BASE + "/domain</DomainController></JoinDomain>";

		boolean joined = DRMAgent.DRMAgentFactory.getInstance().joinDomain(new JoinDomainRequest(initiator.getBytes(StandardCharsets.UTF_8)));

		// joinDomain answers false, yet the next assertion shows that the request was still sent.
		assertFalse(joined);
		assertTrue(DrmServer.requests().contains("POST /domain http://schemas.microsoft.com/DRM/2007/03/protocols/JoinDomain"));
	}

	@Test
	public void installingALicenseResponseTheAgentCanNotVerifyFails() {
		try {
			// notifyError receives a license response with an empty AcquireLicenseResponse; the
			// agent cannot verify it, and the DRMAgentException with ENTITLEMENT_PROCESSING_ERROR
			// comes back to the caller.
			manager.notifyError("<soap:Envelope><soap:Body><AcquireLicenseResponse/></soap:Body></soap:Envelope>");
			fail("installed");
		} catch (DRMAgentException e) {
			assertEquals(DRMError.ENTITLEMENT_PROCESSING_ERROR, e.getDRMError());
		}
	}

	@Test
	public void checksTheDeviceIsSecure() {
		assertTrue(manager.isSecureDevice(app));
	}

	@Test
	public void aDeviceCheckThatThrowsAnswersNotSecure() {
		// an empty certificate can not be installed, so no agent is made and the check throws
		manager.setPlayReadyCertificateStream(new ByteArrayInputStream(new byte[0]));

		// LibraryManager.isSecureDevice turns the throwing check into a false answer instead of
		// passing the exception on.
		assertFalse(LibraryManager.isSecureDevice(app));
	}

	@Test
	public void anAgentThatCanNotBeMadeOpensNoContent() throws Exception {
		manager.setPlayReadyCertificateStream(new ByteArrayInputStream(new byte[0]));

		// When no agent can be made from the empty certificate, acquireContent returns null rather
		// than throwing.
		assertNull(manager.acquireContent(DrmTestSupport.CLEAR_URL, DRMContentFormat.HTTP_LIVE_STREAMING));
	}

	@Test
	public void purgesTheDatabaseOnlyWhileNoAgentRuns() {
		manager.configureDeviceProperty(false);
		try {
			// While an agent exists, purgeDatabase refuses with DRM_ALREADY_INITIALIZED, so a
			// purge has to follow releaseAgent.
			DRMAgent.DRMAgentFactory.purgeDatabase(app);
			fail("purged under a running agent");
		} catch (DRMAgentException e) {
			assertEquals(DRMError.DRM_ALREADY_INITIALIZED, e.getDRMError());
		}

		manager.releaseAgent();
		DRMAgent.DRMAgentFactory.purgeDatabase(app);

		// After the release, the purge removes drmstore.dat from the data directory.
		assertFalse(new File(DRMUtilities.getDataDirectory(app), "drmstore.dat").exists());
	}

	@Test
	public void releasesTheAgent() {
		manager.configureDeviceProperty(false);

		manager.releaseAgent();

		// isInitialized being false shows that releaseAgent also releases the factory's agent.
		assertFalse(DRMAgent.DRMAgentFactory.isInitialized());
	}
}
