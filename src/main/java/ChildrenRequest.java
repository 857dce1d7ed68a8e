/*
 * Serializable request whose id StubServer compares with each child record's parentId.
 */
import java.io.Serializable;

import org.bson.types.ObjectId;

public record ChildrenRequest(ObjectId id) implements Serializable {
}
