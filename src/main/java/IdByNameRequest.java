/*
 * Serializable request for the ids of the sessions that have exactly this name.
 */
import java.io.Serializable;

public record IdByNameRequest(String name) implements Serializable {
}
