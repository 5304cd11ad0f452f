/*
 * Stand-in for the host platform: an unchecked exception with an error code.
 */
package kd.bos.exception;

public class KDException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public KDException(Throwable cause, ErrorCode errorCode) {
        super(errorCode.toString(), cause);
    }
}
