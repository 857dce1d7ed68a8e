/*
 * Serializable request removing the record with this id and each record whose parent id is this
 * id.
 */
import java.io.Serializable;

import org.bson.types.ObjectId;

public record SessionPurgeByIdRequest(ObjectId id) implements Serializable {
}
