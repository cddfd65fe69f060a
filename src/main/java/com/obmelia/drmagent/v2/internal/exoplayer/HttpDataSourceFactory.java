/*
 * Abstracts how renderer builders obtain the HttpDataSource they load through.
 */
package com.obmelia.drmagent.v2.internal.exoplayer;

import com.obmelia.android.exoplayer.upstream.HttpDataSource;

public interface HttpDataSourceFactory
{
  HttpDataSource createDataSource();
}
