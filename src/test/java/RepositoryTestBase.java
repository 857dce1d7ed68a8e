/*
 * Gives each test a fresh StubServer on a free port holding alice, a client connected with the
 * handshake, and both repositories over that client. After each test it disposes the client and
 * closes the server.
 */
import java.util.UUID;

import org.bson.types.ObjectId;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Connects both repositories to a fresh stand-in server holding one session.
 */
abstract class RepositoryTestBase {

    protected final StubServer server = new StubServer(0);
    protected final Session alice = new Session(new ObjectId(), "alice", UUID.randomUUID());
    protected RpcClient client;
    protected ReactiveSessionRepository sessions;
    protected ReactiveEventRepository events;

    @BeforeEach
    void connect() {
        // alice is added before connecting, so she is there for the first lookup.
        server.sessions.add(alice);
        client = Example.connect(server.address());
        sessions = new ReactiveSessionRepository(client, alice);
        events = new ReactiveEventRepository(client);
    }

    @AfterEach
    void close() {
        client.dispose();
        server.close();
    }
}
