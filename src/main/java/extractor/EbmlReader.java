package extractor;

import java.io.IOException;

import input.StreamInput;

/**
 * Streaming EBML reader that reports elements to the listener set with setElementListener.
 */
interface EbmlReader {
  void setElementListener(EbmlElementListener listener);

  boolean readElement(StreamInput input) throws IOException, InterruptedException;

  void reset();
}
