/*
 * Declares int codes 1 to 5 for campaign types. Only COUPON and LOTTERY are public. CampaignType
 * is a member-less annotation kept only in source.
 */
package com.ixvalio.antecipadosdk.Enums;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class IxvalioCampaignType {
    public static final int COUPON = 1;
    private static final int PRIZE_GIVING = 2;
    private static final int SEALED = 3;
    public static final int LOTTERY = 4;
    private static final int FLOOR_PLAN = 5;

    @Retention(RetentionPolicy.SOURCE)
    public @interface CampaignType{}
}
