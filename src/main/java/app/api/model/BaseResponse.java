/*
 * Common envelope for API responses: a message, status and success flags, and an integer code. The
 * response classes shown extend it, most of them adding a data field.
 */
package app.api.model;

/**
 * Base API response - DTO for network communication
 */
public class BaseResponse {

    private String message;
    private boolean status;
    private boolean success;
    private String number;

    /**
     * The code stays 0 until setCode is called.
     */
    private int code = 0;
    private int version = 87;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    /**
     * status and success are separate flags, and only success has a setter.
     */
    public boolean isStatus() {
        return status;
    }

    public boolean isSuccess() {
        return success;
    }
}
