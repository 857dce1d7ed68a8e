/*
 * Serializable session with an id, a name and a UUID; getId returns the same value as id().
 */
import java.io.Serializable;
import java.util.UUID;

import org.bson.types.ObjectId;

public record Session(ObjectId id, String name, UUID uuid) implements Serializable {

    public ObjectId getId() { return id; }
}
