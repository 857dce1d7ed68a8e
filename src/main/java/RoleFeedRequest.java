/*
 * Serializable request whose id picks the role that the feed answers with.
 */
import java.io.Serializable;

import org.bson.types.ObjectId;

public record RoleFeedRequest(ObjectId id) implements Serializable {
}
