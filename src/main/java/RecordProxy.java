/**
 * Proxy view of a {@link SessionRepository}, created by {@link ProxyFactory}.
 */
public interface RecordProxy extends SessionRepository {
}
