/*
 * Holds one record of priority, weight, port and target, parses it from a space-separated string,
 * and orders records so the preferred one sorts first. lookup opens a JNDI directory context built
 * from entries in the static string table and reads one attribute. It parses each attribute value
 * with parse, collects the records in a TreeSet, and returns the set's first element. The static
 * initializer fills the string table and logger before the constructor or lookup can run.
 */
import java.net.InetSocketAddress;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.InitialDirContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public record SrvRecord(int priority, int weight, int port, String target) implements Comparable<SrvRecord> {
    /**
     * Assigns the fields explicitly. target has every match of the regular expression held in
     * strings[1] removed by replaceAll.
     */
    public SrvRecord(int priority, int weight, int port, String target) {
        try { this.priority = priority;
              this.weight = weight;
              this.port = port;
              this.target = target.replaceAll(strings[1], "");
        } catch (NoSuchElementException e) {
            throw passThrough(e);
        }
    }

    public InetSocketAddress toSocketAddress() {
        // InetSocketAddress tries to resolve the host name when it is built; if that fails, the
        // address is marked unresolved instead of throwing.
        return new InetSocketAddress(target, port);
    }

    /**
     * Lower priority sorts first. At equal priority the operands are swapped, so higher weight
     * sorts first. Example: (1, 10) against (1, 50) gives compare(50, 10) > 0, so the weight-10
     * record sorts after the weight-50 one. Records with equal priority and weight compare as 0,
     * so lookup's TreeSet keeps only one of them.
     */
    @Override public int compareTo(final SrvRecord record) {
        try { int prioritize = Integer.compare(priority, record.priority); 
              return  prioritize == 0 ? Integer.compare(record.weight, weight) 
                                      : prioritize; 
        } catch (NoSuchElementException e) {
            throw passThrough(e);
        }
    }

    /**
     * Expects at least four single-space-separated fields in priority, weight, port, target order;
     * for example, "10 60 5060 host" gives priority 10, weight 60 and port 5060. A non-numeric
     * field throws NumberFormatException and fewer than four fields throw
     * ArrayIndexOutOfBoundsException. Neither is a NoSuchElementException, so both reach the
     * caller.
     */
    public static SrvRecord parse(final String record) {
        try { final String[] fields = record.split(" ");

            return new SrvRecord(Integer.parseInt(fields[0]),
                                 Integer.parseInt(fields[1]),
                                 Integer.parseInt(fields[2]),
                                 fields[3]);
        } catch (NoSuchElementException e) {
            throw passThrough(e);
        }
    }

    @SuppressWarnings("unchecked")
    public static Optional<SrvRecord> lookup(final String service) {
        try { Hashtable<String, String> properties;
              properties  = new Hashtable<>();
              // The directory context's environment entries are taken from the static string
              // table.
              properties.put(strings[2], strings[6]);
              properties.put(strings[7], strings[3]);

            InitialDirContext context;
            context = new InitialDirContext(properties);

            Attribute attribute;
            // Only one attribute id is requested. The finally block closes the context even when
            // getAttributes throws.
            try { attribute = context.getAttributes(service, new String[] { strings[4] })
                                     .get(strings[5]);
            } finally {
                context.close();
            }
            // A missing attribute yields an empty result rather than an error.
            if (attribute == null) {
                return Optional.empty();
            }

            SortedSet<SrvRecord> srvRecords;
            srvRecords  = new TreeSet<>();

            NamingEnumeration<String> records;
            // Unchecked cast: if a value is not a String, the ClassCastException surfaces when
            // next() passes it to parse.
            records = (NamingEnumeration<String>) attribute.getAll();

            while (records.hasMore()) {
                // A NamingException from next() is rethrown unchanged and then caught by the outer
                // handler, which logs it.
                try { srvRecords.add(parse(records.next()));
                } catch (NamingException e) {
                    throw passThrough(e);
                }
            }
            // first() is the record with the lowest priority and, among those, the highest weight.
            return !srvRecords.isEmpty() ? Optional.of(srvRecords.first()) : Optional.empty();
        } catch (NamingException | NoSuchElementException e) {
            // Naming failures and NoSuchElementException are logged with the message from
            // strings[0] and turned into an empty result. Other runtime exceptions, such as those
            // from parse, propagate to the caller.
            logger.error(strings[0], e);
        }
        return Optional.empty();
    }

    /**
     * Generic identity function: returns the exception unchanged so the caller can throw it with
     * its original type.
     */
    private static <E extends Exception> E passThrough(final E e) {
        return e;
    }

    private static final Logger logger;

    private static final String[] strings;

    // Decodes the string table; chunks are length-prefixed, the first key covers the first group
    static {
        // Eight slots, filled in order as each chunk is decoded.
        String[] decoded = new String[8];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0019';
        int offset = -1;
        // Each outer round starts a chunk with key 110. After a chunk, the char at the new offset
        // becomes the next chunk's length, and offset++ skips over that length char.
        outer: while (true) {
            int key = 110;
            offset++;
            String chunk = encoded.substring(offset, offset + chunkLength);
            int pass = -1;
            while (true) {
                String value = decode(key, toChars(chunk));
                // pass -1 means the first group. When its text runs out, the loop switches to a
                // second text whose starting length is '"' and uses key 33 with pass 0 until that
                // text ends. At that point strings and logger are assigned and the loop exits.
                switch (pass) {
                    case 0:
                        decoded[count++] = value;
                        if ((offset += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(offset);
                            break;
                        }
                        strings = decoded;
                        logger = LoggerFactory.getLogger(SrvRecord.class);
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((offset += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(offset);
                            continue outer;
                        }
                        encoded = "";
                        encodedLength = "".length();
                        chunkLength = '"';
                        offset = -1;
                        break;
                }
                key = 33;
                offset++;
                chunk = encoded.substring(offset, offset + chunkLength);
                pass = 0;
            }
        }
    }

    /**
     * Copies the string into a new char array. A one-char value also has that char XORed with 0x7b
     * before decoding.
     */
    private static char[] toChars(final String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x7b;
        }
        return chars;
    }

    /**
     * XORs each char in place with key ^ mask, where mask cycles through seven constants by index
     * % 7. The result is interned, so equal decoded strings share one instance.
     */
    private static String decode(final int key, final char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 40;
                    break;
                case 1:
                    mask = 6;
                    break;
                case 2:
                    mask = 105;
                    break;
                case 3:
                    mask = 101;
                    break;
                case 4:
                    mask = 34;
                    break;
                case 5:
                    mask = 53;
                    break;
                default:
                    mask = 123;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
