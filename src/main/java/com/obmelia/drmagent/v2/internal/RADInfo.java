/*
 * Holds four activation values, where -1 means not set. The date getters turn a set value into a
 * Date and an unset one into null. The identifier and type getters return -1 unchanged.
 */
package com.obmelia.drmagent.v2.internal;

import java.util.Date;

/**
 * Runtime activation data details, filled in by the native layer when the agent is initialized.
 * A field left at -1 was not set.
 */
final class RADInfo {
    long customerIdentifier = -1;
    long generationDate = -1;
    long expirationDate = -1;
    int type = -1;

    long getCustomerIdentifier() {
        return customerIdentifier;
    }

    Date getGenerationDate() {
        // The stored long is handed to the Date constructor as is, so it is read as milliseconds
        // since the epoch.
        return generationDate == -1 ? null : new Date(generationDate);
    }

    Date getExpirationDate() {
        return expirationDate == -1 ? null : new Date(expirationDate);
    }

    int getType() {
        return type;
    }
}
