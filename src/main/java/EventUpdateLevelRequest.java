/*
 * Serializable request setting the level of matching events; the level is given as an EventLevel
 * ordinal.
 */
import java.io.Serializable;

import org.bson.types.ObjectId;

public record EventUpdateLevelRequest(ObjectId parentId, ObjectId groupId, int level) implements Serializable {
}
