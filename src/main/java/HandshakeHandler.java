import io.rsocket.RSocket;

/**
 * Responder during the handshake; it serves no request of the server.
 */
public enum HandshakeHandler implements RSocket {
    /**
     * No method is overridden, so RSocket's default methods refuse every server request with an
     * error.
     */
    INSTANCE
}
