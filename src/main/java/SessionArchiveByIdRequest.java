/*
 * Serializable request; StubServer sets the status of the record with this id to ARCHIVED.
 */
import java.io.Serializable;

import org.bson.types.ObjectId;

public record SessionArchiveByIdRequest(ObjectId id) implements Serializable {
}
