/*
 * Declares session operations for a repository bound to one Session. getSession supplies the id
 * that the default methods pass to the inherited lookups, so callers of those defaults need no
 * session id. The remaining methods are id- or name-keyed queries and writes, plus the event
 * stream.
 */
import org.bson.types.ObjectId;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

public interface SessionRepository extends ReactiveLookupRepository {

    Session getSession();

    /**
     * getSession is called on each invocation. If it returns null, these defaults throw
     * NullPointerException when getId is called.
     */
    default Flux<SessionReference> findAllForSession() { return findSessions(getSession().getId()); }

    default Flux<Account> findAllByAccount() { return findAccounts(getSession().getId()); }

    /**
     * The caller's id goes into countByPair's first (accountId) slot and the bound session's id
     * into the second (gameId) slot.
     */
    default Mono<Integer> countBySession(final ObjectId _id) { return countByPair(_id, getSession().getId()); }

    Flux<SessionEvent> getEvents();

    Flux<SessionRecord> findById(final ObjectId _id);

    /**
     * Uses the bound session's id as the parent id for findByParentId.
     */
    default Flux<SessionRecord> findAllByDefault() { return findByParentId(getSession().getId()); }

    Flux<SessionRecord> findByParentId(final ObjectId _id);

    Mono<SessionInfo> findByKey(final String name,
                                final String created);

    Mono<Void> deleteAll();

    Mono<Void> deleteById(final ObjectId _id);

    Mono<Void> archiveById(final ObjectId _id);

    Mono<Void> detachById(final ObjectId _id);

    Mono<Void> resetById(final ObjectId _id);

    Mono<Void> deleteByName(final String name);

    Mono<Void> purgeById(final ObjectId _id);

    Mono<Void> updateById(final ObjectId _id,
                          final SessionStatus status);

    Mono<Void> clearAll();

    Mono<Integer> countById(final ObjectId _id);

    Mono<Void> updateStatus(final ObjectId _id,
                            final int status);

    Flux<SessionSummary> findAll();
}
