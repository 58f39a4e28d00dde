/*
 * Replacement for Fresco's OkHttp 2 image-pipeline backend (imagepipeline-okhttp), which no
 * registry serves in the Fresco 1.x line: the pipeline fetches with the served Fresco's own
 * network fetcher instead of the given OkHttp client.
 */
package com.facebook.imagepipeline.backends.okhttp;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.squareup.okhttp.OkHttpClient;

public class OkHttpImagePipelineConfigFactory {

    public static ImagePipelineConfig.Builder newBuilder(Context context, OkHttpClient okHttpClient) {
        return ImagePipelineConfig.newBuilder(context);
    }
}
