/*
 * Configures an upload to the "image" endpoint as type "image" with content type image/jpeg and an
 * empty description.
 */
package com.lorvator.client.service.task;

public class PostPhotoTask extends PostUploadTask {

    public PostPhotoTask() {
        super();
        this.endpoint = "image";
        this.setReqType("image");
        this.setReqDescription("");
        this.setReqContentType("image/jpeg");
    }


}
