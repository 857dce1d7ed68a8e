/*
 * Serializable request whose id StubServer compares with each entry's ownerId.
 */
import java.io.Serializable;

import org.bson.types.ObjectId;

public record EntriesRequest(ObjectId id) implements Serializable {
}
