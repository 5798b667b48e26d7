package ir.braderio.teentaak.Controller.Extention;

/**
 * The outcome flag of a server reply, as parseCheck reads it: the envelope's "success" value
 * (1 means the request was accepted), or null when the reply carries none. Callers read the same
 * value under several names, so every getter returns it.
 */
public final class ResponseStatus {
    private final Integer status;

    public ResponseStatus(Integer status) {
        this.status = status;
    }

    public Integer getStatus() {
        return status;
    }

    public Integer status() {
        return status;
    }

    public Integer getCode() {
        return status;
    }

    public Integer getValue() {
        return status;
    }

    public Integer getSuccess() {
        return status;
    }

    public Integer getData() {
        return status;
    }

    public Integer getFirst() {
        return status;
    }

    /** The same value under the obscured name ServiceCategory/ServiceComments call: {@code parseCheck().a()}. */
    public Integer a() {
        return status;
    }
}
