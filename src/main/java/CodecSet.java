/*
 * Turns a Serializable object into an RSocket payload of Java-serialized bytes, and turns such a
 * payload back into the object. Both ends of a connection use it, so a request and its answer keep
 * their types as they cross.
 */
import io.rsocket.Payload;
import io.rsocket.util.DefaultPayload;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;

/**
 * Payload codec: requests and answers travel as Java serialized objects.
 */
public class CodecSet {

    public Payload encode(final Object value) {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The stream is closed by try-with-resources before toByteArray runs, so every byte has
        // been flushed into the buffer.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            // A value that is not Serializable fails here as NotSerializableException, and it is
            // rethrown unchecked.
            throw new UncheckedIOException(e);
        }
        return DefaultPayload.create(bytes.toByteArray());
    }

    public Object decode(final Payload payload) {
        final ByteBuffer data = payload.getData();
        // Only the remaining bytes of the data buffer are copied.
        final byte[] bytes = new byte[data.remaining()];
        data.get(bytes);
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return in.readObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            // The payload is released even when decoding fails, so the caller must neither use it
            // nor release it again.
            payload.release();
        }
    }
}
