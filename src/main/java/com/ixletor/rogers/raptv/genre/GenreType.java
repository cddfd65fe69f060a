/*
 * Gson fills this from the JSON fields "name" and "soaGenreId". The id has no setter, so only
 * deserialization sets it, while code can also change the name.
 */
package com.ixletor.rogers.raptv.genre;

import com.google.gson.annotations.SerializedName;
import com.ixletor.rogers.raptv.obfuscation.Exposed;

/**
 * One genre of a GenreList: its display name and the id that the list requests filter by.
 */
@Exposed
public class GenreType {
	@SerializedName("name")
	private String mName;

	@SerializedName("soaGenreId")
	private String mSoaGenreId;

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getSoaGenreId() {
		return mSoaGenreId;
	}

	/** The genre dialog's rows show this. */
	@Override
	public String toString() {
		return mName;
	}
}
