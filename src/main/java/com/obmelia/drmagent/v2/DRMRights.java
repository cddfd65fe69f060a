/*
 * Immutable record of a content item's rights status with an optional start and end date. The
 * one-argument constructor leaves both dates null, for statuses where no period is known.
 */
package com.obmelia.drmagent.v2;

import java.util.Date;

/**
 * The rights status of a content item, with the period the rights cover when it is known.
 */
public class DRMRights {

    /**
     * The status of the rights.
     */
    public enum DRMRightsType {
        /**
         * Rights exist and allow playback now.
         */
        VALID,

        /**
         * Rights existed but have run out.
         */
        EXPIRED,

        /**
         * There are no rights for the content.
         */
        NO_RIGHTS,

        /**
         * Rights exist but only start later.
         */
        RIGHTS_IN_FUTURE,

        /**
         * Rights are fetched when playback asks for them.
         */
        RIGHTS_ON_DEMAND,

        /**
         * The rights are time based and the clock can not be trusted.
         */
        UNTRUSTED_TIME,

        /**
         * The status could not be determined.
         */
        UNKNOWN
    }

    private final DRMRightsType mDRMRightsType;
    /**
     * The Date objects are stored as given, not copied, so they are shared with whoever built this
     * object, and changing one of them changes what the getters return.
     */
    private final Date mStartDate;
    private final Date mEndDate;

    /**
     * @param drmRightsType the status
     */
    public DRMRights(final DRMRightsType drmRightsType) {
        // Delegates with two nulls, so getStartDate and getEndDate both return null for rights
        // built this way.
        this(drmRightsType, null, null);
    }

    /**
     * @param drmRightsType the status
     * @param startDate start of the rights period, or null if not known
     * @param endDate end of the rights period, or null if not known
     */
    public DRMRights(final DRMRightsType drmRightsType, final Date startDate, final Date endDate) {
        mDRMRightsType = drmRightsType;
        mStartDate = startDate;
        mEndDate = endDate;
    }

    /**
     * @return the status of the rights
     */
    public DRMRightsType getDRMRightsType() {
        return mDRMRightsType;
    }

    /**
     * @return the start of the rights period, or null
     */
    public Date getStartDate() {
        return mStartDate;
    }

    /**
     * @return the end of the rights period, or null
     */
    public Date getEndDate() {
        return mEndDate;
    }

    @Override
    public String toString() {
        // Each date prints through Date.toString, and a missing date prints as null.
        return "DRMRights{" +
                "mDRMRightsType=" + mDRMRightsType +
                ", mStartDate=" + mStartDate +
                ", mEndDate=" + mEndDate +
                '}';
    }
}
