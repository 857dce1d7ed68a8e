/*
 * Serializable request removing each session record that has exactly this name.
 */
import java.io.Serializable;

public record SessionDeleteByNameRequest(String name) implements Serializable {
}
