/**
 * Codecs of the session repository.
 */
public interface SessionCodecs {
    /**
     * Same stateless CodecSet type as EventCodecs, held in its own constant.
     */
    CodecSet CODECS = new CodecSet();
}
