/*
 * Serializable request for the session records whose parent id equals this one.
 */
import java.io.Serializable;

import org.bson.types.ObjectId;

public record SessionFindByParentIdRequest(ObjectId id) implements Serializable {
}
