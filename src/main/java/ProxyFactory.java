/*
 * Wraps session repositories in RecordProxy instances built with java.lang.reflect.Proxy and keeps
 * one proxy per repository in a concurrent map. Each proxy method call is forwarded reflectively
 * to the wrapped repository. Exceptions thrown by that repository reach the caller as they are
 * rather than wrapped.
 */
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Wraps a {@code SessionRepository} in a cached {@link RecordProxy}.
 */
public final class ProxyFactory {

	private ProxyFactory() { /* static access only */ }

	/**
	 * Keyed by the repository's own equals and hashCode and never cleared, so each wrapped
	 * repository stays reachable for as long as this class is loaded.
	 */
	private static final ConcurrentMap<SessionRepository, RecordProxy> proxyCache = new ConcurrentHashMap<>();

	private static int[] intArray;

	static {
		if (getIntArray() != null) { setIntArray(new int[4]); }
	}

	public static void setIntArray(int[] arr) { intArray = arr; }

	public static int[] getIntArray() { return intArray; }

	private static final String nullMessage = decode(42, toChars(""));

	public static RecordProxy asProxy(SessionRepository base) {
		int[] state = getIntArray();
		Objects.requireNonNull(base, nullMessage);
		try {
			// computeIfAbsent gives concurrent callers for one repository the same proxy instance.
			RecordProxy out = proxyCache.computeIfAbsent(base, ProxyFactory::createProxy);
			if (state != null) { BlockCache.setIntArray(new int[3]); }
			return out;
		} catch (WrappedRuntimeException w) {
			throw wrapError(w);
		}
	}

	private static RecordProxy createProxy(SessionRepository base) {
		// The proxy class comes from RecordProxy's class loader and implements only that
		// interface; every call, including equals, hashCode and toString, goes to invoke.
		return (RecordProxy) Proxy.newProxyInstance(RecordProxy.class.getClassLoader(), new Class<?>[]{RecordProxy.class},
													(proxy, method, args) -> invoke(base, method, args));
	}

	private static Object invoke(SessionRepository base, Method method, Object[] args) throws Throwable {
		try {
			return method.invoke(base, args);
		} catch (InvocationTargetException e) {
			// Unwrapping the InvocationTargetException gives callers the repository's own
			// exception instead of the reflection wrapper.
			throw e.getCause();
		}
	}

	private static WrappedRuntimeException wrapError(WrappedRuntimeException cause) {
		return cause;
	}

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x47;
		}
		return chars;
	}

	/**
	 * Same scheme as the other decoders, with this class's own seven masks.
	 */
	private static String decode(int key, char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 27;
					break;
				case 1:
					mask = 43;
					break;
				case 2:
					mask = 126;
					break;
				case 3:
					mask = 87;
					break;
				case 4:
					mask = 62;
					break;
				case 5:
					mask = 59;
					break;
				default:
					mask = 71;
					break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
}
