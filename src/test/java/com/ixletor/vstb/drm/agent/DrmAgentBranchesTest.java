package com.ixletor.vstb.drm.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;


import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.tracking.MediaAsset;
import com.obmelia.drmagent.v2.DRMAgent;
import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMContentFormat;
import com.obmelia.drmagent.v2.DRMRights;
import com.obmelia.drmagent.v2.DRMScheme;
import com.obmelia.drmagent.v2.utils.PlayReadyDRMLicenseAcquisitionHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The branches the license jobs rest on: what each rights type leads to, an unreachable content
 * server, and a header the agent can not read.
 */
@RunWith(RobolectricTestRunner.class)
public class DrmAgentBranchesTest {

	private final List<String> outcomes = new ArrayList<String>();
	private boolean licenseRequestAccepted = true;

	private final LicenseResultListener listener = new LicenseResultListener() {
		@Override
		public void onSuccess(MediaAsset item, Object token) {
			outcomes.add("success");
		}

		@Override
		public void onError(MediaAsset item, QPError error, Object token) {
			outcomes.add("error " + error.getErrorCode());
		}
	};

	private final LicenseManager licenses = new LicenseManager() {
		@Override
		public void notifyError(String message) {
		}

		@Override
		public DRMContent acquireContent(String url, DRMContentFormat format) throws Exception {
			return DrmAgentManager.getInstance().acquireContent(url, format);
		}

		@Override
		public boolean acquireLicense(DRMContent content, PlayReadyDRMLicenseAcquisitionHandler handler) {
			outcomes.add("license requested");
			return licenseRequestAccepted;
		}
	};

	@Before
	public void setUp() throws Exception {
		DrmTestSupport.setUpDevice();
	}

	@After
	public void tearDown() {
		DrmAgentManager.getInstance().releaseAgent();
	}

	private List<String> outcomeOf(DRMScheme scheme, DRMRights.DRMRightsType type) throws Exception {
		outcomes.clear();
		LicenseTask task = new LicenseTask(licenses, DrmTestSupport.streamingAsset(DrmTestSupport.PROTECTED_URL), DrmTestSupport.PROTECTED_URL, listener, null);
		task.handleRights(content(scheme, type), true);
		return new ArrayList<String>(outcomes);
	}

	private static DRMContent content(final DRMScheme scheme, final DRMRights.DRMRightsType type) {
		return (DRMContent) Proxy.newProxyInstance(DRMContent.class.getClassLoader(), new Class<?>[] { DRMContent.class }, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) {
				if (method.getName().equals("getDRMScheme")) {
					return scheme;
				}
				if (method.getName().equals("getDRMRights")) {
					return new DRMRights(type);
				}
				throw new UnsupportedOperationException(method.getName());
			}
		});
	}

	@Test
	public void eachRightsTypeLeadsToItsOutcome() throws Exception {
		DrmTestSupport.startAgent();
		assertEquals("[success]", outcomeOf(DRMScheme.PLAYREADY, DRMRights.DRMRightsType.VALID).toString());
		assertEquals("[error 1524]", outcomeOf(DRMScheme.PLAYREADY, DRMRights.DRMRightsType.RIGHTS_IN_FUTURE).toString());
		assertEquals("[error 1503]", outcomeOf(DRMScheme.PLAYREADY, DRMRights.DRMRightsType.UNTRUSTED_TIME).toString());
		assertEquals("[license requested]", outcomeOf(DRMScheme.PLAYREADY, DRMRights.DRMRightsType.EXPIRED).toString());
		assertEquals("[license requested]", outcomeOf(DRMScheme.PLAYREADY, DRMRights.DRMRightsType.UNKNOWN).toString());
		assertEquals("[error 1523]", outcomeOf(DRMScheme.CLEARTEXT, DRMRights.DRMRightsType.VALID).toString());

		licenseRequestAccepted = false;
		assertEquals("[license requested, error 1533]", outcomeOf(DRMScheme.PLAYREADY, DRMRights.DRMRightsType.NO_RIGHTS).toString());
	}

	@Test
	public void anUnreachableContentServerIsReportedAndNoLicenseIsRequested() throws Exception {
		DrmTestSupport.startAgent();
		String url = "http://127.0.0.1:9/media/pr/index.m3u8";
		outcomes.clear();

		new LicenseTask(licenses, DrmTestSupport.streamingAsset(url), url, listener, null).run();

		assertEquals("[error 1529]", outcomes.toString());
	}

	@Test
	public void aHeaderTheAgentCanNotReadHasNoRights() {
		DrmAgentManager.getInstance().configureDeviceProperty(false);
		DRMContent content = DRMAgent.DRMAgentFactory.getInstance().getDRMContent("PRE\u0007 no header".getBytes(StandardCharsets.UTF_8),
				DRMContentFormat.HTTP_LIVE_STREAMING, DRMScheme.PLAYREADY);

		try {
			content.getDRMRights();
			fail("rights read from a bad header");
		} catch (DRMAgentException e) {
			assertTrue(e.getMessage().contains("not DRM protected"));
		}
	}
}
