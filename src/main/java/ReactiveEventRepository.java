/*
 * Implements the event operations by building a request object per call, handing it to the client
 * passed to BaseCache, and adapting the publisher that comes back. Queries use Mono.from or
 * Flux.from with a cast to the expected element type. Writes use Mono.when, so callers see only
 * completion or an error. getCodecRegistry returns EventCodecs.CODECS, and the class keeps no
 * state of its own beyond what BaseCache holds.
 */
import java.time.Instant;

import org.bson.types.ObjectId;
import org.jetbrains.annotations.Nullable;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

public class ReactiveEventRepository extends BaseCache implements EventRepository {

    public ReactiveEventRepository(final RpcClient client) {
        super(client);
    }

    @Override
    public CodecSet getCodecRegistry() { return EventCodecs.CODECS; }

    @Override
    public Mono<Integer> countByIds(final ObjectId parentId,
                                    final ObjectId groupId) {
        // Mono.from takes at most the first reply element and cancels the rest. cast signals a
        // ClassCastException error if that element is not an Integer.
        return Mono.from(this.client.execute(new EventCountByIdsRequest(parentId, groupId)))
                   .cast(Integer.class);
    }

    @Override
    public Mono<Void> updateLevel(final ObjectId parentId,
                                  final ObjectId groupId,
                                  final int level) {
        // Mono.when drops whatever elements the request emits; it completes when the request
        // completes and passes on its error.
        return Mono.when(this.client.execute(new EventUpdateLevelRequest(parentId, groupId, level)));
    }

    @Override
    public Flux<EventRecord> findAllByParentId(final ObjectId parentId) {
        // Every reply element is streamed through, each cast to EventRecord.
        return Flux.from(this.client.execute(new EventFindAllByParentIdRequest(parentId)))
                   .cast(EventRecord.class);
    }


    @Override
    public Flux<EventRecord> findAllByGroupId(final ObjectId groupId) {
        return Flux.from(this.client.execute(new EventFindAllByGroupIdRequest(groupId)))
                   .cast(EventRecord.class);
    }


    @Override
    public Mono<EventRecord> insert(final ObjectId parentId,
                                    final ObjectId groupId,
                                    final ObjectId threadId,
                                    final String target,
                                    final Instant recorded,
                                    final EventLevel level) {
        // The try covers only building and executing the request. A WrappedRuntimeException thrown
        // synchronously there is rethrown as the same object. Errors signalled later through the
        // returned publisher never reach this catch.
        try { return Mono.from(this.client.execute(new EventInsertRequest(parentId,
                                                                          groupId,
                                                                          threadId,
                                                                          target,
                                                                          recorded, level)))
                         .cast(EventRecord.class);
        } catch (WrappedRuntimeException e) { throw wrapException(e); }
    }


    @Override
    public Mono<Void> upsert(final String name,
                             final int status,
                             @Nullable final String mode) {
        // Same pattern as insert: only a synchronous WrappedRuntimeException from execute is
        // caught and rethrown, and the write reports just completion.
        try { return Mono.when(this.client.execute(new EventUpsertRequest(name, status, mode)));
        } catch (WrappedRuntimeException e) { throw wrapException(e); }
    }

    @Override
    public Mono<EventRecord> findByIds(final ObjectId parentId,
                                       final ObjectId groupId) {
        return Mono.from(this.client.execute(new EventFindByIdsRequest(parentId, groupId)))
                   .cast(EventRecord.class);
    }

    /**
     * Returns its argument unchanged, so each catch block rethrows the original exception object.
     */
    private static WrappedRuntimeException wrapException(final WrappedRuntimeException e) {
        return e;
    }
}
