package com.ixletor.rogers.raptv.channel;

import android.content.Context;

import com.ixletor.rogers.raptv.application.service.openvideo.RequestParam;
import com.ixletor.rogers.raptv.application.service.request.BaseListRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * The request for the channel list.
 */
public final class ChannelListRequest extends BaseListRequest {

	/**
	 * The genre ID.
	 */
	private final String genreId;

	/**
	 * The constructor method.
	 * 
	 * @param genreId
	 *            The genre ID.
	 * @param context
	 *            The context object.
	 */
	public ChannelListRequest(String genreId, Context context) {

		super("vod/ChannelList.action", context);

		this.genreId = genreId;
		// Turns the Zeus option on for this request.
		setZeusEnabled(true);
	}

	@Override
	public final List<RequestParam> getCustomParams() {
		// Copies the base parameters so the list returned by super is left as it was.
		List<RequestParam> params = new ArrayList<RequestParam>(
				super.getCustomParams());
		// An empty or null genre id sends no genreId parameter, so the list is not filtered by
		// genre.
		if (!StringUtils.isEmpty(genreId)) {
			params.add(new RequestParam("genreId", genreId));
		}
		return params;
	}

	@Override
	protected final boolean useDefaultHeaders() {
		return true;
	}

}
