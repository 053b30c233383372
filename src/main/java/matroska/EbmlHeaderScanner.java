/*
 * Checks whether an EBML header element begins within the first 1024 bytes of the input and is
 * well formed. Every read is a peek (peekFully or advancePeekPosition), and the field position
 * counts how many bytes have been peeked so far. findEbmlHeader slides a 4-byte window to find the
 * header ID, reads the header size with readVarintValue, then walks each child element (an ID
 * varint, a size varint, and the skipped content). The header is accepted only when the children
 * end exactly at the declared size.
 */
package matroska;

import com.google.android.exoplayer2.util.ParsableByteArray;

import com.google.android.exoplayer2.extractor.ExtractorInput;

import java.io.IOException;

public final class EbmlHeaderScanner {

  /**
   * The scanned header within the first 1024 bytes of the {@link ExtractorInput} it
   * receives.
   */
  private static final int HEADER_SCAN_BYTE_LIMIT = 1024;

  public final ParsableByteArray scratch;
  public int position;

  public EbmlHeaderScanner() {
    scratch = new ParsableByteArray(8);
  }

  /**
   * The count of zero bits before the first set bit of the first byte gives the number of extra
   * bytes i, and that marker bit is cleared. For example, 0x81 gives i=0 and value 1, and 0x40
   * 0x02 gives i=1 and value 2. A zero first byte has no marker and returns Long.MIN_VALUE.
   */
  public final long readVarintValue(ExtractorInput input) throws IOException {
    input.peekFully(scratch.getData(), 0, 1);
    long varintLength = scratch.getData()[0] & 0xff;
    if (varintLength == 0) {
      return Long.MIN_VALUE;
    }
    int mask = 0x80;
    int i = 0;
    while ((varintLength & mask) == 0) {
      mask >>= 1;
      i++;
    }
    varintLength &= ~mask;
    input.peekFully(scratch.getData(), 1, i);
    for (int j = 0; j < i; j++) {
      varintLength <<= 8;
      varintLength |= scratch.getData()[j + 1] & 0xff;
    }
    position += i + 1;
    return varintLength;
  }

  public boolean findEbmlHeader(ExtractorInput input) throws IOException {
    long inputLength = input.getLength();
    // An unknown length (-1) scans the full 1024 bytes; a shorter known input caps the scan at its
    // length.
    int maxPosition = (int) (inputLength == -1L ? HEADER_SCAN_BYTE_LIMIT
        : Math.min(inputLength, HEADER_SCAN_BYTE_LIMIT));
    input.peekFully(scratch.getData(), 0, 4);
    long tag = scratch.readUnsignedInt();
    position = 4;
    // 440786851 (0x1A45DFA3) is the ID of the EBML header element.
    while (tag != 440786851L) {
      if (++position == maxPosition) {
        return false;
    }
      // Shifts the window one byte left and masks it to 32 bits, so the next peeked byte becomes
      // the lowest byte of the candidate ID.
      tag = (tag << 8) & 0xFFFFFF00L;
      input.peekFully(scratch.getData(), 0, 1);
      tag |= scratch.getData()[0] & 0xff;
    }
    long headerElementSize = readVarintValue(input);
    long headerStart = position;
    // Rejects an invalid size, or a header that would reach or pass the end of an input of known
    // length.
    if (headerElementSize == Long.MIN_VALUE ||
        (inputLength != -1L && headerStart + headerElementSize >= inputLength)) {
      return false;
    }
    // Skip the header's child elements to ensure the header is well formed.
    while (position < headerStart + headerElementSize) {
      if (readVarintValue(input) == Long.MIN_VALUE) {
        return false;
      }
      long varintValue = readVarintValue(input);
      // Also catches the negative Long.MIN_VALUE marker, and keeps the int cast below lossless.
      if (varintValue < 0 || varintValue > Integer.MAX_VALUE) {
        return false;
      }
      if (varintValue != 0) {
        int i = (int) varintValue;
        input.advancePeekPosition(i);
        position += i;
      }
    }
    // A child whose skipped content passes the declared header end makes this comparison fail.
    return position == headerStart + headerElementSize;
  }
}
