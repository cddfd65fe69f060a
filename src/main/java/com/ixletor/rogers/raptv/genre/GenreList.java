/*
 * Holds the genre entries and the expiry time read from a GenreList response, mapped by Gson
 * through the serialized field names. The expiry Date is copied on both get and set, so later
 * changes to a passed-in or returned Date do not reach the stored field.
 */
package com.ixletor.rogers.raptv.genre;

import com.google.gson.annotations.SerializedName;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResponse;
import com.ixletor.rogers.raptv.obfuscation.Exposed;

import java.util.Date;
import java.util.List;

/**
 * GenreList contains all the genres for tv shows/movies/channels. It will be returned by OpenVideo GenreList API call.
 */

@Exposed
public class GenreList extends OpenVideoResponse {
	@SerializedName("genreList")
	private List<GenreType> mGenreList;

	@SerializedName("expires")
	private Date mExpires;

	/**
	 * Returns the stored list itself, not a copy, so changes made by the caller show up in this
	 * response.
	 */
	public List<GenreType> getContentList() {
		return mGenreList;
	}

	public void setContentList(List<GenreType> genreList) {
		this.mGenreList = genreList;
	}

	public Date getExpires() {
		return (this.mExpires != null) ? new Date(this.mExpires.getTime()) : null;
	}

	public void setExpires(Date value) {
		this.mExpires = (value != null) ? new Date(value.getTime()) : null;
	}
}
