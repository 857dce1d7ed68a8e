/*
 * Serializable request carrying an account id and a game id.
 */
import java.io.Serializable;

import org.bson.types.ObjectId;

public record PairCountRequest(ObjectId accountId, ObjectId gameId) implements Serializable {
}
