/*
 * Serializable request for all events whose groupId equals this one.
 */
import java.io.Serializable;

import org.bson.types.ObjectId;

public record EventFindAllByGroupIdRequest(ObjectId groupId) implements Serializable {
}
