package com.ixletor.rogers.raptv.gridview;

import com.ixletor.rogers.raptv.genre.GenreType;

/** An immutable class that represents the data in a {@link GenreSpinnerAdapter}. */
public final class GenreItem {
	public GenreItem(GenreType genreType) {
		this.genreType = genreType;
	}

	public final GenreType getGenreType() {
		return this.genreType;
	}

	@Override
	public final String toString() {
		// Throws if the genre type is null; the spinner uses this as the row text.
		return this.genreType.getName();
	}

	private final GenreType genreType;
}
