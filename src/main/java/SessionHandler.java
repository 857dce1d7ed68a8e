import io.rsocket.RSocket;

/**
 * Responder once the session is up; it serves no request of the server.
 */
public enum SessionHandler implements RSocket {
    /**
     * Like HandshakeHandler, this relies on RSocket's defaults, which answer server requests with
     * errors.
     */
    INSTANCE
}
