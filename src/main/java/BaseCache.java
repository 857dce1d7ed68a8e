/*
 * Serves repository lookups by sending request objects through an RpcClient, memoizing
 * single-value results and sharing long-lived feeds. Session, id-by-name and id-by-UUID lookups go
 * through three Caffeine async loading caches. Their loaders turn the client's reply publisher
 * into a future, so concurrent callers for one key share one request, and entries expire five
 * minutes after their last access. Child, session, account and entry lists and the pair count
 * build a new request on each call. The four feed methods keep one replaying, reference-counted
 * Flux per id in concurrent maps, and evictFeeds or an upstream cancel removes it.
 */
import com.github.benmanes.caffeine.cache.AsyncLoadingCache;
import com.github.benmanes.caffeine.cache.Caffeine;

import java.time.Duration;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bson.types.ObjectId;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;
import reactor.core.scheduler.Schedulers;

/**
 * Caching layer over an {@link RpcClient} that provides cached repository access
 * and shares live feeds per id.
 */
public abstract class BaseCache implements ProfileRepository, ReactiveLookupRepository {

    /**
     * All three caches use this as their expire-after-access period, and every feed uses it as the
     * grace period refCount waits after the last subscriber leaves before cancelling upstream.
     */
    public static final Duration timeout = Duration.ofMinutes(5);

    /**
     * Protected so subclasses can send requests of their own; every lookup and feed in this class
     * goes through it.
     */
    protected final RpcClient client;
    /**
     * Each key maps to a completed or in-flight future. A loader failure completes the future
     * exceptionally, and Caffeine does not keep failed futures, so the next get for that key sends
     * the request again.
     */
    private final AsyncLoadingCache<String,     ObjectId> nameCache;
    private final AsyncLoadingCache<UUID,       ObjectId> uuidCache;
    private final AsyncLoadingCache<ObjectId,   Session > sessionCache;

    /**
     * Holds one entry per id while a feed is live. computeIfAbsent in the getters makes callers
     * for the same id share one upstream subscription instead of each sending its own feed
     * request.
     */
    private final Map<ObjectId, Flux<UserPresence>> presenceFeeds = new ConcurrentHashMap<>();
    private final Map<ObjectId, Flux<SocialProfile>> socialFeeds = new ConcurrentHashMap<>();
    private final Map<ObjectId, Flux<GameProfile>> gameFeeds = new ConcurrentHashMap<>();
    private final Map<ObjectId, Flux<Role>> roleFeeds = new ConcurrentHashMap<>();

    private static int flag;


    static {if (getFlag() != 0) { setFlag(26); }}

    /**
     * Only builds the three loading caches; nothing is sent to the client until a lookup method is
     * first called for a key.
     */
    protected BaseCache(RpcClient client) {
        int temp = getFlag();
        this.client = client;

        // Record lookups get cached so repeat loads can reuse them.
        this.sessionCache = Caffeine.newBuilder()
                .expireAfterAccess(timeout)
                .buildAsync((id, executor) ->
                                    Mono.from(
                                                client.send(new SessionRequest(id)))
                                            .cast(Session.class)
                                            .subscribeOn(Schedulers.fromExecutor(executor))
                                            .toFuture()
                );

        // The name and UUID loaders follow the session loader: subscribeOn runs the send on
        // Caffeine's executor, Mono.from keeps only the first reply element, and cast fails the
        // future if that element is not an ObjectId.
        try {
            // Id lookups by name and by UUID are cached as well.
            this.nameCache = Caffeine.newBuilder()
                    .expireAfterAccess(timeout)
                    .buildAsync((name, executor) ->
                                        Mono.from(
                                                    client.send(new IdByNameRequest(name)))
                                                .cast(ObjectId.class)
                                                .subscribeOn(Schedulers.fromExecutor(executor))
                                                .toFuture()
                    );

            this.uuidCache = Caffeine.newBuilder()
                    .expireAfterAccess(timeout)
                    .buildAsync((uuid, executor) ->
                                        Mono.from(
                                                    client.send(new IdByUuidRequest(uuid)))
                                                .cast(ObjectId.class)
                                                .subscribeOn(Schedulers.fromExecutor(executor))
                                                .toFuture()
                    );
            if(temp != 0){ BlockCache.setIntArray(new int[3]); }
        } catch (WrappedRuntimeException ex) {
            // unwrap returns its argument, so the caught exception is rethrown unchanged.
            throw unwrap(ex);
        }
    }

    /** Drop the cached presence, social profile, game profile and role feeds for a specific id. */
    public void evictFeeds(ObjectId id) {
        // Removes only the map entries. Subscribers already holding a returned Flux keep it, and
        // the next getter call for this id builds a new feed and sends a new request.
        presenceFeeds.remove(id);
        socialFeeds.remove(id);
        gameFeeds.remove(id);
        roleFeeds.remove(id);
    }

    /**
     * Each call wraps the cache's shared future, so a second subscription does not reload, and a
     * failed load surfaces as this Mono's error.
     */
    @Override
    public Mono<Session> findSessionById(ObjectId id) { return Mono.fromFuture(sessionCache.get(id)); }

    @Override
    public Mono<ObjectId> findIdByUuid(UUID uuid) { return Mono.fromFuture(uuidCache.get(uuid)); }

    @Override
    public Mono<ObjectId> findIdByName(String name) { return Mono.fromFuture(nameCache.get(name)); }

    /**
     * Unlike the keyed lookups, these list queries are not cached: each call builds a new request,
     * and any element that is not a ChildRecord fails the Flux.
     */
    @Override
    public Flux<ChildRecord> findChildren(ObjectId id) { return Flux.from(client.send(new ChildrenRequest(id))).cast(ChildRecord.class); }

    @Override
    public Flux<SessionReference> findSessions(ObjectId id) { return Flux.from(client.send(new SessionsRequest(id))).cast(SessionReference.class); }

    @Override
    public Flux<Account> findAccounts(ObjectId id) { return Flux.from(client.send(new AccountsRequest(id))).cast(Account.class); }

    @Override
    public Flux<EntryRecord> findEntries(ObjectId id) { return Flux.from(client.send(new EntriesRequest(id))).cast(EntryRecord.class); }

    @Override
    public Flux<UserPresence> getUserPresenceFeed(ObjectId id) {
        // For example, two callers for one id get the same Flux. The first subscriber connects
        // upstream, and replay(1) gives a later subscriber the last value. When both cancel,
        // refCount waits the timeout before cancelling upstream, which fires doOnCancel and
        // removes the entry, so the next call starts afresh.
        return presenceFeeds.computeIfAbsent(id, key ->
                Flux.from(client.send(new UserPresenceFeedRequest(id)))
                        .cast(UserPresence.class)
                        .doOnCancel(() ->
                                            presenceFeeds.remove(id))
                        .replay(/*history=*/1)
                        .refCount(1, timeout));
    }

    @Override
    public Flux<SocialProfile> getSocialProfileFeed(ObjectId id) {
        // Same sharing scheme as the presence feed, kept in socialFeeds.
        return socialFeeds.computeIfAbsent(id, key ->
                Flux.from(client.send(new SocialProfileFeedRequest(id)))
                        .cast(SocialProfile.class)
                        .doOnCancel(() ->
                                            socialFeeds.remove(id))
                        .replay(/*history=*/1)
                        .refCount(1, timeout));
    }

    @Override
    public Flux<GameProfile> getGameProfileFeed(ObjectId id) {
        // Same sharing scheme as the presence feed, kept in gameFeeds.
        return gameFeeds.computeIfAbsent(id, key ->
                Flux.from(client.send(new GameProfileFeedRequest(id)))
                        .cast(GameProfile.class)
                        .doOnCancel(() ->
                                            gameFeeds.remove(id))
                        .replay(/*history=*/1)
                        .refCount(1, timeout));
    }

    @Override
    public Flux<Role> getRoleFeed(ObjectId id) {
        // Same sharing scheme as the presence feed, kept in roleFeeds.
        return roleFeeds.computeIfAbsent(id, key ->
                Flux.from(client.send(new RoleFeedRequest(id)))
                        .cast(Role.class)
                        .doOnCancel(() ->
                                            roleFeeds.remove(id))
                        .replay(/*history=*/1)
                        .refCount(1, timeout));
    }

    @Override
    public Mono<Integer> countByPair(ObjectId accountId, ObjectId gameId) {
        int i = fallbackCode();
        try {
            // The count is requested as a pair request, and the first reply element is cast to
            // Integer; an empty reply gives an empty Mono.
            Mono<Integer> out = Mono.from(client.send(new PairCountRequest(accountId, gameId)))
                    .cast(Integer.class);
            if (BlockCache.getIntArray() != null) {
                setFlag(i + 1);
            }
            return out;
        }
        catch(WrappedRuntimeException ex) {
            throw unwrap(ex);
        }
    }

    /**
     * Returns the client's close signal, which completes when the connection closes; no cache or
     * feed map is cleared here.
     */
    @Override
    public Mono<Void> flushAll() { return client.onClose(); }

    public static void setFlag(int f) { BaseCache.flag = f; }
    public static int  getFlag()      { return BaseCache.flag; }
    public static int  fallbackCode() { return getFlag() == 0 ? 104 : 0; }
    private static WrappedRuntimeException unwrap(WrappedRuntimeException ex) { return ex; }
}
