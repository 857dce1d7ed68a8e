import reactor.core.publisher.Mono;

/**
 * Callback run for a connected client.
 */
@FunctionalInterface
public interface ClientHandler {
    /**
     * Processes a connected client.
     */
    Mono<Void> process(RpcClient client);
}
