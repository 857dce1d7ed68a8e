/*
 * Serializable request removing each session record whose id equals this one.
 */
import java.io.Serializable;

import org.bson.types.ObjectId;

public record SessionDeleteByIdRequest(ObjectId id) implements Serializable {
}
