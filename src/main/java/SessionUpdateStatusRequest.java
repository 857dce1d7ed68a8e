/*
 * Serializable request setting a record's status from a SessionStatus ordinal.
 */
import java.io.Serializable;

import org.bson.types.ObjectId;

public record SessionUpdateStatusRequest(ObjectId id, int status) implements Serializable {
}
