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

import org.bson.types.ObjectId;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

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
        return Flux.error(new IllegalArgumentException("No answer for " + request));
    }

    private static <T> Flux<T> matching(final List<T> records, final Predicate<T> test) {
        return Flux.fromIterable(records).filter(test);
    }

    private static Flux<Object> feed(final Object value) {
        return Mono.justOrEmpty(value).concatWith(Mono.never());
    }
}
