/*
 * Decodes a big-endian, length-prefixed element stream from a byte range and reuses one BebElement
 * for every element it returns, so each read overwrites the previous result. Each element carries
 * a 4-byte length, a type byte, a zero-terminated name and a value. Container elements push their
 * name onto a stack, and a zero length pops it, so callers walk nested groups with successive read
 * calls checked against the expected names and types. Array payloads stay unread until the
 * element's readArray asks for them. Static helpers build a protocol-version query, parse the
 * Common ProtocolVersion or Error reply, and exchange one over a local message connection.
 */
package unnamed;

import com.nokia.mid.s40.io.LocalMessageProtocolConnection;
import com.nokia.mid.s40.io.LocalMessageProtocolMessage;

import java.io.IOException;
import java.util.Vector;

public class BebMessageReader
{
  private byte[] data;
  private int pos;
  /**
   * Index of the last readable byte, inclusive; readByte throws once pos passes it.
   */
  private int limit;
  private BebElement element;
  /**
   * Value of the current element's 4-byte prefix, which covers the type byte, the name and the
   * value.
   */
  private int elementLength;
  /**
   * Value bytes left after the type byte and the terminated name; readArray and readStrings
   * consume this many bytes.
   */
  private int valueLength;
  /**
   * Names of the open containers, innermost last; a zero-length element closes the innermost one.
   */
  private Vector nameStack;
  private boolean ended;

  public BebMessageReader(byte[] data)
  {
    this.pos = 0;
    this.limit = -1;
    this.element = new BebElement(this);
    this.elementLength = -1;
    this.valueLength = -1;
    this.nameStack = new Vector();
    this.ended = false;
    this.data = data;
    this.pos = 0;
    // The limit is inclusive, so a 10-byte buffer gives a limit of 9.
    this.limit = (data.length - 1);
  }

  public BebMessageReader(byte[] data, int offset, int length)
  {
    this.pos = 0;
    this.limit = -1;
    this.element = new BebElement(this);
    this.elementLength = -1;
    this.valueLength = -1;
    this.nameStack = new Vector();
    this.ended = false;
    this.data = data;
    this.pos = offset;
    // For example, offset 4 and length 10 give readable bytes 4 through 13.
    this.limit = (offset + length - 1);
  }

  public final BebElement readElement()
    throws IOException, MessageException
  {
    return readElementBody(element);
  }

  public final BebElement readNamedElement(String name, int type, String expectedValue)
    throws IOException, MessageException
  {
    if (expectedValue == null) {
      throw new NullPointerException();
    }
    readElementBody(element);
    checkNameAndType(element, name, type);
    // Type 13 values match ignoring case. Any other type, or a case-insensitive mismatch, falls
    // through to the exact comparison below, which throws.
    if ((type == 13) && (expectedValue.equalsIgnoreCase(element.getStringValue()))) {
      return element;
    }
    if (!expectedValue.equals(element.getStringValue())) {
      throw new MessageException("[ConvBEBReader.readElement]");
    }
    return element;
  }

  public final BebElement readElementWithType(String name, int type)
    throws IOException, MessageException
  {
    readElementBody(element);
    checkNameAndType(element, name, type);
    return element;
  }

  public final BebElement readElementByName(String name)
    throws IOException, MessageException
  {
    readElementBody(element);
    // Passing -1 skips the type check in checkNameAndType.
    checkNameAndType(element, name, -1);
    return element;
  }

  final Object readArray(byte arrayType)
    throws IOException, MessageException
  {
    int i;
    // Reading the array header pushed its name onto the stack; it is popped here because reading
    // the payload finishes the array.
    popGroup();
    int length = valueLength;
    // Checks that the whole payload fits before allocating; for example, a valueLength of 8 with
    // only 6 bytes left throws IOException.
    if ((arrayType != -1) && ((length < 0) || (length > limit - pos + 1))) {
      throw new IOException("[ConvBEBReader.checkDataSize] unexpected end of file");
    }
    switch (arrayType)
    {
    case -1:
      return null;

    case 0:
      boolean[] bools = new boolean[length];
      for (i = 0; i < length; i++) {
        // Each boolean takes one byte, and only the value 1 counts as true.
        bools[i] = (readByte() == 1);
      }
      return bools;

    case 1:
    case 2:
      if (pos + length > limit + 1) {
        throw new IOException("[ConvBEBReader.checkDataSize] unexpected end of file");
      }
      byte[] bytes = new byte[length];
      System.arraycopy(data, pos, bytes, 0, length);
      pos += length;
      return bytes;

    case 3:
      // Element counts are the byte length divided by the element size, so a 7-byte payload yields
      // 3 chars and the odd byte is not read.
      char[] chars = new char[length / 2];
      for (i = 0; i < chars.length; i++) {
        chars[i] = (char)readShort();
      }
      return chars;

    case 4:
      short[] shorts = new short[length / 2];
      for (i = 0; i < shorts.length; i++) {
        shorts[i] = readShort();
      }
      return shorts;

    case 5:
      int[] unsignedShorts = new int[length / 2];
      for (i = 0; i < unsignedShorts.length; i++) {
        // The char cast drops the sign, so 0xFFFF becomes 65535 instead of -1.
        unsignedShorts[i] = (char)readShort();
      }
      return unsignedShorts;

    case 6:
      int[] ints = new int[length / 4];
      for (i = 0; i < ints.length; i++) {
        ints[i] = readInt();
      }
      return ints;

    case 7:
      long[] unsignedInts = new long[length / 4];
      for (i = 0; i < unsignedInts.length; i++) {
        unsignedInts[i] = (0xFFFFFFFFL & readInt());
      }
      return unsignedInts;

    case 8:
      float[] floats = new float[length / 4];
      for (i = 0; i < floats.length; i++) {
        floats[i] = Float.intBitsToFloat(readInt());
      }
      return floats;

    case 9:
      double[] doubles = new double[length / 8];
      for (i = 0; i < doubles.length; i++) {
        doubles[i] = Double.longBitsToDouble(readLong());
      }
      return doubles;

    case 10:
    case 12:
    case 13:
      // String arrays are a run of terminated strings that fills valueLength; type 11 uses a
      // two-byte terminator.
      return readStrings(0, 0, false);

    case 11:
      return readStrings(0, 0, true);

    }
    throw new MessageException("bad array type - should be primitive");
  }

  private BebElement readElementBody(BebElement parent)
    throws IOException, MessageException
  {
    // Big-endian 4-byte length prefix; zero marks a group end instead of a real element.
    this.elementLength = readInt();
    // A zero length marks the end of the current group
    if (this.elementLength == 0)
    {
      // Type of the element read before this marker; if it was 14, the group that just closed had
      // no members.
      int previousType = element.getType();
      // -2 marks a group end, which callers match with readElementWithType(name, -2).
      parent.setType((byte)-2);
      String name = peekGroupName();
      if (name != null)
      {
        parent.setName(name);
        popGroup();
        if (previousType == 14) {
          throw new MessageException("[ConvBEBReader.readElement] empty structs not allowed");
        }
      }
      else
      {
        throw new MessageException("[ConvBEBReader.readElement] bad group end");
      }
      return parent;
    }
    parent.setType(readByte());
    parent.setName(readCString());
    // For example, length 12 with the 4-character name "name" leaves 12 - 1 type byte - 4 - 1
    // terminator = 6 value bytes.
    this.valueLength = (this.elementLength - 1 - parent.getName().length() - 1);
    if (parent.isContainer()) {
      synchronized (this)
      {
        this.nameStack.addElement(parent.getName());
      }
    }
    switch (parent.getType())
    {
    case 0:
    case 1:
      parent.setValue(readByte());
      break;
    case 2:
      // Type 2 is widened as unsigned, so byte 0xFF becomes 255.
      parent.setValue(0xFF & readByte());
      break;
    case 3:
    case 5:
      // Types 3 and 5 are stored without sign, while type 4 below keeps its sign.
      parent.setValue((char)readShort());
      break;
    case 4:
      parent.setValue(readShort());
      break;
    case 6:
    case 7:
    case 8:
      // Types 6 to 8 keep the raw 32 bits sign-extended, and asUnsignedInt masks them back.
      parent.setValue(readInt());
      break;
    case 9:
      parent.setValue(readLong());
      break;
    case 11:
      // The last 2 value bytes are the UTF-16 terminator, so they are left out of the string while
      // pos still advances past them.
      String utf16Value = new String(this.data, this.pos, this.valueLength - 2, "UTF-16");
      this.pos += this.valueLength;
      parent.setStringValue(utf16Value);
      break;
    case 10:
    case 12:
    case 13:
      // Leaves the 1-byte terminator out of the text while pos still advances over it.
      String asciiValue = new String(this.data, this.pos, this.valueLength - 1, "US-ASCII");
      this.pos += this.valueLength;
      parent.setStringValue(asciiValue);
      break;
    case 16:
      byte arraytype = -1;
      // A non-empty array value starts with one element-type byte, which is taken off valueLength
      // so readArray reads only the payload.
      if (this.valueLength > 0)
      {
        arraytype = readByte();
        this.valueLength -= 1;
      }
      parent.setArrayType(arraytype);
    }
    return parent;
  }

  private short readShort()
    throws IOException
  {
    // High byte first; the low byte is masked so its sign does not spread into the high bits.
    return (short)((byte)readByte() << 8 | readByte() & 0xFF);
  }

  private int readInt()
    throws IOException
  {
    return readShort() << 16 | readShort() & 0xFFFF;
  }

  private long readLong()
    throws IOException
  {
    // Masking the low word stops sign extension; for example, a low int of -1 contributes
    // 0xFFFFFFFF rather than all ones.
    return (long)readInt() << 32 | readInt() & 0xFFFFFFFFL;
  }

  private String readCString()
    throws IOException
  {
    // Reads through the zero byte and builds the name from the bytes before it, so pos ends just
    // after the terminator.
    int i = this.pos;
    while (readByte() != 0);
    return new String(this.data, i, this.pos - i - 1, "US-ASCII");
  }

  private String[] readStrings(int index, int currentValueLength, boolean isUtf16)
    throws IOException, MessageException
  {
    String value;
    // Recursion ends when the bytes consumed equal valueLength; the array is sized by the depth
    // reached and filled while unwinding, so the strings keep their stream order.
    if (currentValueLength == this.valueLength) {
      return new String[index];
    }
    // Going past valueLength means the last string ran beyond the element's value.
    if (currentValueLength > this.valueLength) {
      throw new MessageException("[ConvBEBReader.readStrings]");
    }
    if (isUtf16)
    {
      int start = this.pos;
      // Scan for the two-byte terminator
      while (true)
      {
        // A non-zero byte also skips its partner, so the scan works on pairs and stops only at a
        // 0, 0 pair.
        if (readByte() != 0) {
          this.pos += 1;
          continue;
        }
        if (readByte() == 0) {
          break;
        }
      }
      String str = new String(this.data, start, this.pos - start - 2, "UTF-16");
      // Counts 2 bytes per char plus the terminator; for example, a 3-char string adds 8.
      currentValueLength += 2 * str.length() + 2;
      value = str;
    }
    else
    {
      String str = readCString();
      // For example, "abc" adds 4: its 3 bytes plus the terminator.
      currentValueLength += str.length() + 1;
      value = str;
    }
    String[] result = readStrings(index + 1, currentValueLength, isUtf16);
    result[index] = value;
    return result;
  }

  private static void checkNameAndType(BebElement element, String elementName, int expectedType)
    throws MessageException
  {
    if (elementName == null) {
      throw new NullPointerException();
    }
    // The name must match exactly, and the type is checked only when expectedType is not -1.
    if ((element.getName() == null) || (!element.getName().equals(elementName)) || ((expectedType != -1) && (element.getType() != expectedType))) {
      throw new MessageException("[ConvBEBReader.checkNameAndType] '" + elementName + "'[type=" + expectedType + "] expected, got '" + element.getName() + "'[type=" + element.getType() + "]");
    }
  }

  private synchronized String peekGroupName()
  {
    // Returns null on an empty stack, which readElementBody treats as a group end with no open
    // group.
    return this.nameStack.size() == 0 ? null : (String)this.nameStack.elementAt(this.nameStack.size() - 1);
  }

  private synchronized void popGroup()
  {
    this.nameStack.removeElementAt(this.nameStack.size() - 1);
  }

  private byte readByte()
    throws IOException
  {
    // pos may equal limit, because limit is the last valid index.
    if (this.pos <= this.limit) {
      return this.data[(this.pos++)];
    }
    throw new IOException("[ConvBEBReader.read] unexpected end of file");
  }

  public BebMessageReader()
  {
  }
  
  ////////////
  // Utility method to parse Common/ProtocolVersion and Common/Error messages
  // Returns a string array where result[0] is the message type (ProtocolVersion/Error) and result[1] its value
  ///////////
  public static String[] parseCommonMessage(byte[] message, int offset, int length) {
    String[] result = null;
    
    try {
      BebMessageReader rdr = new BebMessageReader(message, offset, length);
      // Expects the event struct and its name, then, for Common, a message struct and its name; a
      // wrong name or type anywhere ends in IllegalArgumentException.
      rdr.readElementWithType("event", 14);
      String type = rdr.readElementByName("name").asLocalizedString();
      if (type.equalsIgnoreCase("Common")) {
        rdr.readElementWithType("message", 14);
        String messageName = rdr.readElementByName("name").asLocalizedString();
        
        if (messageName.equalsIgnoreCase("Error")) {
          String status = rdr.readElementByName("status").asAsciiString();
          result = new String[] {"Error", status};
        } else {
          BebElement el;
          // The element right after the name must have type 10 and the name version or versions;
          // otherwise result stays null.
          if (messageName.equalsIgnoreCase("ProtocolVersion") && (el = rdr.readElement()) != null && el.getType() == 10
              && (el.getName().equals("version") || el.getName().equals("versions"))) {
            String version = el.asAsciiString();
            result = new String[] {"ProtocolVersion", version};
          }
        }
      }
      // For an event other than Common, result stays null, so the call still ends in
      // IllegalArgumentException.
      rdr.readElementWithType("message", -2);
      rdr.readElementWithType("event", -2);
    } catch (MessageException e) {
      Logger.logValue("Error parsing common message", e);
      result = null;
    } catch (IOException e) {
      Logger.logValue("Error parsing common message", e);
      result = null;
    }
    
    // Both parse failures and unrecognized messages end in IllegalArgumentException, so callers
    // never receive null.
    if (result == null) {
      throw new IllegalArgumentException("Invalid common message");
    }
    return result;
  }
  
  ////////
  // Utility method to exchange version messages over LMP //
  ////////
  public static String exchange(LocalMessageProtocolConnection lmp, String version) {
    try {
      // Passing true writes a "versions" element and rejects a null version.
      byte[] buf = buildMessage(version, true);

      // Send version to server
      lmp.send(buf, 0, buf.length);
      // Receives one reply into a new message and parses only its valid length.
      LocalMessageProtocolMessage msg = lmp.newMessage(null);
      lmp.receive(msg);

      String[] response = parseCommonMessage(msg.getData(), 0, msg.getLength());
      if (response == null || response.length < 2 || !(response[0].equalsIgnoreCase("ProtocolVersion"))) {
        throw new IOException("Invalid response");
      }

      // An empty version string in the reply is returned as null.
      return (response[1].length() == 0 ? null : response[1]);
    } catch (Throwable t) {
      // Checked exceptions such as IOException leave undeclared through sneakyThrow, which itself
      // throws, so this throw statement is never reached.
      throw sneakyThrow(t);
    }
  }
  
  ////////
  // Version negotiation message //
  ////////
  public static byte[] buildVersionQuery(String version) {
    return buildMessage(version, false);
  }
  
  /**
   * Writes event{name=Common, message{name=ProtocolVersion, version or versions}}; a null version
   * becomes an empty string only for the single-version query.
   */
  private static byte[] buildMessage(String version, boolean multiple) {
    if (version == null) {
      if (multiple) {
        throw new NullPointerException();
      }
      version = "";
    }
    BinaryMessageWriter writer = new BinaryMessageWriter();
    writer.beginList("event");
    writer.writeSecondaryString("name", "Common");
    writer.beginList("message");
    writer.writeSecondaryString("name", "ProtocolVersion");
    if (multiple) {
      writer.writeString("versions", version);
    } else {
      writer.writeString("version", version);
    }
    writer.endStruct(); // end message
    writer.endStruct(); // end event
    return writer.toByteArray();
  }

  // Rethrows any throwable without declaring it
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast is erased at runtime, so the throwable leaves with its own type and no wrapping.
    throw (T) thrown;
  }
}
