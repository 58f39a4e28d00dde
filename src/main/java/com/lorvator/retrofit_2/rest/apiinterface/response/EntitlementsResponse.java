/*
 * Reply holding a list of entitlements, each pairing a policy id with an entitlement id. The
 * nested toString prints entitlementId before policyId, the reverse of field order.
 */
package com.lorvator.retrofit_2.rest.apiinterface.response;

import java.util.ArrayList;

public class EntitlementsResponse {
    public ArrayList<Entitlement> entitlements;

    public static class Entitlement {
        public String policyId;
        public String entitlementId;

        @Override
        public String toString() {
            return "Entitlement{" +
                    "entitlementId='" + entitlementId + '\'' +
                    ", policyId='" + policyId + '\'' +
                    '}';
        }
    }
}
