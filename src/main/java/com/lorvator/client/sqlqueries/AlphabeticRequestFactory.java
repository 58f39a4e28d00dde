package com.lorvator.client.sqlqueries;

public class AlphabeticRequestFactory {
    /**
     * A private constructor prevents instantiation; this class has no members.
     */
    private AlphabeticRequestFactory() {
    }
}
