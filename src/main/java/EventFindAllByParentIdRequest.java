/*
 * Serializable request for all events whose parentId equals this one.
 */
import java.io.Serializable;

import org.bson.types.ObjectId;

public record EventFindAllByParentIdRequest(ObjectId parentId) implements Serializable {
}
