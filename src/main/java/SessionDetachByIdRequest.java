/*
 * Serializable request; StubServer sets the parent id of the record with this id to null.
 */
import java.io.Serializable;

import org.bson.types.ObjectId;

public record SessionDetachByIdRequest(ObjectId id) implements Serializable {
}
