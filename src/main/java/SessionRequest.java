/*
 * Serializable request for the sessions whose id equals this one.
 */
import java.io.Serializable;

import org.bson.types.ObjectId;

public record SessionRequest(ObjectId id) implements Serializable {
}
