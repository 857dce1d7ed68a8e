/**
 * Codecs of the event repository.
 */
public interface EventCodecs {
    /**
     * CodecSet has no fields, so one shared instance keeps no state between calls.
     */
    CodecSet CODECS = new CodecSet();
}
