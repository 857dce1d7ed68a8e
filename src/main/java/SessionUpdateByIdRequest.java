/*
 * Serializable request setting the record with this id to the given status.
 */
import java.io.Serializable;

import org.bson.types.ObjectId;

public record SessionUpdateByIdRequest(ObjectId id, SessionStatus status) implements Serializable {
}
