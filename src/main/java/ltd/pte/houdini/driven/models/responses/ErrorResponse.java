package ltd.pte.houdini.driven.models.responses;

/**
 * A failed call: the server's status and message, and the HTTP status code.
 */
public class ErrorResponse extends BaseResponse {
    private int HTTPStatusCode;

    public int getHTTPStatusCode() {
        return HTTPStatusCode;
    }

    public void setHTTPStatusCode(int HTTPStatusCode) {
        this.HTTPStatusCode = HTTPStatusCode;
    }

    @Override
    public String toString() {
        return "ErrorResponse{" +
                "HTTPStatusCode=" + HTTPStatusCode +
                ", message='" + message + '\'' +
                ", status=" + status +
                '}';
    }
}
