/*
 * Checks whether an input starts with a well-formed EBML header, using peeks only. readHeader
 * slides a four-byte window over the first bytes of the input to find the header ID. It then reads
 * the header size with readVarint and walks the child elements, skipping each payload, and it
 * accepts only if the children end exactly at the header's end. Both methods share bytesRead,
 * which counts every byte peeked so far.
 */
package extractor;

import java.io.IOException;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.util.ParsableByteArray;

final class EbmlHeaderParser {
  /**
   * Eight bytes hold a length byte plus up to seven more, which is the most that readVarint peeks
   * at once.
   */
  private final ParsableByteArray scratch = new ParsableByteArray(8);
  private int bytesRead;

  public EbmlHeaderParser() {
  }

  // Returns Long.MIN_VALUE when the first byte carries no length marker.
  private long readVarint(ExtractorInput input) throws IOException, InterruptedException {
    // Peeks continue from the current peek position, so each call moves forward through the input.
    input.peekFully(this.scratch.getData(), 0, 1);
    int firstByte = this.scratch.getData()[0] & 255;
    if (firstByte == 0) {
      return Long.MIN_VALUE;
    } else {
      int leadingZeroMask = 128;

      int offset;
      // The number of zero bits above the first set bit is the number of extra bytes; for example,
      // a first byte of 0x40 gives offset 1, a two-byte value.
      for(offset = 0; (firstByte & leadingZeroMask) == 0; ++offset) {
        leadingZeroMask >>= 1;
      }

      // Clears the length-marker bit so that only value bits remain; for example, 0x40 followed by
      // 0x05 yields 5.
      firstByte &= ~leadingZeroMask;
      input.peekFully(this.scratch.getData(), 1, offset);

      for(int i = 0; i < offset; ++i) {
        firstByte <<= 8;
        firstByte += this.scratch.getData()[i + 1] & 255;
      }

      this.bytesRead += offset + 1;
      return firstByte;
    }
  }

  public boolean readHeader(ExtractorInput input) throws IOException, InterruptedException {
    long inputLength = input.getLength();
    long searchLength = 1024L;
    // The header ID must appear within the first 1024 bytes, or within a shorter input.
    long maxPrefixLength = inputLength == C.LENGTH_UNSET
        ? searchLength : (inputLength <= searchLength ? inputLength : searchLength);
    input.peekFully(this.scratch.getData(), 0, 4);
    long scratchLong = this.scratch.readUnsignedInt();
    this.bytesRead = 4;

    // Scan for the EBML header element ID (0x1A45DFA3).
    while(scratchLong != 440786851L) {
      ++this.bytesRead;
      // bytesRead is checked after counting the next byte, so the scan stops before it peeks
      // beyond maxPrefixLength bytes.
      if (this.bytesRead == maxPrefixLength) {
        return false;
      }

      input.peekFully(this.scratch.getData(), 0, 1);
      scratchLong <<= 8;
      // After the shift, this mask drops the byte that left the 32-bit window and clears the low
      // byte for the new one.
      scratchLong &= 0xFFFFFF00L;
      scratchLong |= this.scratch.getData()[0] & 255;
    }

    long headerSize = this.readVarint(input);
    // Because bytesRead already counts the ID and size bytes, the contents start immediately after
    // them.
    long contentsStart = this.bytesRead;
    // When the input length is known, the whole header must end before the input does.
    if (headerSize != Long.MIN_VALUE && (inputLength == C.LENGTH_UNSET || contentsStart + headerSize < inputLength)) {
      while(this.bytesRead < contentsStart + headerSize) {
        long elementId = this.readVarint(input);
        if (elementId == Long.MIN_VALUE) {
          return false;
        }

        long elementSize = this.readVarint(input);
        // readVarint's no-marker result is negative, so this also rejects a missing size; the
        // upper bound keeps the int cast lossless.
        if (elementSize < 0L || elementSize > 2147483647L) {
          return false;
        }

        if (elementSize != 0L) {
          int elementSizeInt = (int)elementSize;
          // Skips the payload without reading it; elements of size 0 need no skip.
          input.advancePeekPosition(elementSizeInt);
          this.bytesRead += elementSizeInt;
        }
      }

      // If a child overruns the header's end, this returns false.
      return this.bytesRead == contentsStart + headerSize;
    } else {
      return false;
    }
  }
}
