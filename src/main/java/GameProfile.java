/*
 * Serializable record of an id and a name, served as a feed value.
 */
import java.io.Serializable;

import org.bson.types.ObjectId;

public record GameProfile(ObjectId id, String name) implements Serializable {
}
