/*
 * Unchecked exception whose message puts a fixed COPPA sentence before the stored action name,
 * e.g. "share" becomes "COPPA compliance doesn't allow current action share".
 */
package com.lorvator.client.coppa;

public class CoppaComplianceException extends RuntimeException {

    public CoppaComplianceException(final String attemptedAction) {
        super(attemptedAction);
    }

    @Override
    public String getMessage() {

        return "COPPA compliance doesn't allow current action " + super.getMessage();
    }
}
