/*
 * Serializable request counting the records with this id; the count comes back as one int.
 */
import java.io.Serializable;

import org.bson.types.ObjectId;

public record SessionCountByIdRequest(ObjectId id) implements Serializable {
}
