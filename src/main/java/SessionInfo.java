/*
 * Serializable answer to a lookup by key: the record's id and its status.
 */
import java.io.Serializable;

import org.bson.types.ObjectId;

public record SessionInfo(ObjectId id, SessionStatus status) implements Serializable {
}
