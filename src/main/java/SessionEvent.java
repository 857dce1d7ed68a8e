/*
 * Serializable event, published to the server and streamed back to subscribers.
 */
import java.io.Serializable;

import org.bson.types.ObjectId;

public record SessionEvent(ObjectId id, String name) implements Serializable {
}
