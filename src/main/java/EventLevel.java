/**
 * Event severity; EventUpdateLevelRequest carries it as its ordinal in an int.
 */
public enum EventLevel {
    INFO, WARNING, ERROR
}
