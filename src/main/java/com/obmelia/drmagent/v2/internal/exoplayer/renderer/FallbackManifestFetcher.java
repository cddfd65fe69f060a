/*
 * Hands the chunk sources a manifest even when the superclass has none: whenever the inherited
 * getManifest returns null, the manifest passed to the constructor is returned instead.
 */
package com.obmelia.drmagent.v2.internal.exoplayer.renderer;

import com.obmelia.android.exoplayer.upstream.HttpDataSource;
import com.obmelia.android.exoplayer.upstream.UriLoadable;
import com.obmelia.android.exoplayer.util.ManifestFetcher;

public final class FallbackManifestFetcher<T> extends ManifestFetcher<T> {

  final Object fallbackManifest;

  public FallbackManifestFetcher(final String url, final T fallbackManifest,
                                 final HttpDataSource dataSource, final UriLoadable.Parser<T> parser) {
    super(url, dataSource, parser);

    this.fallbackManifest = fallbackManifest;
  }

  @Override
  @SuppressWarnings("unchecked")
  public final T getManifest() {
    T manifest = super.getManifest();
    if (manifest == null) {
      // The unchecked cast holds because the constructor only ever stores a T in this field.
      manifest = (T) fallbackManifest;
    }
    return manifest;
  }
}
