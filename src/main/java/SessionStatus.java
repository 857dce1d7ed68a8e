/**
 * Status of a session record; as an int, ACTIVE is ordinal 0 and ARCHIVED is 1.
 */
public enum SessionStatus {
    ACTIVE, ARCHIVED
}
