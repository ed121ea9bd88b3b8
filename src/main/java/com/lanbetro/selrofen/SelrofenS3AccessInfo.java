/*
 * Holds the API key, secret, URL and bucket ID needed to reach S3 storage, set once by the
 * constructor and read through getters.
 */
package com.lanbetro.selrofen;

public class SelrofenS3AccessInfo {

    private String apiKey;
    private String secret;
    private String url;
    private String bucketID;

    public SelrofenS3AccessInfo(String apiKey, String secret, String url, String bucketID) {
        this.apiKey = apiKey;
        this.secret = secret;
        this.url = url;
        this.bucketID = bucketID;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getSecret() {
        return secret;
    }

    public String getUrl() {
        return url;
    }

    public String getBucketID() {
        return bucketID;
    }
}
