/*
 * Gives static code access to the repositories of the clients that a ConnectionManager publishes,
 * once setService has stored the manager. The watch methods stream every client the manager emits
 * and keep those whose repository has the requested type. The first methods look only at the
 * currently connected client. Both kinds fail with NullPointerException until a manager is set,
 * using messages built in the static initializer from length-prefixed chunks that are each
 * XOR-decoded.
 */
import java.util.Objects;
import java.util.Optional;

import org.jetbrains.annotations.ApiStatus;

import reactor.core.publisher.Flux;

/**
 * Static access to the repositories exposed by the clients of the connection manager.
 */
public class BlockCache {

    /**
     * streamOf and findOf read this, so it must be set before any static lookup is called.
     */
    private static ConnectionManager service;
    private static int[] intArray;
    private static String[] stringArray;
    private static BlockCache[] blockArray;
    private static final String[] messages;

    @ApiStatus.Internal
    public static void setService(ConnectionManager cm) { BlockCache.service = cm; }

    public static void setIntArray(int[] arr) { intArray = arr; }
    public static int[] getIntArray() { return intArray; }
    public static void setStringArray(String[] arr) { stringArray = arr; }
    public static String[] getStringArray() { return stringArray; }
    public static void setBlockArray(BlockCache[] arr) { blockArray = arr; }
    public static BlockCache[] getBlockArray() { return blockArray; }

    static {
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int length = "".length();
        setIntArray(null);
        setBlockArray(null);
        char chunk = ' ';
        int pos = -1;
        setStringArray(null);
        // Each chunk is prefixed by its length character
        while (true) {
            pos++;
            // pos first steps past the length character, then the substring covers chunk
            // characters and pos jumps to the next length character. The loop ends when that
            // position reaches the end of packed.
            decoded[count++] = decode(62, toChars(packed.substring(pos, pos + chunk)));
            if ((pos += chunk) >= length) {
                break;
            }
            chunk = packed.charAt(pos);
        }
        messages = decoded;
    }

    /** Session repositories of every published client. */
    public static Flux<SessionRepository> watchRecords() { return streamOf(SessionRepository.class); }

    /** Session repositories of every published client, wrapped as proxies. */
    public static Flux<RecordProxy> watchMapped() { return watchRecords().map(ProxyFactory::asProxy); }

    /** Event repositories of every published client. */
    public static Flux<EventRepository> watchOthers() { return streamOf(EventRepository.class); }

    private static <I extends ReactiveLookupRepository> Flux<I> streamOf(Class<I> type) {
        Objects.requireNonNull(service, messages[1]);
        // The manager's stream replays the latest client, so a new subscriber sees the current
        // connection first and then each reconnect. ofType drops clients whose repository is of
        // another type.
        return service.stream().map(RpcClient::getRepository).ofType(type);
    }

    public static Optional<SessionRepository> firstRecord() { return findOf(SessionRepository.class); }
    public static Optional<RecordProxy> firstMapped() { return firstRecord().map(ProxyFactory::asProxy); }
    public static Optional<EventRepository> firstOther() { return findOf(EventRepository.class); }

    private static <I extends ReactiveLookupRepository> Optional<I> findOf(Class<I> type) {
        Objects.requireNonNull(service, messages[0]);
        // Empty when no client is connected or its repository is not of the requested type;
        // nothing waits for a connection.
        return service.currentClient().map(RpcClient::getRepository).filter(type::isInstance).map(type::cast);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            // A one-character chunk is XORed here as well as in decode; longer chunks pass through
            // unchanged.
            chars[0] ^= 2;
        }
        return chars;
    }

    /**
     * Each character is XORed with key XOR a mask chosen by its index modulo seven, so the same
     * key and chunk always give the same text. Interning lets equal messages share one instance.
     */
    private static String decode(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 30;
                    break;
                case 1:
                    mask = 89;
                    break;
                case 2:
                    mask = 42;
                    break;
                case 3:
                    mask = 100;
                    break;
                case 4:
                    mask = 105;
                    break;
                case 5:
                    mask = 76;
                    break;
                default:
                    mask = 2;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
