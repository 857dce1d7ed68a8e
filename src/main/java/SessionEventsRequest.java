/*
 * Serializable empty request; StubServer streams the session events published after the request
 * arrives.
 */
import java.io.Serializable;

public record SessionEventsRequest() implements Serializable {
}
