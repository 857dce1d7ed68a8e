/*
 * Declares lookups shared by the event and session repositories. A session is resolved from a name
 * or UUID in two steps: an id lookup, then findSessionById. The interface also declares id-keyed
 * streams, a pair count and a flush.
 */
import java.util.UUID;

import org.bson.types.ObjectId;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

public interface ReactiveLookupRepository {

    Mono<Session> findSessionById(final ObjectId _id);

    Mono<ObjectId> findIdByName(final String name);

    default Mono<Session> findSessionByName(final String name) {
        // flatMap calls findSessionById only when an id is emitted. An empty id lookup gives an
        // empty Mono, and an error from it skips the second call.
        return findIdByName(name).flatMap(this::findSessionById);
    }

    Mono<ObjectId> findIdByUuid(final UUID uuid);

    default Mono<Session> findSessionByUuid(final UUID uuid) {
        return findIdByUuid(uuid).flatMap(this::findSessionById);
    }

    Flux<ChildRecord> findChildren(final ObjectId _id);

    Flux<SessionReference> findSessions(final ObjectId _id);

    Flux<Account> findAccounts(final ObjectId _id);

    Flux<EntryRecord> findEntries(final ObjectId _id);

    Mono<Integer> countByPair(final ObjectId accountId,
                              final ObjectId gameId);

    Mono<Void> flushAll();
}
