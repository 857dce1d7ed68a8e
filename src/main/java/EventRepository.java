/*
 * Declares reactive operations on event records keyed by a parent id and a group id, on top of the
 * lookups inherited from ReactiveLookupRepository. Queries return Mono or Flux of EventRecord or
 * Integer. Writes return Mono<Void>, which signals only completion or error.
 */
import java.time.Instant;

import org.bson.types.ObjectId;
import org.jetbrains.annotations.Nullable;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

public interface EventRepository extends ReactiveLookupRepository {

    Mono<Integer> countByIds(final ObjectId parentId,
                             final ObjectId groupId);

    Mono<Void> updateLevel(final ObjectId parentId,
                           final ObjectId groupId,
                           final int level);

    Flux<EventRecord> findAllByParentId(final ObjectId parentId);

    Flux<EventRecord> findAllByGroupId(final ObjectId groupId);

    /**
     * threadId, target and recorded may be null. parentId, groupId and level carry no such marker.
     */
    Mono<EventRecord> insert(final ObjectId parentId,
                             final ObjectId groupId,
                             @Nullable final ObjectId threadId,
                             @Nullable final String target,
                             @Nullable final Instant recorded,
                             final EventLevel level);

    Mono<EventRecord> findByIds(final ObjectId parentId,
                                final ObjectId groupId);

    /**
     * Unlike the other event methods, upsert is keyed by a name and an int status rather than
     * ObjectIds, and its mode may be null.
     */
    Mono<Void> upsert(final String name,
                      final int status,
                      @Nullable final String mode);
}
