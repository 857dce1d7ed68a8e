/*
 * Serializable record of an id and a role name, served as a feed value.
 */
import java.io.Serializable;

import org.bson.types.ObjectId;

public record Role(ObjectId id, String name) implements Serializable {
}
