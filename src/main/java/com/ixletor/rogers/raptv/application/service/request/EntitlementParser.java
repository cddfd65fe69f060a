/*
 * Decodes an entitlement response body as text and maps it with Gson, accepting either a single
 * object or an array.
 */
package com.ixletor.rogers.raptv.application.service.request;

import com.google.gson.Gson;
import com.ixletor.rogers.raptv.application.service.model.EntitlementResponse;
import com.ixletor.rogers.raptv.http.HttpMessage;
import com.ixletor.rogers.raptv.http.ResponseParser;
import com.ixletor.rogers.raptv.http.StringResponseParser;

import java.util.List;

final class EntitlementParser implements ResponseParser<EntitlementResponse> {

  final EntitlementRequest request;

  EntitlementParser(final EntitlementRequest request) {
    this.request = request;
  }

  @Override
  public EntitlementResponse parse(final HttpMessage message, final byte[] body) {
    final Gson gson = new Gson();
    String json = new StringResponseParser().decodeBody(message, body).trim();
    // Trimming first keeps leading whitespace from hiding the bracket. An array body yields only
    // its first element, and an empty array makes get(0) throw IndexOutOfBoundsException.
    if (json.startsWith("[")) {
      return gson.<List<EntitlementResponse>> fromJson(json, new EntitlementListTypeToken(this).getType()).get(0);
    } else {
      return gson.fromJson(json, EntitlementResponse.class);
    }
  }

}
