/*
 * Builds a connected RpcClient. Each subscription makes a new client, registers its responder as
 * the acceptor for server requests, connects over the given transport and attaches the resulting
 * socket.
 */
import io.rsocket.SocketAcceptor;
import io.rsocket.core.RSocketConnector;
import io.rsocket.transport.ClientTransport;

import java.util.function.Supplier;

import reactor.core.publisher.Mono;

/**
 * Connects {@link RpcClient}s.
 */
public final class RpcClients {

    private RpcClients() { /* static access only */ }

    public static Mono<RpcClient> connect(final Supplier<RSocketConnector> connectors,
                                          final ClientTransport transport) {
        // defer gives each subscriber its own client and its own connector.
        return Mono.defer(() -> {
            final RpcClient client = new RpcClient();
            return connectors.get()
                             .acceptor(SocketAcceptor.with(client.responder))
                             .connect(transport)
                             .map(client::attach);
        });
    }
}
