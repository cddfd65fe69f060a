package com.ixletor.vstb.hidden.internal;

import com.ixletor.vstb.exposed.model.QPError;

import java.util.ArrayList;

/**
 * This interface should be implemented to consume variants.
 *
 */
public interface VariantListener {

    public void onVariantsRetrievalSucceeded(ArrayList<StreamingVariant> variants, Object tag);
    public void onVariantRetrievalFailed(QPError error, Object tag);
}
