/*
 * Implements session operations over the client passed to BaseCache, bound to one Session given at
 * construction. SessionRepository's default methods use that Session's id as their implicit
 * argument. Queries wrap the reply publisher with Mono.from or Flux.from and cast it; writes use
 * Mono.when and report only completion. One event stream is set up in the constructor and shared
 * by all subscribers of getEvents.
 */
import org.bson.types.ObjectId;
import org.reactivestreams.Publisher;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

public class ReactiveSessionRepository extends BaseCache implements SessionRepository {

    private final Session session;

    private final Flux<SessionEvent> events;

    /**
     * Static, so one factory instance is shared by every repository of this class.
     */
    private static final PublisherFactory<ReactiveSessionRepository> publisherFactory = new PublisherFactory<>();

    public RpcClient getClient() { return client; }

    @Override
    public Session getSession() { return session; }

    @Override
    public CodecSet getCodecRegistry() { return SessionCodecs.CODECS; }

    public ReactiveSessionRepository(final RpcClient client, final Session session) {
        super(client);

        // Both final fields are set inside the try, so if the events request throws, the
        // constructor fails and no repository is created.
        try { this.session = session;
            // publish().refCount(1, timeout) makes the reply stream shared. The first subscriber
            // connects it and later subscribers receive the same items. Once all subscribers
            // leave, it is cancelled only after the timeout grace period, so a quick resubscribe
            // reuses the live connection. After cancellation, a new subscriber subscribes to the
            // source publisher again.
            this.events = Flux.from(client.execute(new SessionEventsRequest()))
                              .cast(SessionEvent.class)
                              .publish().refCount(1, timeout);
        } catch (WrappedRuntimeException e) { throw wrapException(e); }
    }

    /**
     * Delegates to the static factory, passing this repository and the event.
     */
    public <T> Publisher<?> createPublisher(final RpcClient client,
                                            final T event) {
        return publisherFactory.create(this, event);
    }

    @Override
    public Flux<SessionEvent> getEvents() {
        // Returns the same shared Flux on every call rather than issuing a new request.
        return events;
    }

    @Override
    public Flux<SessionRecord> findById(final ObjectId _id) {
        // Returns a Flux, so one id can yield any number of records, each cast to SessionRecord.
        return Flux.from(this.client.execute(new SessionFindByIdRequest(_id)))
                   .cast(SessionRecord.class);
    }

    @Override
    public Flux<SessionRecord> findByParentId(final ObjectId _id) {
        return Flux.from(this.client.execute(new SessionFindByParentIdRequest(_id)))
                   .cast(SessionRecord.class);
    }

    @Override
    public Mono<SessionInfo> findByKey(final String name,
                                       final String created) {
        // Only the first reply element is kept, cast to SessionInfo.
        return Mono.from(this.client.execute(new SessionFindByKeyRequest(name, created)))
                   .cast(SessionInfo.class);
    }

    @Override
    public Mono<Void> deleteAll() {
        // Each write method in this class follows this shape: it issues one request and exposes
        // only its completion or error through Mono.when.
        return Mono.when(this.client.execute(new SessionDeleteAllRequest()));
    }

    @Override
    public Mono<Void> deleteById(final ObjectId _id) {
        return Mono.when(this.client.execute(new SessionDeleteByIdRequest(_id)));
    }

    @Override
    public Mono<Void> archiveById(final ObjectId _id) {
        return Mono.when(this.client.execute(new SessionArchiveByIdRequest(_id)));
    }

    @Override
    public Mono<Void> detachById(final ObjectId _id) {
        return Mono.when(this.client.execute(new SessionDetachByIdRequest(_id)));
    }

    @Override
    public Mono<Void> resetById(final ObjectId _id) {
        return Mono.when(this.client.execute(new SessionResetByIdRequest(_id)));
    }

    @Override
    public Mono<Void> deleteByName(final String name) {
        return Mono.when(this.client.execute(new SessionDeleteByNameRequest(name)));
    }

    @Override
    public Mono<Void> purgeById(final ObjectId _id) {
        return Mono.when(this.client.execute(new SessionPurgeByIdRequest(_id)));
    }

    @Override
    public Mono<Void> updateById(final ObjectId _id,
                                 final SessionStatus status) {
        return Mono.when(this.client.execute(new SessionUpdateByIdRequest(_id, status)));
    }

    @Override
    public Mono<Void> updateStatus(final ObjectId _id,
                                   final int status) {
        // Only a synchronous WrappedRuntimeException from building or executing the request is
        // caught, and it is rethrown unchanged. Errors signalled later through the publisher pass
        // by.
        try { return Mono.when(this.client.execute(new SessionUpdateStatusRequest(_id, status))); }
        catch (WrappedRuntimeException e) { throw wrapException(e); }
    }

    @Override
    public Mono<Void> clearAll() {
        return Mono.when(this.client.execute(new SessionClearAllRequest()));
    }

    @Override
    public Flux<SessionSummary> findAll() {
        return Flux.from(this.client.execute(new SessionFindAllRequest()))
                   .cast(SessionSummary.class);
    }

    @Override
    public Mono<Integer> countById(final ObjectId _id) {
        // Takes the first reply element and signals ClassCastException if it is not an Integer.
        return Mono.from(this.client.execute(new SessionCountByIdRequest(_id)))
                   .cast(Integer.class);
    }

    /**
     * Identity function: the caught exception is rethrown as the same object.
     */
    private static WrappedRuntimeException wrapException(final WrappedRuntimeException e) {
        return e;
    }
}
