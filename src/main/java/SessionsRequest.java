/*
 * Serializable request whose id StubServer compares with each reference's sessionId.
 */
import java.io.Serializable;

import org.bson.types.ObjectId;

public record SessionsRequest(ObjectId id) implements Serializable {
}
