/*
 * Reads EBML variable-length integers into a reused 8-byte buffer. The state field records that
 * the first byte was read, so after an IOException during the contents read, the next call resumes
 * with the stored length instead of reading a new first byte.
 */
package matroska;

import com.google.android.exoplayer2.extractor.ExtractorInput;

import java.io.IOException;

public final class VarintReader {

  /**
   * Masks for finding the aligned left-most bit set (indexes are zero based).
   */
  public static final long[] VARINT_LENGTH_MASKS = new long[] {0x80, 0x40, 0x20, 0x10, 0x8, 0x4, 0x2, 0x1};

  private static final int STATE_BEGIN_READING = 0;
  private static final int STATE_READ_CONTENTS = 1;

  public final byte[] buffer;
  public int state;
  public int varintLength;

  public VarintReader() {
    buffer = new byte[8];
  }

  /**
   * Returns -1 when canEOF allows end of input before the first byte. It returns -2 when the
   * length exceeds maxAllowedLength, leaving that first byte consumed. Otherwise it returns the
   * decoded value, with the marker bit stripped only when assumeLengthIsCorrect is true.
   */
  public long readVarint(ExtractorInput input, boolean canEOF, boolean assumeLengthIsCorrect,
      int maxAllowedLength) throws IOException {
    if (state == STATE_BEGIN_READING) {
      if (!input.readFully(buffer, 0, 1, canEOF)) {
        return -1;
      }
      varintLength = lengthFromMask(buffer[0] & 0xFF);
      if (varintLength == -1) {
        throw new IllegalStateException("No valid varint length mask found");
      }
      state = STATE_READ_CONTENTS;
    }

    if (varintLength > maxAllowedLength) {
      state = STATE_BEGIN_READING;
      return -2;
    }

    if (varintLength != 1) {
      input.readFully(buffer, 1, varintLength - 1);
    }
    state = STATE_BEGIN_READING;
    return decodeValue(buffer, varintLength, assumeLengthIsCorrect);
  }

  public int getLength() {
    return varintLength;
  }

  public void reset() {
    state = STATE_BEGIN_READING;
    varintLength = 0;
  }

  /**
   * The first set bit picks the length: 0x1A first matches 0x10 at index 3, so the length is 4. A
   * zero byte returns -1.
   */
  public static int lengthFromMask(int firstByte) {
    for (int i = 0; i < VARINT_LENGTH_MASKS.length; i++) {
      if ((firstByte & VARINT_LENGTH_MASKS[i]) != 0) {
        return i + 1;
      }
    }
    return -1;
  }

  /**
   * For bytes 0x42 0x86 with length 2, stripping the 0x40 marker gives 0x02 and then 0x0286;
   * without stripping, the result is 0x4286.
   */
  public static long decodeValue(byte[] value, int length, boolean assumeLengthIsCorrect) {
    long result = value[0] & 0xFF;
    if (assumeLengthIsCorrect) {
      result &= ~VARINT_LENGTH_MASKS[length - 1];
    }
    for (int i = 1; i < length; i++) {
      result <<= 8;
      result |= value[i] & 0xFF;
    }
    return result;
  }
}
