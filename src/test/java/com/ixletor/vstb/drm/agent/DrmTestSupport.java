/*
 * Prepares a Robolectric device for the DRM agent and supplies the URLs and asset the agent tests
 * share. setUpDevice has to run before startAgent or any manager call that creates the agent,
 * because it starts the server those URLs point at and hands the manager its certificate and key
 * streams. startAgent then creates the agent and writes one device property back into its
 * configuration.
 */
package com.ixletor.vstb.drm.agent;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.ixletor.rodo.R;
import com.ixletor.vstb.service.LibraryService;
import com.ixletor.vstb.tracking.MediaAsset;
import com.obmelia.drmagent.v2.DRMAgent;
import com.obmelia.drmagent.v2.DRMAgentConfiguration;
import com.obmelia.drmagent.v2.internal.cache.CacheManager2;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.lang.reflect.Field;

import stubs.server.drm.DrmServer;

/**
 * Sets up the device the agent runs on: its native library directory (where the build puts the
 * native library's stand-in), its cache directory, a device id, the running library service, the license server's
 * stand-in and the app's PKI files.
 */
final class DrmTestSupport {

	/**
	 * All three URLs use the server's default port, which setUpDevice starts the server on, so
	 * they only answer after that call.
	 */
	static final String BASE = DrmServer.baseUrl(DrmServer.DEFAULT_PORT);
	static final String PROTECTED_URL = BASE + "/media/pr/index.m3u8";
	static final String CLEAR_URL = BASE + "/media/clear/index.m3u8";

	static Application setUpDevice() throws Exception {
		DrmServer.start(DrmServer.DEFAULT_PORT);
		Application app = RuntimeEnvironment.getApplication();
		// The relative path resolves against the working directory the tests run in.
		app.getApplicationInfo().nativeLibraryDir = new File("target/native").getAbsolutePath();
		// This is a static field, so the directory applies to every agent created afterwards in
		// the same process.
		CacheManager2.cacheDir = new File(app.getCacheDir(), "drm-cache").getAbsolutePath() + "/";
		// Reading the device id needs the phone-state permission on Android; the shadow then
		// returns this fixed id.
		Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("357000000000001");

		LibraryService service = Robolectric.buildService(LibraryService.class).create().get();
		// The service is built by Robolectric rather than started through the library, so the
		// static field instance is set by reflection for code that reads it to find this service.
		Field instance = LibraryService.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, service);

		DrmAgentManager manager = DrmAgentManager.getInstance();
		// Each call opens a new stream on a raw resource; a test that replaces one, as the
		// empty-certificate test does, has to do so after this call.
		manager.setPlayReadyCertificateStream(app.getResources().openRawResource(R.raw.pr_certificate));
		manager.setPlayReadyPrivateKeyStream(app.getResources().openRawResource(R.raw.pr_privatekey));
		manager.setWmdrmTemplateCertStream(app.getResources().openRawResource(R.raw.wm_certificate));
		manager.setWmdrmPrivateKeyStream(app.getResources().openRawResource(R.raw.wm_privatekey));
		return app;
	}

	/**
	 * Creates the agent through the manager and keeps its media cache in memory.
	 */
	static void startAgent() {
		DrmAgentManager.getInstance().configureDeviceProperty(false);
		DRMAgent agent = DRMAgent.DRMAgentFactory.getInstance();
		DRMAgentConfiguration configuration = agent.getDRMAgentConfiguration();
		// The edited configuration is written back with setDRMAgentConfiguration, so the agent is
		// not assumed to see changes made only to the object it returned.
		configuration.getDeviceProperties().put("general.use-in-memory-media-cache", true);
		agent.setDRMAgentConfiguration(configuration);
	}

	static MediaAsset streamingAsset(String url) {
		MediaAsset asset = new MediaAsset();
		asset.setContentId("1001");
		asset.setType(5);
		// The same url serves as the asset's license URL; callers pass it again as the content
		// URL.
		asset.setLicenseUrl(url);
		return asset;
	}

	private DrmTestSupport() {
	}
}
