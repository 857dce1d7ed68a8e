/*
 * Serializable request; StubServer counts the events that match both the parent id and the group
 * id.
 */
import java.io.Serializable;

import org.bson.types.ObjectId;

public record EventCountByIdsRequest(ObjectId parentId, ObjectId groupId) implements Serializable {
}
