/*
 * Serializable record of an id and a session id, which StubServer matches on.
 */
import java.io.Serializable;

import org.bson.types.ObjectId;

public record Account(ObjectId id, ObjectId sessionId) implements Serializable {
}
