/*
 * Serializable request that StubServer keeps whole under its name, replacing any earlier one with
 * that name.
 */
import java.io.Serializable;

public record EventUpsertRequest(String name, int status, String mode) implements Serializable {
}
