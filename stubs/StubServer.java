/*
 * Stand-in for the backend server, which can't be had here. A plain RSocket TCP server on
 * localhost that decodes each request with CodecSet and answers from the records kept in its
 * public collections, which the example and the tests fill. It is no part of the library.
 */
import io.rsocket.Payload;
import io.rsocket.SocketAcceptor;
import io.rsocket.core.RSocketServer;
import io.rsocket.transport.netty.server.CloseableChannel;
import io.rsocket.transport.netty.server.TcpServerTransport;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

import org.bson.types.ObjectId;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;
import reactor.core.publisher.Sinks;

public class StubServer {

    public final List<Session> sessions = new CopyOnWriteArrayList<>();
    public final Map<ObjectId, UserPresence> presences = new ConcurrentHashMap<>();
    public final Map<ObjectId, SocialProfile> socialProfiles = new ConcurrentHashMap<>();
    public final Map<ObjectId, GameProfile> gameProfiles = new ConcurrentHashMap<>();
    public final Map<ObjectId, Role> roles = new ConcurrentHashMap<>();
    public final List<ChildRecord> children = new CopyOnWriteArrayList<>();
    public final List<SessionReference> sessionReferences = new CopyOnWriteArrayList<>();
    public final List<Account> accounts = new CopyOnWriteArrayList<>();
    public final List<EntryRecord> entries = new CopyOnWriteArrayList<>();
    public final List<SessionRecord> records = new CopyOnWriteArrayList<>();
    public final List<EventRecord> events = new CopyOnWriteArrayList<>();
    public final Map<String, EventUpsertRequest> upserts = new ConcurrentHashMap<>();

    private final Sinks.Many<SessionEvent> sessionEvents = Sinks.many().multicast().directBestEffort();

    private final CodecSet codecs = new CodecSet();
    private final CloseableChannel channel;

    public StubServer(final int port) {
        channel = RSocketServer.create(SocketAcceptor.forRequestStream(this::answer))
                               .bindNow(TcpServerTransport.create("localhost", port));
    }

    public InetSocketAddress address() { return channel.address(); }

    public void close() { channel.dispose(); }

    private Flux<Payload> answer(final Payload payload) {
        return Flux.defer(() -> answer(codecs.decode(payload))).map(codecs::encode);
    }

    private Flux<?> answer(final Object request) {
        if (request instanceof HandshakeRequest) {
            return Flux.empty();
        }
        if (request instanceof SessionRequest r) {
            return matching(sessions, s -> s.id().equals(r.id()));
        }
        if (request instanceof IdByNameRequest r) {
            return matching(sessions, s -> s.name().equals(r.name())).map(Session::id);
        }
        if (request instanceof IdByUuidRequest r) {
            return matching(sessions, s -> s.uuid().equals(r.uuid())).map(Session::id);
        }
        if (request instanceof UserPresenceFeedRequest r) {
            return feed(presences.get(r.id()));
        }
        if (request instanceof SocialProfileFeedRequest r) {
            return feed(socialProfiles.get(r.id()));
        }
        if (request instanceof GameProfileFeedRequest r) {
            return feed(gameProfiles.get(r.id()));
        }
        if (request instanceof RoleFeedRequest r) {
            return feed(roles.get(r.id()));
        }
        if (request instanceof ChildrenRequest r) {
            return matching(children, c -> r.id().equals(c.parentId()));
        }
        if (request instanceof SessionsRequest r) {
            return matching(sessionReferences, s -> r.id().equals(s.sessionId()));
        }
        if (request instanceof AccountsRequest r) {
            return matching(accounts, a -> r.id().equals(a.sessionId()));
        }
        if (request instanceof EntriesRequest r) {
            return matching(entries, e -> r.id().equals(e.ownerId()));
        }
        if (request instanceof SessionFindByIdRequest r) {
            return matching(records, s -> r.id().equals(s.id()));
        }
        if (request instanceof SessionFindByParentIdRequest r) {
            return matching(records, s -> r.id().equals(s.parentId()));
        }
        if (request instanceof SessionFindByKeyRequest r) {
            return matching(records, s -> r.name().equals(s.name()) && r.created().equals(s.created()))
                    .take(1).map(s -> new SessionInfo(s.id(), s.status()));
        }
        if (request instanceof SessionFindAllRequest) {
            return Flux.fromIterable(records).map(s -> new SessionSummary(s.id(), s.name()));
        }
        if (request instanceof SessionCountByIdRequest r) {
            return matching(records, s -> r.id().equals(s.id())).count().map(Long::intValue).flux();
        }
        if (request instanceof SessionDeleteAllRequest) {
            return done(records::clear);
        }
        if (request instanceof SessionDeleteByIdRequest r) {
            return done(() -> records.removeIf(s -> r.id().equals(s.id())));
        }
        if (request instanceof SessionDeleteByNameRequest r) {
            return done(() -> records.removeIf(s -> r.name().equals(s.name())));
        }
        if (request instanceof SessionPurgeByIdRequest r) {
            return done(() -> records.removeIf(s -> r.id().equals(s.id()) || r.id().equals(s.parentId())));
        }
        if (request instanceof SessionArchiveByIdRequest r) {
            return update(r.id(), s -> withStatus(s, SessionStatus.ARCHIVED));
        }
        if (request instanceof SessionResetByIdRequest r) {
            return update(r.id(), s -> withStatus(s, SessionStatus.ACTIVE));
        }
        if (request instanceof SessionClearAllRequest) {
            return done(() -> records.replaceAll(s -> withStatus(s, SessionStatus.ACTIVE)));
        }
        if (request instanceof SessionDetachByIdRequest r) {
            return update(r.id(), s -> new SessionRecord(s.id(), null, s.name(), s.created(), s.status()));
        }
        if (request instanceof SessionUpdateByIdRequest r) {
            return update(r.id(), s -> withStatus(s, r.status()));
        }
        if (request instanceof SessionUpdateStatusRequest r) {
            return update(r.id(), s -> withStatus(s, SessionStatus.values()[r.status()]));
        }
        if (request instanceof SessionEventsRequest) {
            return sessionEvents.asFlux();
        }
        if (request instanceof SessionEvent e) {
            return done(() -> sessionEvents.tryEmitNext(e));
        }
        if (request instanceof EventInsertRequest r) {
            final EventRecord record = new EventRecord(r.parentId(), r.groupId(), r.threadId(), r.target(), r.recorded(), r.level());
            events.add(record);
            return Flux.just(record);
        }
        if (request instanceof EventFindByIdsRequest r) {
            return matching(events, e -> sameIds(e, r.parentId(), r.groupId())).take(1);
        }
        if (request instanceof EventFindAllByParentIdRequest r) {
            return matching(events, e -> r.parentId().equals(e.parentId()));
        }
        if (request instanceof EventFindAllByGroupIdRequest r) {
            return matching(events, e -> r.groupId().equals(e.groupId()));
        }
        if (request instanceof EventCountByIdsRequest r) {
            return matching(events, e -> sameIds(e, r.parentId(), r.groupId())).count().map(Long::intValue).flux();
        }
        if (request instanceof EventUpdateLevelRequest r) {
            return done(() -> events.replaceAll(e -> !sameIds(e, r.parentId(), r.groupId()) ? e
                    : new EventRecord(e.parentId(), e.groupId(), e.threadId(), e.target(), e.recorded(), EventLevel.values()[r.level()])));
        }
        if (request instanceof EventUpsertRequest r) {
            return done(() -> upserts.put(r.name(), r));
        }
        return Flux.error(new IllegalArgumentException("No answer for " + request));
    }

    private static boolean sameIds(final EventRecord e, final ObjectId parentId, final ObjectId groupId) {
        return parentId.equals(e.parentId()) && groupId.equals(e.groupId());
    }

    private Flux<?> update(final ObjectId id, final UnaryOperator<SessionRecord> change) {
        return done(() -> records.replaceAll(s -> id.equals(s.id()) ? change.apply(s) : s));
    }

    private static SessionRecord withStatus(final SessionRecord s, final SessionStatus status) {
        return new SessionRecord(s.id(), s.parentId(), s.name(), s.created(), status);
    }

    private static Flux<?> done(final Runnable change) {
        change.run();
        return Flux.empty();
    }

    private static <T> Flux<T> matching(final List<T> records, final Predicate<T> test) {
        return Flux.fromIterable(records).filter(test);
    }

    private static Flux<Object> feed(final Object value) {
        return Mono.justOrEmpty(value).concatWith(Mono.never());
    }
}
