package matroska;

import com.google.android.exoplayer2.extractor.ExtractorInput;

/** Parses event driven subsets of an EBML Stream. */
public interface EbmlReader {

  /**
   * Sets {@link EbmlListener} to be called with the EBML events.
   *
   * @param listener An instance to receive EBML file events.
   */
  void setListener(EbmlListener listener);

  /** Resets all state on the EBML reader. */
  void reset();

  /**
   * Reads from the given input.
   *
   * @param input The {@link ExtractorInput} to parse the EBML file from.
   */
  boolean readHeader(ExtractorInput input);
}
