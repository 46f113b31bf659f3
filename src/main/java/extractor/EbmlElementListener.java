package extractor;

import java.io.IOException;

import input.StreamInput;
import parser.ParseFailure;

/**
 * Receives EBML element events by ID, while getElementType and isMasterElement tell the reader how
 * to handle each ID.
 */
interface EbmlElementListener {
  int getElementType(int id);

  boolean isMasterElement(int id);

  void endMasterElement(int id) throws ParseFailure;

  void integerElement(int id, long value) throws ParseFailure;

  void floatElement(int id, double value);

  void stringElement(int id, String value) throws ParseFailure;

  void dateElement(int id, long first, long second) throws ParseFailure;

  void bytesElement(int id, int size, StreamInput input) throws IOException, InterruptedException;
}
