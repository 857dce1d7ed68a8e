/*
 * Serializable session record; its parentId can be set to null, and created is a plain string.
 */
import java.io.Serializable;

import org.bson.types.ObjectId;

public record SessionRecord(ObjectId id, ObjectId parentId, String name, String created, SessionStatus status) implements Serializable {
}
