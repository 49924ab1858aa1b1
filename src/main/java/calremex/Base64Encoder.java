/*
 * Holds a byte array given at construction; processString returns a new stream with its standard
 * Base64 encoding, padded and without line breaks.
 */
package calremex;

import java.io.ByteArrayOutputStream;
import java.util.Base64;

/**
 * Encodes a buffer as Base64 text.
 */
public class Base64Encoder
{
  byte[] Data;

  public Base64Encoder(byte[] data)
  {
    Data = data;
  }

  public ByteArrayOutputStream processString()
  {
    ByteArrayOutputStream Out = new ByteArrayOutputStream();
    byte[] Encoded = Base64.getEncoder().encode(Data);
    Out.write(Encoded, 0, Encoded.length);
    return Out;
  }
}
