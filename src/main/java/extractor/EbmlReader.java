/*
 * Reads elements from an ExtractorInput, reports them to the EbmlElementListener set on it, and
 * can be reset.
 */
package extractor;

import java.io.IOException;

import com.google.android.exoplayer2.extractor.ExtractorInput;

interface EbmlReader {
  void setElementListener(EbmlElementListener listener);

  boolean readElement(ExtractorInput input) throws IOException, InterruptedException;

  void reset();
}
