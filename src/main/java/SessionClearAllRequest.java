/*
 * Serializable empty request; StubServer sets the status of every record back to ACTIVE.
 */
import java.io.Serializable;

public record SessionClearAllRequest() implements Serializable {
}
