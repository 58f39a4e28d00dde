/*
 * Configures a post of plain text to the "text" endpoint with an empty description.
 */
package com.lorvator.client.service.task;

public class PostTextTask extends PostTask {

    public PostTextTask() {
        super();
        this.endpoint = "text";
        this.setReqType("text");
        this.setReqDescription("");
    }

}
