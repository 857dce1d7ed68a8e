/*
 * Serializable record of an id and an online flag.
 */
import java.io.Serializable;

import org.bson.types.ObjectId;

public record UserPresence(ObjectId id, boolean online) implements Serializable {
}
