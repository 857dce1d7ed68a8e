import org.reactivestreams.Publisher;

/**
 * Publishes an event to the server through the repository's client.
 */
public class PublisherFactory<T extends ReactiveSessionRepository> {

    /**
     * This is lazy: send defers, so nothing goes out until the publisher is subscribed.
     */
    public Publisher<?> create(final T repository, final Object event) {
        return repository.getClient().execute(event);
    }
}
