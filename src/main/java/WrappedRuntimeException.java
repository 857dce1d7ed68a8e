/**
 * Unchecked exception with an optional cause, which the repositories' catch blocks rethrow
 * unchanged.
 */
public class WrappedRuntimeException extends RuntimeException {
    public WrappedRuntimeException() { super(); }

    public WrappedRuntimeException(final Throwable cause) {
        super(cause);
    }

    private static final long serialVersionUID = 0xd3ad0b2906bd17e0L;
}
