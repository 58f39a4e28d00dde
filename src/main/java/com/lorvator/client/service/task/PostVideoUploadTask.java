/*
 * Configures an upload task for video with endpoint "video", type "video", an empty description
 * and QuickTime content type.
 */
package com.lorvator.client.service.task;

public class PostVideoUploadTask extends PostUploadTask {
    public PostVideoUploadTask() {
        endpoint = "video";
        setReqType("video");
        setReqDescription("");
        setReqContentType("video/quicktime");
    }

}
