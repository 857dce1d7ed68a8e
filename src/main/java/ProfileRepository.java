/*
 * Contract for a codec registry and four feeds, each of them keyed by one ObjectId.
 */
import org.bson.types.ObjectId;

import reactor.core.publisher.Flux;

public interface ProfileRepository {

    CodecSet getCodecRegistry();

    Flux<UserPresence> getUserPresenceFeed(final ObjectId id);

    Flux<SocialProfile> getSocialProfileFeed(final ObjectId id);

    Flux<GameProfile> getGameProfileFeed(final ObjectId id);

    Flux<Role> getRoleFeed(final ObjectId id);
}
