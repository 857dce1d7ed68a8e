/*
 * Serializable first request on a connection, naming the protocol version; StubServer answers it
 * with nothing.
 */
import java.io.Serializable;

public record HandshakeRequest(ProtocolVersion version) implements Serializable {
}
