/*
 * Serializable request for the session records whose id equals this one.
 */
import java.io.Serializable;

import org.bson.types.ObjectId;

public record SessionFindByIdRequest(ObjectId id) implements Serializable {
}
