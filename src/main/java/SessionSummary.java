/*
 * Serializable id-and-name view of one session record, as a find-all request returns it.
 */
import java.io.Serializable;

import org.bson.types.ObjectId;

public record SessionSummary(ObjectId id, String name) implements Serializable {
}
