package com.lorvator.client.host;

import com.facebook.imagepipeline.core.ImagePipelineExperiments;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: the JVM has none of Fresco's native libraries, so its image pipeline runs
 * on the Java memory chunks and decoders it keeps for a device without them.
 */
@Implements(ImagePipelineExperiments.class)
public class ShadowImagePipelineExperiments {

    @Implementation
    public boolean isNativeCodeDisabled() {
        return true;
    }
}
