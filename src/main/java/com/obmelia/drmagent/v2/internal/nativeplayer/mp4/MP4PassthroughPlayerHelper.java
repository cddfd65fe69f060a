/*
 * Wraps MP4 content for a native player behind a proxy that is always created, without building
 * playlists or key information. Proxy setup, playlist mapping and key filtering are left empty,
 * and a single fixed video quality level is reported.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer.mp4;

import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMHeaderInfo;
import com.obmelia.drmagent.v2.internal.hls.playlist.PlaylistFilter;
import com.obmelia.drmagent.v2.internal.nativeplayer.AbstractNativePlayer;
import com.obmelia.drmagent.v2.internal.nativeplayer.UrlMapper;
import com.obmelia.drmagent.v2.internal.nativeplayer.proxy.ProxyClass;

import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public final class MP4PassthroughPlayerHelper
    extends AbstractNativePlayer
{
    private MP4PassthroughPlayerHelper(List<DRMHeaderInfo> headerInfos, URL url, UUID uuid, ProxyClass proxy) throws Exception
    {
        super(url, headerInfos, uuid, proxy, false);
    }


    /**
     * Unlike the MP4 helper, the proxy is always created, and initialize is not called here.
     */
    public static AbstractNativePlayer create(DRMContentImpl content, List<DRMHeaderInfo> headerInfos, URL url, UUID uuid, int port) throws Exception
    {
        ProxyClass proxy = new ProxyClass(content.getAgent(), url, uuid, port, 1, content.isDownloadAndPlay());
        MP4PassthroughPlayerHelper helper = new MP4PassthroughPlayerHelper(headerInfos, url, uuid, proxy);
        return helper;
    }

    @Override
    protected void initializeProxy()
    {
    }


    /**
     * No playlist filter is supplied.
     */
    @Override
    protected PlaylistFilter createKeyInfo()
    {
        return null;
    }


    /**
     * Always null; no playlist mapping is done.
     */
    @Override
    public String mapPlaylist(UrlMapper.MappedEntry juple, PlaylistFilter filter) throws Exception
    {
        return null;
    }


    /**
     * Always false: no key is needed.
     */
    @Override
    protected boolean isKeyRequired()
    {
        return false;
    }

    @Override
    protected List<DRMContent.VideoQualityLevel> loadVideoQualityLevels() throws Exception
    {
        return Arrays.asList(DRMContent.SINGLE_VIDEO_QUALITY_LEVEL);
    }
}
