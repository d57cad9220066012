/*
 * Pairs each legal document with a title string resource and the numeric clause type that
 * NCCUserClauseActivity posts to /user/clause. The values 1, 3 and 5 identify the three documents.
 */
package com.bririria.coupon.coupong.setting;

import com.bririria.coupon.coupong.R;

public enum  ClauseType {
    ACCESS_TERMS(R.string.service_info_access_terms, 1),
    INFORMATION_POLICY(R.string.service_info_individual_information_policy, 3),
    LICENSE(R.string.service_info_license, 5);

    private int titleRes;
    private int clauseType;

    ClauseType(int titleRes, int type) {
        this.titleRes = titleRes;
        clauseType = type;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getClauseType() {
        return clauseType;
    }
}
