/*
 * Reply to a coupon code action, carrying a policy id, an entitlement id and an error message.
 * toString quotes every string, so a null prints as 'null'.
 */
package com.lorvator.retrofit_2.rest.apiinterface.response;

public class CouponCodeActionResponse extends AccessActionsResponse {
    public String policyId;
    public String policyEntitlementId;
    public String errorMessage;

    @Override
    public String toString() {
        return "CouponCodeActionResponse{" +
                "policyId='" + policyId + '\'' +
                ", policyEntitlementId='" + policyEntitlementId + '\'' +
                ", errorMessage='" + errorMessage + '\'' +
                '}';
    }
}
