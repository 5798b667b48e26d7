package ir.braderio.teentaak.Controller.Extention;

/**
 * The "errors" object of a server reply, as getErrors reads it: the message to show and the
 * error code (401001 is an invalid token). Both are null when the reply has no errors object.
 * Callers read the message under several names, so those getters all return it.
 */
public final class ResponseError {
    private final String message;
    private final Integer code;

    public ResponseError(String message, Integer code) {
        this.message = message;
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public String message() {
        return message;
    }

    public String getValue() {
        return message;
    }

    public String getData() {
        return message;
    }

    public String getFirst() {
        return message;
    }

    public String getText() {
        return message;
    }

    /** The message under the obscured name ServiceCategoryFragment shows: {@code getErrors().a()}. */
    public String a() {
        return message;
    }

    public Integer getCode() {
        return code;
    }

    public Integer getErrorCode() {
        return code;
    }
}
