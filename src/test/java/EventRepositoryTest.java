/*
 * Checks, through ReactiveEventRepository, that events can be inserted, looked up by parent id and
 * group id, counted, given a new level and upserted. The tests run against the StubServer that
 * RepositoryTestBase starts.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.time.Instant;
import java.util.List;

import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;

class EventRepositoryTest extends RepositoryTestBase {

    private final ObjectId parent = new ObjectId();
    private final ObjectId group = new ObjectId();

    @Test
    void insertsAndFindsEvents() {
        final EventRecord first = events.insert(parent, group, new ObjectId(), "login", Instant.now(), EventLevel.INFO).block();
        // second shares only the parent with first, and third shares only the group, so each
        // lookup below picks out a different set.
        final EventRecord second = events.insert(parent, new ObjectId(), null, null, null, EventLevel.ERROR).block();
        final EventRecord third = events.insert(new ObjectId(), group, null, null, null, EventLevel.WARNING).block();

        assertEquals(new EventRecord(parent, second.groupId(), null, null, null, EventLevel.ERROR), second);
        assertEquals(first, events.findByIds(parent, group).block());
        // No event pairs third's parent with second's group, so the Mono is empty and block
        // returns null.
        assertNull(events.findByIds(third.parentId(), second.groupId()).block());
        assertEquals(List.of(first, second), events.findAllByParentId(parent).collectList().block());
        assertEquals(List.of(first, third), events.findAllByGroupId(group).collectList().block());
        assertEquals(1, events.countByIds(parent, group).block());
    }

    @Test
    void updatesLevel() {
        events.insert(parent, group, null, null, null, EventLevel.INFO).block();
        // The level travels as an ordinal; ERROR's ordinal is 2.
        events.updateLevel(parent, group, EventLevel.ERROR.ordinal()).block();
        assertEquals(EventLevel.ERROR, events.findByIds(parent, group).block().level());
    }

    @Test
    void upsertIsKeptUnderItsName() {
        events.upsert("nightly", 1, null).block();
        // With the same name again, the second request replaces the first one whole, mode
        // included.
        events.upsert("nightly", 2, "full").block();
        assertEquals(new EventUpsertRequest("nightly", 2, "full"), server.upserts.get("nightly"));
    }
}
