/*
 * Serializable record of an id and a parent id, matched on parentId.
 */
import java.io.Serializable;

import org.bson.types.ObjectId;

public record ChildRecord(ObjectId id, ObjectId parentId) implements Serializable {
}
