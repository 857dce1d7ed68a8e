/*
 * Serializable request matching a record on both its name and its created string.
 */
import java.io.Serializable;

public record SessionFindByKeyRequest(String name, String created) implements Serializable {
}
