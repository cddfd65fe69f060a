/*
 * Builds the GenreList request for the "vod/GenreList.action" endpoint. The int filter given at
 * construction is turned into a single genreType parameter when the parent asks for custom params.
 */
package com.ixletor.rogers.raptv.genre;

import com.ixletor.rogers.raptv.application.service.openvideo.RequestParam;
import com.ixletor.rogers.raptv.application.service.request.OpenVideoRequest;

import java.util.Arrays;
import java.util.List;

/**
 * Send GenreList request to OpenVideo. Request parameter depends on genre type:
 * 1 requests TV genres, 2 movie genres and 3 channel genres.
 */
public final class GenreRequest extends OpenVideoRequest<GenreList> {
	public GenreRequest(int genreType) {
		super("vod/GenreList.action", GenreList.class);
		this.genreFilter = genreType;
	}

	private int genreFilter;

	@Override
	public List<RequestParam> getCustomParams() {
		List<RequestParam> params;

		// 1 maps to "TV", 2 to "MOVIE" and 3 to "CHANNEL". Any other value, such as 0 or 7, still
		// sends genreType, but with an empty string as its value.
		switch(this.genreFilter) {
			case 1:
				// Arrays.asList gives a fixed-size list, so callers cannot append more params to
				// the returned list.
				params = Arrays.asList(
						new RequestParam("genreType", "TV")
				);
				break;
			case 2:
				params = Arrays.asList(
						new RequestParam("genreType", "MOVIE")
				);
				break;
			case 3:
				params = Arrays.asList(
						new RequestParam("genreType", "CHANNEL")
				);
				break;
			default:
				params = Arrays.asList(
						new RequestParam("genreType", "")
				);
		}

		return params;
	}

	@Override
	protected boolean useDefaultHeaders() {
		return true;
	}
}
