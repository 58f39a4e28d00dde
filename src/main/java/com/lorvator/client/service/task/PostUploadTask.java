/*
 * Sends the PostTask form as a multipart POST. Each parameter becomes a form part, and the file
 * named by the request's filename is attached as binary. getParams adds the request id when one is
 * set.
 */
package com.lorvator.client.service.task;

import android.util.Pair;

import com.brasavan.android.restapp.SoiApplicationEnv;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.util.List;

public class PostUploadTask extends PostTask {

    @Override
    public List<Pair<String, String>> getParams() {
        List<Pair<String, String>> params = super.getParams();
        if (this.getReqId() != null) {
            params.add(new Pair<String, String>("id", this.getReqId()));
        }
        return params;
    }

    @Override
    public Request getRequest(SoiApplicationEnv env) {
        String url =  env.getUrlForEndpoint(endpoint);
        RequestBody body = null;
        body = getMultipartParamsRequestBody(new MultipartBuilder()).build();
        Request okRequest = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        return okRequest;
    }

    /**
     * Each value becomes a part body as is, typed application/x-www-form-urlencoded. The file part
     * carries only the file's base name under field "filename", e.g. /sdcard/a/pic.jpg is sent as
     * "pic.jpg".
     */
    public MultipartBuilder getMultipartParamsRequestBody(MultipartBuilder multiBuilder){
        multiBuilder.type(MultipartBuilder.FORM);
        for (Pair<String, String> pair : this.getParams()){
            Headers headers = Headers.of("Content-Disposition",
                    "form-data; name=\"" + pair.first + "\"");
            RequestBody textBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), pair.second);
            multiBuilder.addPart(headers, textBody);
        }
        if (this.getReqFilename() != null) {
            File file = new File(this.getReqFilename());
            Headers headers = Headers.of("Content-Disposition", "form-data; name=\"filename\"; filename=\"" + file.getName() + "\"");
            RequestBody textBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
            multiBuilder.addPart(headers, textBody);
        }
        return multiBuilder;
    }

}
