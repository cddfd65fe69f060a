/*
 * Subclasses Gson's TypeToken so that getType() captures the generic List of EntitlementResponse,
 * which a plain class literal cannot express.
 */
package com.ixletor.rogers.raptv.application.service.request;

import com.google.gson.reflect.TypeToken;
import com.ixletor.rogers.raptv.application.service.model.EntitlementResponse;

import java.util.List;

final class EntitlementListTypeToken extends TypeToken<List<EntitlementResponse>> {

  final EntitlementParser parser;

  EntitlementListTypeToken(final EntitlementParser parser) {
    this.parser = parser;
  }

}
