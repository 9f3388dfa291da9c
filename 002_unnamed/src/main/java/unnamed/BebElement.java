/*
 * Holds one decoded element of a tagged binary message: a type code, a name, and either a numeric
 * value or a string. The reader overwrites these fields in place for each element it reads. Typed
 * accessors check the type code before returning the value and throw MessageException on a
 * mismatch. readArray hands the array contents back to the owning reader, which must still be
 * positioned just after the array's header.
 */
package unnamed;

import java.io.IOException;

public final class BebElement
{
  /**
   * -1 until the reader sets a type; the reader stores -2 when it reads a group-end marker.
   */
  private byte type = -1;
  /**
   * Element type of an array, read from its header; -1 when the header carried no type byte.
   */
  private byte arrayType = -1;
  private String name = null;
  private long value = 0L;
  private String stringValue = null;
  /**
   * Reader that holds this element's payload bytes; readArray delegates to it, and it stays null
   * with the no-argument constructor.
   */
  private BebMessageReader reader = null;

  public final boolean asBoolean()
    throws MessageException
  {
    checkType((byte)0);
    return this.value == 1L ? true : false;
  }

  public final int asUnsignedByte()
    throws MessageException
  {
    checkType((byte)2);
    return (int)this.value;
  }

  public final int asUnsignedShort()
    throws MessageException
  {
    checkType((byte)5);
    return (int)this.value;
  }

  public final int asInt()
    throws MessageException
  {
    checkType((byte)6);
    return (int)this.value;
  }

  public final long asUnsignedInt()
    throws MessageException
  {
    checkType((byte)7);
    // The reader stores 32-bit values sign-extended, so masking the low 32 bits turns a stored -1
    // back into 4294967295.
    return 0xFFFFFFFFL & this.value;
  }

  public final String asAsciiString()
    throws MessageException
  {
    checkType((byte)10);
    return this.stringValue;
  }

  public final String asUtf16String()
    throws MessageException
  {
    checkType((byte)11);
    return this.stringValue;
  }

  public final String asString()
    throws MessageException
  {
    checkType((byte)12);
    return this.stringValue;
  }

  public final String asLocalizedString()
    throws MessageException
  {
    checkType((byte)13);
    return this.stringValue;
  }

  BebElement()
  {
  }

  BebElement(BebMessageReader origin)
  {
    this.reader = origin;
  }

  public final byte getType() {
    return this.type;
  }

  final void setArrayType(byte atype) {
    this.arrayType = atype;
  }

  public final boolean isContainer()
  {
    // Types 14, 15 and 16 open a group, and the reader pushes their name onto its name stack.
    return this.type == 16 || (this.type == 15) || (this.type == 14);
  }

  public final String getStringValue()
  {
    return (this.type == 10) || (this.type == 11) || (this.type == 12) || (this.type == 13) ? this.stringValue : null;
  }

  public final String getName()
  {
    return this.name;
  }

  final void setType(byte ntype)
  {
    this.type = ntype;
    // Resetting here keeps an array type left over from an earlier element from applying to a
    // later array whose header has no type byte.
    this.arrayType = -1;
  }

  final void setName(String nname)
  {
    this.name = nname;
  }

  final void setValue(long nvalue)
  {
    this.value = nvalue;
  }

  final void setStringValue(String value)
  {
    this.stringValue = value;
  }

  private final void checkType(byte expectedType)
    throws MessageException
  {
    if (this.type != expectedType) {
      throw new MessageException("[Element.checkType]");
    }
  }

  public final Object readArray(int requestedType) throws IOException, MessageException {
    byte t = (byte)requestedType;
    if (this.type != 16)
    {
      throw new MessageException("wrong element type - should be array");
    }
    // No element type was recorded, so the caller's requested type decides how the reader decodes
    // the payload.
    if (this.arrayType == -1)
    {
      return this.reader.readArray(t);
    }
    // A recorded type must match the request; for example, requesting 6 for an array stored as 8
    // throws.
    if (t != this.arrayType)
    {
      throw new MessageException("wrong array type: " + t + " expected, got " + this.arrayType);
    }
    return this.reader.readArray(this.arrayType);
  }
  
  public final boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if ((obj != null) && ((obj instanceof BebElement))) {
      BebElement elem = (BebElement)obj;
      // Names must either both be null or be equal.
      if (((this.name == null) && (elem.name != null)) || ((this.name != null) && ((elem.name == null) || (!this.name.equals(elem.name)))))
      {
        return false;
      }

      if (this.type != elem.type) {
        return false;
      }

      // String values are compared only when this element has one, while the numeric value is
      // compared in every case.
      if ((this.stringValue != null) && (!this.stringValue.equals(elem.stringValue))) {
        return false;
      }

      if (this.value != elem.value) {
        return false;
      }

      return true;
    }
    return false;
  }
}
