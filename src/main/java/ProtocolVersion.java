/**
 * Protocol versions that a HandshakeRequest can name; V1 is the only one.
 */
public enum ProtocolVersion {
    V1
}
