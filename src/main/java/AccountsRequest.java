/*
 * Serializable request; StubServer answers with the accounts whose sessionId equals this id.
 */
import java.io.Serializable;

import org.bson.types.ObjectId;

public record AccountsRequest(ObjectId id) implements Serializable {
}
