/*
 * Serializable request whose id picks the game profile that the feed answers with.
 */
import java.io.Serializable;

import org.bson.types.ObjectId;

public record GameProfileFeedRequest(ObjectId id) implements Serializable {
}
