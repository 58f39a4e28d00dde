/*
 * Base for REST requests: each subclass builds an OkHttp Request from the current
 * SoiApplicationEnv, and endpoint appears in toString and in failure logs.
 */
package com.brasavan.android.restapp;

import com.squareup.okhttp.Request;

/**
 * All rest requests inherit from this base class
 */
public abstract class SoiRestRequestBase {

    public String endpoint;

    public SoiRestRequestBase() {
    }

    @Override
    public String toString() {
        return "SoiRestRequestBase{" +
                "endpoint='" + endpoint + '\'' +
                '}';
    }

    abstract public Request getRequest(SoiApplicationEnv env);

}
