/*
 * Serializable empty request; StubServer removes every session record when it gets one.
 */
import java.io.Serializable;

public record SessionDeleteAllRequest() implements Serializable {
}
