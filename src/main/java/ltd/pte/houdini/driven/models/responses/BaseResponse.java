/*
 * Base of each response type in this package: subclasses add their own payload fields to the
 * message, status and paging fields kept here. The paging fields have getters only, so they come
 * from the response body, while headers, status and message also have setters for setting them
 * locally.
 */
package ltd.pte.houdini.driven.models.responses;

import okhttp3.Headers;

/**
 * Fields every answer of the server carries. status: 1 ok, 0 invalid, -1 failure, -2 client
 * exception. headers are the HTTP headers, copied in by GenericCallback.
 */
public class BaseResponse {
    /**
     * transient keeps the headers out of JSON; Gson skips transient fields by default, so they are
     * set afterwards through setHeaders.
     */
    protected transient Headers headers;
    protected String message;
    protected int status;
    protected int page;
    protected int pageSize;
    protected int totalCount;

    public Headers getHeaders() {
        return headers;
    }

    public void setHeaders(Headers headers) {
        this.headers = headers;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPage() {
        return page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public String toString() {
        // Shows only message and status; paging fields and headers are left out.
        return "BaseResponse{" +
                "message='" + message + '\'' +
                ", status=" + status +
                '}';
    }
}
