/*
 * Serializable request holding every field of an EventRecord; StubServer stores the record and
 * sends it back.
 */
import java.io.Serializable;
import java.time.Instant;

import org.bson.types.ObjectId;

public record EventInsertRequest(ObjectId parentId, ObjectId groupId, ObjectId threadId, String target, Instant recorded, EventLevel level) implements Serializable {
}
