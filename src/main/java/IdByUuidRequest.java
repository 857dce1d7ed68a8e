/*
 * Serializable request for the ids of the sessions that have this UUID.
 */
import java.io.Serializable;
import java.util.UUID;

public record IdByUuidRequest(UUID uuid) implements Serializable {
}
