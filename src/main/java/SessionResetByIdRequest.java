/*
 * Serializable request; StubServer sets the status of the record with this id to ACTIVE.
 */
import java.io.Serializable;

import org.bson.types.ObjectId;

public record SessionResetByIdRequest(ObjectId id) implements Serializable {
}
