/*
 * Serializable request whose id picks the social profile that the feed answers with.
 */
import java.io.Serializable;

import org.bson.types.ObjectId;

public record SocialProfileFeedRequest(ObjectId id) implements Serializable {
}
