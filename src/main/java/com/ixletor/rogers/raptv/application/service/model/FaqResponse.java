/*
 * Holds FAQ entries that Gson parses from the "elements" array, where each FaqObject maps "index",
 * "question" and "answer" to strings.
 */
package com.ixletor.rogers.raptv.application.service.model;

import com.google.gson.annotations.SerializedName;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResponse;
import com.ixletor.rogers.raptv.obfuscation.Exposed;

import java.util.List;

@Exposed
public class FaqResponse extends OpenVideoResponse {

    /**
     * Stays null when the payload has no "elements" key, and the getter returns the live list, so
     * callers check for null before iterating.
     */
    @SerializedName("elements")
    private List<FaqObject> mElements = null;

    public List<FaqObject> getElements() {
        return mElements;
    }

    public void setElements(List<FaqObject> elements) {
        this.mElements = elements;
    }

    @Exposed
    public static final class FaqObject {

        /**
         * The index arrives as a string, so any numeric ordering is left to callers.
         */
        @SerializedName("index")
        private String mIndex;

        @SerializedName("question")
        private String mQuestion;

        @SerializedName("answer")
        private String mAnswer;

        /**
         * A public no-arg constructor lets Gson instantiate each entry.
         */
        public FaqObject() {
        }

        public final String getIndex() {
            return mIndex;
        }

        public final void setIndex(String index) {
            this.mIndex = index;
        }

        public final String getQuestion() {
            return mQuestion;
        }

        public final void setQuestion(String question) {
            this.mQuestion = question;
        }

        public final String getAnswer() {
            return mAnswer;
        }

        public final void setAnswer(String answer) {
            this.mAnswer = answer;
        }
    }
}
