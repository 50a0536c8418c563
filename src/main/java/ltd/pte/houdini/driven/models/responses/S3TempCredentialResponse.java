/*
 * Server reply that adds five strings: access key, secret access key, session token, bucket name
 * and region. Each has a getter and none has a setter.
 */
package ltd.pte.houdini.driven.models.responses;

public class S3TempCredentialResponse extends BaseResponse {
    private String accessKey;
    private String secretAccessKey;
    private String sessionToken;
    private String bucketName;
    private String region;

    public String getAccessKey() {
        return accessKey;
    }

    public String getSecretAccessKey() {
        return secretAccessKey;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getRegion() {
        return region;
    }
}
