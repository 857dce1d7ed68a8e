/*
 * Checks session lookups by id, name and UUID, and the caching of the four per-id feeds. It also
 * checks lookups of the records tied to one id. All of them run against data put into the
 * StubServer from RepositoryTestBase, which already holds alice.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;
import java.util.function.Function;

import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;

import reactor.core.publisher.Flux;

class LookupTest extends RepositoryTestBase {

    @Test
    void findsSessionsByIdNameAndUuid() {
        assertEquals(alice, sessions.findSessionById(alice.id()).block());
        assertEquals(alice, events.findSessionByName("alice").block());
        assertEquals(alice, sessions.findSessionByUuid(alice.uuid()).block());
        // No session is named bob, so the Mono is empty and block returns null.
        assertNull(sessions.findSessionByName("bob").block());
    }

    @Test
    void feedsAreSharedPerIdUntilEvicted() {
        final ObjectId id = alice.id();
        // stored has the same order as feeds below, so index i pairs each feed with its value.
        final List<Object> stored = List.of(new UserPresence(id, true), new SocialProfile(id, "social"),
                                            new GameProfile(id, "game"), new Role(id, "role"));
        server.presences.put(id, (UserPresence) stored.get(0));
        server.socialProfiles.put(id, (SocialProfile) stored.get(1));
        server.gameProfiles.put(id, (GameProfile) stored.get(2));
        server.roles.put(id, (Role) stored.get(3));
        final List<Function<ObjectId, Flux<?>>> feeds = List.of(sessions::getUserPresenceFeed, sessions::getSocialProfileFeed,
                                                                sessions::getGameProfileFeed, sessions::getRoleFeed);
        for (int i = 0; i < feeds.size(); i++) {
            final Flux<?> feed = feeds.get(i).apply(id);
            // blockFirst takes one value and returns; collecting would hang on a feed that stays
            // open, as StubServer's feeds do.
            assertEquals(stored.get(i), feed.blockFirst());
            // A second call with the same id must return the very same Flux, hence assertSame
            // rather than assertEquals.
            assertSame(feed, feeds.get(i).apply(id));
            sessions.evictFeeds(id);
            // Evicting drops the cached feed, so the next call must give a different instance.
            assertNotSame(feed, feeds.get(i).apply(id));
        }
    }

    @Test
    void findsRecordsOfAnId() {
        final ObjectId other = new ObjectId();
        final ChildRecord child = new ChildRecord(new ObjectId(), alice.id());
        final SessionReference reference = new SessionReference(new ObjectId(), alice.id());
        final Account account = new Account(new ObjectId(), alice.id());
        final EntryRecord entry = new EntryRecord(new ObjectId(), alice.id());
        // Each list also gets a record for another id, which every lookup must leave out.
        server.children.addAll(List.of(child, new ChildRecord(new ObjectId(), other)));
        server.sessionReferences.addAll(List.of(reference, new SessionReference(new ObjectId(), other)));
        server.accounts.addAll(List.of(account, new Account(new ObjectId(), other)));
        server.entries.addAll(List.of(entry, new EntryRecord(new ObjectId(), other)));

        assertEquals(List.of(child), sessions.findChildren(alice.id()).collectList().block());
        // findAllForSession and findAllByAccount take no id, yet they expect only alice's records,
        // because the repository was built with alice.
        assertEquals(List.of(reference), sessions.findAllForSession().collectList().block());
        assertEquals(List.of(account), sessions.findAllByAccount().collectList().block());
        assertEquals(List.of(entry), events.findEntries(alice.id()).collectList().block());
    }
}
