/*
 * Checks, through ReactiveSessionRepository against StubServer, queries on session records, every
 * kind of change to them, and the publishing of events. a and b are children of alice, c and d are
 * children of a, and b starts ARCHIVED.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;

import reactor.core.publisher.Mono;

class SessionRepositoryTest extends RepositoryTestBase {

    private final ObjectId a = new ObjectId();
    private final ObjectId b = new ObjectId();
    private final ObjectId c = new ObjectId();
    private final ObjectId d = new ObjectId();
    private final SessionRecord recordA = new SessionRecord(a, alice.id(), "one", "2026-12-01", SessionStatus.ACTIVE);
    private final SessionRecord recordB = new SessionRecord(b, alice.id(), "two", "2026-12-02", SessionStatus.ARCHIVED);
    private final SessionRecord recordC = new SessionRecord(c, a, "three", "2026-12-03", SessionStatus.ACTIVE);
    private final SessionRecord recordD = new SessionRecord(d, a, "four", "2026-12-04", SessionStatus.ACTIVE);

    @Test
    void findsRecords() {
        server.records.addAll(List.of(recordA, recordB, recordC));

        assertEquals(List.of(recordC), sessions.findById(c).collectList().block());
        // recordA and recordB are the only records whose parent is alice.
        assertEquals(List.of(recordA, recordB), sessions.findAllByDefault().collectList().block());
        assertEquals(new SessionInfo(b, SessionStatus.ARCHIVED), sessions.findByKey("two", "2026-12-02").block());
        // The name matches b but the created string does not; both must match, so block returns
        // null.
        assertNull(sessions.findByKey("two", "2026-12-01").block());
        assertEquals(List.of(new SessionSummary(a, "one"), new SessionSummary(b, "two"), new SessionSummary(c, "three")),
                     sessions.findAll().collectList().block());
        // Ids are unique here, so the count for a is 1.
        assertEquals(1, sessions.countById(a).block());
    }

    @Test
    void changesRecords() {
        server.records.addAll(List.of(recordA, recordB, recordC, recordD));

        sessions.archiveById(a).block();
        assertEquals(SessionStatus.ARCHIVED, status(a));
        sessions.resetById(a).block();
        assertEquals(SessionStatus.ACTIVE, status(a));
        sessions.updateById(a, SessionStatus.ARCHIVED).block();
        assertEquals(SessionStatus.ARCHIVED, status(a));
        sessions.clearAll().block();
        // clearAll also reset b, which started ARCHIVED.
        assertEquals(List.of(SessionStatus.ACTIVE, SessionStatus.ACTIVE), List.of(status(a), status(b)));
        // ARCHIVED's ordinal, 1, is sent as the status.
        sessions.updateStatus(b, SessionStatus.ARCHIVED.ordinal()).block();
        assertEquals(SessionStatus.ARCHIVED, status(b));
        // Detaching c clears its parent, so c is no longer a child of a when a is purged below.
        sessions.detachById(c).block();
        assertNull(sessions.findById(c).blockFirst().parentId());
        sessions.deleteById(b).block();
        assertEquals(0, sessions.countById(b).block());
        sessions.purgeById(a).block();
        // b is already deleted, and purging a removed a and its remaining child d; c survives
        // because it was detached.
        assertEquals(List.of(new SessionSummary(c, "three")), sessions.findAll().collectList().block());
        sessions.deleteByName("three").block();
        assertEquals(0, sessions.countById(c).block());
        server.records.add(recordA);
        // recordA is put back so that deleteAll has something to remove.
        sessions.deleteAll().block();
        assertEquals(List.of(), sessions.findAll().collectList().block());
    }

    @Test
    void publishedEventArrivesOnEvents() throws Exception {
        final SessionEvent event = new SessionEvent(new ObjectId(), "joined");
        // The future subscribes before the event is published, because StubServer's sink replays
        // nothing to later subscribers.
        final CompletableFuture<SessionEvent> next = sessions.getEvents().next().toFuture();
        Mono.when(sessions.createPublisher(client, event)).block();
        // get gives up after five seconds rather than hang if the event never arrives.
        assertEquals(event, next.get(5, TimeUnit.SECONDS));
    }

    private SessionStatus status(final ObjectId id) {
        // Takes the first record with this id; the tests keep ids unique.
        return sessions.findById(id).blockFirst().status();
    }
}
