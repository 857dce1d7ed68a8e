/*
 * Serializable request; StubServer answers with the first event that matches both ids.
 */
import java.io.Serializable;

import org.bson.types.ObjectId;

public record EventFindByIdsRequest(ObjectId parentId, ObjectId groupId) implements Serializable {
}
