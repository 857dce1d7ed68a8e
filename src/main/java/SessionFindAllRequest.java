/*
 * Serializable empty request for an id-and-name summary of every session record.
 */
import java.io.Serializable;

public record SessionFindAllRequest() implements Serializable {
}
