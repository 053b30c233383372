/*
 * Receives EBML elements by ID: getElementType and isMasterElement tell a reader how to treat each
 * ID, and the other methods deliver the element boundaries and contents.
 */
package matroska;

import com.google.android.exoplayer2.ParserException;

import com.google.android.exoplayer2.extractor.ExtractorInput;

/** Receives the EBML elements read by an {@link EbmlReader}. */
public interface EbmlListener {
  int getElementType(int id);

  boolean isMasterElement(int id);

  void startElement(int id) throws ParserException;

  void integerElement(int id, long value) throws ParserException;

  void floatElement(int id, double value);

  void stringElement(int id, String value) throws ParserException;

  /**
   * Gets the content's position and size instead of its bytes, whereas bytesElement gets the input
   * so it can read contentSize bytes itself.
   */
  void binaryElement(int id, long contentPosition, long contentSize)
      throws ParserException;

  void bytesElement(int id, int contentSize, ExtractorInput input) throws ParserException;
}
