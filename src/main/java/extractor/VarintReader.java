/*
 * Reads EBML-style variable-length integers, where the highest set bit of the first byte gives the
 * total byte count. findLengthMask maps that byte to a length, and decodeValue assembles the
 * big-endian value. readValue joins them with a two-state machine, so a read interrupted after the
 * first byte resumes on the next call. getLength reports the length of the last value begun.
 */
package extractor;

import java.io.IOException;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.extractor.ExtractorInput;

final class VarintReader {
  /**
   * Index i holds the marker bit for a value that is i + 1 bytes long.
   */
  private static final long[] lengthMasks = new long[]{128L, 64L, 32L, 16L, 8L, 4L, 2L, 1L};
  private final byte[] buffer = new byte[8];
  private int state;
  private int length;

  public VarintReader() {
  }

  /**
   * For example, bytes 0x41 0x02 with length 2 and removeMask give 0x0102, which is 258.
   */
  public static long decodeValue(byte[] buffer, int length, boolean removeMask) {
    long value = buffer[0] & 255;
    if (removeMask) {
      value &= ~lengthMasks[length - 1];
    }

    for(int i = 1; i < length; ++i) {
      value <<= 8;
      value |= 255 & buffer[i];
    }

    return value;
  }

  /**
   * Returns the position of the highest set bit counted from the top, so 0x80 gives 1 and 0x01
   * gives 8; a zero byte gives -1.
   */
  public static int findLengthMask(int value) {
    for(int i = 0; i < lengthMasks.length; ++i) {
      if ((lengthMasks[i] & value) != 0L) {
        return i + 1;
      }
    }

    return -1;
  }

  public int getLength() {
    return this.length;
  }

  /**
   * Returns C.RESULT_END_OF_INPUT when the input has ended and allowEndOfInput allows it, and
   * C.RESULT_MAX_LENGTH_EXCEEDED when the length exceeds maxAllowedLength. State 1 keeps the first byte and its length so an interrupted read
   * can resume.
   */
  public long readValue(ExtractorInput input, boolean allowEndOfInput, boolean removeLengthMask, int maxAllowedLength) throws IOException, InterruptedException {
    if (this.state == 0) {
      // A false result means the input ended before this byte; other failures surface as
      // exceptions from the input.
      if (!input.readFully(this.buffer, 0, 1, allowEndOfInput)) {
        return C.RESULT_END_OF_INPUT;
      }

      this.length = findLengthMask(255 & this.buffer[0]);
      if (this.length == -1) {
        throw new IllegalStateException("No valid varint length mask found");
      }

      this.state = 1;
    }

    if (this.length > maxAllowedLength) {
      // The first byte has already been consumed from the input and is not put back.
      this.state = 0;
      return C.RESULT_MAX_LENGTH_EXCEEDED;
    } else {
      // State stays 1 while the remaining bytes are read, so if readFully throws, the next call
      // skips straight to this point.
      if (this.length != 1) {
        input.readFully(this.buffer, 1, this.length - 1);
      }

      this.state = 0;
      return decodeValue(this.buffer, this.length, removeLengthMask);
    }
  }

  public void reset() {
    this.state = 0;
    this.length = 0;
  }
}
