/*
 * Runs a StubServer on a free port, fills it with one session and records tied to it, and connects
 * a client with the handshake. It then prints lookups and changes made through both repositories.
 * The session repository needs the Session that the event repository finds first, and is then
 * registered on the client.
 */
import io.rsocket.core.RSocketConnector;
import io.rsocket.transport.netty.client.TcpClientTransport;

import java.net.InetSocketAddress;
import java.time.Instant;
import java.util.UUID;

import org.bson.types.ObjectId;

import reactor.core.publisher.Mono;

/**
 * Starts the stand-in server with a few records, connects to it and prints some lookups.
 */
public class Example {

    /** Connects as ConnectionManager.buildClient does, handshake included. */
    public static RpcClient connect(final InetSocketAddress address) {
        // block waits until the TCP connection is up and the socket is attached, so the client can
        // send at once.
        final RpcClient client = RpcClients.connect(RSocketConnector::create, TcpClientTransport.create(address)).block();
        client.setHandler(() -> HandshakeHandler.INSTANCE);
        // Mono.when waits for the handshake stream to end before the handler switches; StubServer
        // answers a HandshakeRequest with no items.
        Mono.when(client.send(new HandshakeRequest(ProtocolVersion.V1))).block();
        client.setHandler(() -> SessionHandler.INSTANCE);
        return client;
    }

    public static void main(final String[] args) {
        // Port 0 lets the system pick a free port, and address() reports the port that was bound.
        final StubServer server = new StubServer(0);
        final Session alice = new Session(new ObjectId(), "alice", UUID.randomUUID());
        server.sessions.add(alice);
        server.presences.put(alice.id(), new UserPresence(alice.id(), true));
        server.roles.put(alice.id(), new Role(alice.id(), "moderator"));
        server.children.add(new ChildRecord(new ObjectId(), alice.id()));
        server.accounts.add(new Account(new ObjectId(), alice.id()));
        final ObjectId first = new ObjectId();
        server.records.add(new SessionRecord(first, alice.id(), "first", "2026-12-01", SessionStatus.ACTIVE));
        server.records.add(new SessionRecord(new ObjectId(), alice.id(), "second", "2026-12-02", SessionStatus.ACTIVE));

        final RpcClient client = connect(server.address());
        final Session session = new ReactiveEventRepository(client).findSessionByName("alice").block();
        final ReactiveSessionRepository repository = new ReactiveSessionRepository(client, session);
        client.setRepository(repository);

        System.out.println("session by name:  " + session);
        System.out.println("session by uuid:  " + repository.findSessionByUuid(alice.uuid()).block());
        // blockFirst takes only the first value; collecting would wait for the feed to end, and
        // StubServer's feeds stay open after their value.
        System.out.println("presence feed:    " + repository.getUserPresenceFeed(alice.id()).blockFirst());
        System.out.println("role feed:        " + repository.getRoleFeed(alice.id()).blockFirst());
        System.out.println("children:         " + repository.findChildren(alice.id()).collectList().block());
        System.out.println("accounts:         " + repository.findAllByAccount().collectList().block());
        // blockOptional prints Optional.empty rather than null when nothing comes back, and no
        // session named bob was added.
        System.out.println("unknown name:     " + repository.findIdByName("bob").blockOptional());
        System.out.println("session records:  " + repository.findAllByDefault().collectList().block());
        // Blocking on the archive before reading back makes sure the read sees the new status.
        repository.archiveById(first).block();
        System.out.println("after archiving:  " + repository.findById(first).blockFirst());
        final ReactiveEventRepository events = new ReactiveEventRepository(client);
        System.out.println("event inserted:   " + events.insert(first, alice.id(), null, "login", Instant.now(), EventLevel.INFO).block());
        System.out.println("events of parent: " + events.findAllByParentId(first).collectList().block());

        client.dispose();
        server.close();
    }
}
