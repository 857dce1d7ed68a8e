/*
 * Serializable record of an id and an owner id, matched on ownerId.
 */
import java.io.Serializable;

import org.bson.types.ObjectId;

public record EntryRecord(ObjectId id, ObjectId ownerId) implements Serializable {
}
