/*
 * Callback contract for an EBML element reader. Implementers classify element ids, receive each
 * element's decoded value by type and are told when a master element ends; bytesElement passes the
 * size and the input instead of a decoded value.
 */
package extractor;

import java.io.IOException;

import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.extractor.ExtractorInput;

interface EbmlElementListener {
  int getElementType(int id);

  boolean isMasterElement(int id);

  void endMasterElement(int id) throws ParserException;

  void integerElement(int id, long value) throws ParserException;

  void floatElement(int id, double value);

  void stringElement(int id, String value) throws ParserException;

  void dateElement(int id, long first, long second) throws ParserException;

  void bytesElement(int id, int size, ExtractorInput input) throws IOException, InterruptedException;
}
