/*
 * Turns a JSON array of FAQ entries into one FaqResponse for Gson. deserialize ignores the
 * requested type and the context and hands the element to parseFaqResponse. That method reads the
 * optional "index", "question" and "answer" strings of each array element and keeps, in array
 * order, only entries that have both an index and a question. Any runtime failure while reading,
 * such as a root that is not an array or an element that is not an object, is rethrown as
 * JsonParseException.
 */
package com.ixletor.rogers.raptv.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.ixletor.rogers.raptv.application.service.model.FaqResponse;
import com.ixletor.rogers.raptv.application.service.model.FaqResponse.FaqObject;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Custom deserializer for FAQ APIs
 */
public final class FaqResponseDeserializer implements JsonDeserializer {

    @Override
    public final Object deserialize(JsonElement element, Type type, JsonDeserializationContext context){
        return parseFaqResponse(element);
    }

    /**
     * Parse FAQ Response
     */
    private static FaqResponse parseFaqResponse(JsonElement element) {
        // An empty array or an array whose entries are all skipped still yields a FaqResponse,
        // with an empty list rather than null.
        List<FaqObject> elements = new LinkedList<FaqObject>();
        try {
            JsonArray json = element.getAsJsonArray();
            for (JsonElement jsonElement : json) {
                JsonObject jelement = jsonElement.getAsJsonObject();

                // Each value starts null, so a missing key counts as empty. A missing answer does
                // not cause a skip and is stored as null.
                String index = null;
                String question = null;
                String answer = null;

                if (jelement.has("index")) {
                    // getAsString fails on a JSON object value, which lands in the catch below,
                    // while a number such as 3 comes back as "3".
                    index = jelement.get("index").getAsString();
                }
                if (jelement.has("question")) {
                    question = jelement.get("question").getAsString();
                }

                if (jelement.has("answer")) {
                    answer = jelement.get("answer").getAsString();
                }

                // entries without index or question are skipped
                if (StringUtils.isEmpty(index) || StringUtils.isEmpty(question)) {
                    continue;
                }

                FaqObject faqObject = new FaqObject();
                faqObject.setIndex(index);
                faqObject.setQuestion(question);
                faqObject.setAnswer(answer);
                elements.add(faqObject);
            }
        } catch (RuntimeException e) {
            // Gives callers one exception type for every failure, with the original error kept as
            // the cause.
            throw new JsonParseException("JsonParseException: ", e);
        }
        FaqResponse faqResponse = new FaqResponse();
        faqResponse.setElements(elements);
        return faqResponse;
    }
}
