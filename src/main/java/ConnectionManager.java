/*
 * Keeps one RSocket connection to a service alive and publishes each new client. connect starts a
 * background loop that resolves the service name through an SRV lookup and opens a TCP RSocket. It
 * then handshakes with protocol V1 under a handshake handler, switches to the session handler,
 * runs the connector callback, publishes the client and waits for it to close. Connection failures
 * are logged and swallowed, and the whole chain repeats with exponential backoff. stream replays
 * the latest client to each subscriber, and currentClient returns the one connected now, which is
 * cleared on close or error.
 */
import io.rsocket.Closeable;
import io.rsocket.core.RSocketConnector;
import io.rsocket.exceptions.ConnectionErrorException;
import io.rsocket.transport.netty.client.TcpClientTransport;

import java.net.ConnectException;
import java.nio.channels.ClosedChannelException;
import java.time.Duration;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;
import reactor.core.publisher.Sinks;
import reactor.core.scheduler.Schedulers;
import reactor.netty.tcp.TcpClient;
import reactor.retry.Repeat;

public class ConnectionManager {
	private static final Logger log = LoggerFactory.getLogger(ConnectionManager.class);

	private static boolean flag;

	private static final String[] messages;
	private static final long[] keys;
	private static final Long[] cache;

	/**
	 * replay().latest() holds only the newest client, so late subscribers get the live connection
	 * without the earlier ones.
	 */
	private final Sinks.Many<RpcClient> clients = Sinks.many().replay().latest();
	private final Supplier<String> serviceSupplier;
	private final Function<RpcClient, Mono<Void>> connector;
	/**
	 * Volatile because the connection loop writes it on a Reactor thread while currentClient reads
	 * it from callers' threads.
	 */
	@Nullable
	private volatile RpcClient current;

	static {
		try {
			String[] decoded = new String[4];
			int count = 0;
			setFlag(true);
			String packed = "";
			int length = "".length();
			char chunk = '\u0013';
			int pos = -1;
			// Each chunk is prefixed by its length character
			while (true) {
				pos++;
				decoded[count++] = decode(24, toChars(packed.substring(pos, pos + chunk)));
				if ((pos += chunk) >= length) {
					break;
				}
				chunk = packed.charAt(pos);
			}
			packed = "";
			length = "".length();
			chunk = '\u0010';
			pos = -1;
			while (true) {
				pos++;
				decoded[count++] = decode(64, toChars(packed.substring(pos, pos + chunk)));
				if ((pos += chunk) >= length) {
					break;
				}
				chunk = packed.charAt(pos);
			}
			messages = decoded;

			// Each 8-byte group of the packed key string is read as a big-endian long and XORed
			// with this seed. cachedKey later XORs the result with its own seed to get the retry
			// schedule values.
			long seed = 6362398330950574021L;
			long[] decodedKeys = new long[3];
			int keyCount = 0;
			String packedKeys = "";
			int keysLength = "".length();
			int end = 0;
			// Every 8 bytes form one big-endian long
			do {
				int start = end;
				end += 8;
				byte[] bytes = packedKeys.substring(start, end).getBytes("");
				decodedKeys[keyCount++] = ((bytes[0] & 0xffL) << 56 | (bytes[1] & 0xffL) << 48
						| (bytes[2] & 0xffL) << 40 | (bytes[3] & 0xffL) << 32
						| (bytes[4] & 0xffL) << 24 | (bytes[5] & 0xffL) << 16
						| (bytes[6] & 0xffL) << 8 | bytes[7] & 0xffL) ^ seed;
			} while (end < keysLength);
			keys = decodedKeys;
			cache = new Long[3];
		} catch (Throwable t) {
			// rethrow lets a checked exception leave the static initializer without being
			// declared, so the JVM reports it as an ExceptionInInitializerError when the class
			// loads.
			throw rethrow(t);
		}
	}

	public ConnectionManager(Supplier<String> serviceSupplier,
							 Function<RpcClient, Mono<Void>> connector) {
		boolean state = flag;
		this.serviceSupplier = serviceSupplier;
		this.connector       = connector;
		if(BlockCache.getIntArray() != null){ flag = !state; }
	}

	/**
	 * Returns at once because subscribeOn moves the loop onto boundedElastic. Each call starts
	 * another independent loop that publishes its own clients.
	 */
	public void connect() {
		boolean state = flag;
		// flatMap(Closeable::onClose) keeps the chain pending until the connection closes, so each
		// repeat covers one connection's lifetime. onErrorMap tags connect refusals, connection
		// errors and closed channels as WrappedRuntimeException, so onErrorResume turns them into
		// an empty completion and the repeat retries. Any other error still reaches handleError
		// but then ends the loop.
		buildClient()
				.doOnNext(this::onConnected)
				.flatMap(Closeable::onClose)
				.doOnSuccess(__ -> this.current = null)
				.onErrorMap(ConnectException.class, WrappedRuntimeException::new)
				.onErrorMap(ConnectionErrorException.class, WrappedRuntimeException::new)
				.onErrorMap(ClosedChannelException.class, WrappedRuntimeException::new)
				.doOnError(this::handleError)
				.onErrorResume(WrappedRuntimeException.class, __ -> Mono.empty())
				.repeatWhen(
						Repeat.times(cachedKey(20738, 8733694291936581501L))
								.exponentialBackoff(
										Duration.ofSeconds(cachedKey(10975, 7142238562164272289L)),
										Duration.ofMinutes(cachedKey(21904, 8009235787411035116L))))
				.subscribeOn(Schedulers.boundedElastic())
				.subscribe();
		if(!state) { BlockCache.setIntArray(new int[1]); }
	}

	/**
	 * When flag is set, expected connection failures are logged at info with only their message;
	 * anything else is logged at error with its stack trace. Either way current is cleared, so
	 * currentClient stops returning a broken client.
	 */
	private void handleError(Throwable error) {
		boolean state = flag;
		if (state && error instanceof WrappedRuntimeException) {
			log.info(messages[3], error.getMessage());
		} else {
			log.error(messages[2], error);
		}
		this.current = null;
	}

	/**
	 * The client is emitted before current is set, so a stream subscriber can briefly see a client
	 * that currentClient does not yet return.
	 */
	private void onConnected(RpcClient client) {
		log.info(messages[0]);
		clients.tryEmitNext(client);
		this.current = client;
	}

	/**
	 * An empty SRV lookup result leaves this Mono empty, so connect's chain completes without a
	 * client and the repeat tries again. Each delayUntil holds the client back until the handshake
	 * reply and then the connector finish, so onConnected sees only fully set-up clients.
	 */
	private Mono<RpcClient> buildClient() {
		return Mono.fromSupplier(serviceSupplier)
				.map(SrvRecord::lookup)
				.flatMap(Mono::justOrEmpty)
				.doOnNext(srv ->
								  log.info(messages[1],
										   srv.target(),
										   srv.port()))
				.flatMap(srv ->
								 RpcClients.connect(RSocketConnector::create,
										TcpClientTransport.create(TcpClient.create().remoteAddress(srv::toSocketAddress))))
				.doOnNext(client -> client.setHandler(() -> HandshakeHandler.INSTANCE))
				.delayUntil(client -> client.send(new HandshakeRequest(ProtocolVersion.V1)))
				.doOnNext(client -> client.setHandler(() -> SessionHandler.INSTANCE))
				.delayUntil(connector);
	}

	public Flux<RpcClient> stream() { return clients.asFlux(); }
	public Optional<RpcClient> currentClient() { return Optional.ofNullable(current); }

	public static void setFlag(boolean f) { ConnectionManager.flag = f; }
	public static boolean getFlag() { return ConnectionManager.flag; }
	public static boolean isFlagOff() { return !getFlag(); }
	private static ConnectionErrorException unwrap(ConnectionErrorException x) { return x; }

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x46;
		}
		return chars;
	}

	private static String decode(int key, char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 107;
					break;
				case 1:
					mask = 26;
					break;
				case 2:
					mask = 111;
					break;
				case 3:
					mask = 33;
					break;
				case 4:
					mask = 88;
					break;
				case 5:
					mask = 73;
					break;
				default:
					mask = 70;
					break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}

	/**
	 * Memoizes each derived value. The index combines id, the low 32 bits of seed and a constant,
	 * masked to 15 bits, and it must land within the three-slot arrays. The stored value is the
	 * decoded key XORed with seed.
	 */
	private static long cachedKey(int id, long seed) {
		int idx = (id ^ (int) seed ^ 0x467e) & 0x7fff;
		if (cache[idx] == null) { cache[idx] = keys[idx] ^ seed; }
		return cache[idx];
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
