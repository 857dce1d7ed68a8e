/*
 * Wraps one RSocket connection. send encodes a request with CodecSet, opens a request-stream for
 * it and decodes each answer. The responder passes each request from the server to whichever
 * handler is set at that moment. attach sets the socket, so every method that touches the socket
 * needs attach to have run first.
 */
import io.rsocket.Closeable;
import io.rsocket.Payload;
import io.rsocket.RSocket;

import java.util.function.Supplier;

import org.reactivestreams.Publisher;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * Client over the RSocket of one connection.
 */
public class RpcClient implements Closeable {

    private final CodecSet codecs = new CodecSet();
    /**
     * Volatile, so a setHandler on one thread is seen by the next server request, even when that
     * request is handled on another thread; the supplier is called anew for each request.
     */
    private volatile Supplier<? extends RSocket> handler = () -> HandshakeHandler.INSTANCE;
    private volatile ReactiveLookupRepository repository;
    private RSocket socket;

    /** Hands each request of the server to the handler current when it arrives. */
    final RSocket responder = new RSocket() {
        @Override
        public Mono<Void> fireAndForget(final Payload payload) { return handler.get().fireAndForget(payload); }

        @Override
        public Mono<Payload> requestResponse(final Payload payload) { return handler.get().requestResponse(payload); }

        @Override
        public Flux<Payload> requestStream(final Payload payload) { return handler.get().requestStream(payload); }

        @Override
        public Flux<Payload> requestChannel(final Publisher<Payload> payloads) { return handler.get().requestChannel(payloads); }

        @Override
        public Mono<Void> metadataPush(final Payload payload) { return handler.get().metadataPush(payload); }
    };

    RpcClient attach(final RSocket socket) {
        this.socket = socket;
        return this;
    }

    public Publisher<?> send(final Object request) {
        // defer reads the socket and encodes the request only on subscription, so each subscriber
        // sends its own request; one request can yield many decoded answers.
        return Flux.defer(() -> socket.requestStream(codecs.encode(request))).map(codecs::decode);
    }

    public Publisher<?> execute(final Object request) { return send(request); }

    public void setHandler(final Supplier<? extends RSocket> handler) { this.handler = handler; }

    public ReactiveLookupRepository getRepository() { return repository; }

    public void setRepository(final ReactiveLookupRepository repository) { this.repository = repository; }

    @Override
    public Mono<Void> onClose() { return socket.onClose(); }

    @Override
    public void dispose() { socket.dispose(); }

    @Override
    public boolean isDisposed() { return socket.isDisposed(); }
}
