/*
 * Answers membership questions by handing them straight to BillingManager's stored level. It keeps
 * no state and adds no logic of its own, so the level and the premium flag come from whatever
 * BillingManager last stored.
 */
package com.galmenix.fm.dataMng;

import android.content.Context;

/**
 * The user's premium membership, as the billing manager has stored it.
 */
public class MembershipManager {

    /**
     * 0-based position of the user's level in AppConstants.MEMBER_LEVELS (and R.array.array_members);
     * -1 for a free user.
     */
    public static int getMemberType(Context context) {
        return BillingManager.findMemberLevelIndex(context);
    }

    /**
     * True when the user holds a valid member level.
     */
    public static boolean isPremium(Context context) {
        return BillingManager.isMemberLevelValid(context);
    }
}
