/*
 * Serializable request whose id picks the presence that the feed answers with.
 */
import java.io.Serializable;

import org.bson.types.ObjectId;

public record UserPresenceFeedRequest(ObjectId id) implements Serializable {
}
