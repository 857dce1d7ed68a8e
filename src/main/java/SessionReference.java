/*
 * Serializable record of an id and a session id, matched on sessionId.
 */
import java.io.Serializable;

import org.bson.types.ObjectId;

public record SessionReference(ObjectId id, ObjectId sessionId) implements Serializable {
}
