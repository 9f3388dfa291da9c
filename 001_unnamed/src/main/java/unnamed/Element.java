/*
 * Holds one decoded element, with its type, its name and either a numeric or a string value;
 * BinaryElementReader fills it through package-private setters, and callers read it back through
 * type-checked getters.
 */
package unnamed;

public final class Element {

	private static final byte ASCIISTRING_TYPE = 10;
	private static final byte ASCIITEXT_TYPE = 13;
	private static final byte STRUCT_TYPE = 14;
	private static final byte OPTS_TYPE = 15;
	private static final byte SEQ_START_TYPE = 16;

	private byte type = -1;
	private String name = null;
	private long longValue = 0;
	private String stringValue = null;

	/**
	 * Throws ParseException unless the element is an ASCII string (type 10).
	 */
	public final String getString() throws ParseException {
		this.checkType(ASCIISTRING_TYPE);
		return stringValue;
	}

	/**
	 * Throws ParseException unless the element is ASCII text (type 13); strings and texts are not
	 * interchangeable.
	 */
	public final String getText() throws ParseException {
		this.checkType(ASCIITEXT_TYPE);
		return stringValue;
	}

	Element() {
	};

	/**
	 * The reader argument is ignored.
	 */
	Element(BinaryElementReader reader) {
	}

	public final byte getType() {
		return type;
	}

	/**
	 * Sequences, options and structs open a group that a later zero-length marker closes.
	 */
	public final boolean isContainer() {
		if (type == SEQ_START_TYPE || type == OPTS_TYPE
				|| type == STRUCT_TYPE) {
			return true;
		}
		return false;
	}

	public final String getName() {
		return name;
	}

	final void setType(byte type) {
		this.type = type;
	}

	final void setName(String name) {
		this.name = name;
	}

	final void setLongValue(long longValue) {
		this.longValue = longValue;
	}

	final void setStringValue(String stringValue) {
		this.stringValue = stringValue;
	}

	private final void checkType(byte expectedType) throws ParseException {
		if (type != expectedType) {
			StringBuffer sb = new StringBuffer();
			sb.append("[Element.checkType] '");
			sb.append(name);
			sb.append("'[type=");
			sb.append(expectedType);
			sb.append("] expected, got ");
			sb.append("[type=");
			sb.append(type);
			sb.append("]");
			throw new ParseException(sb.toString());
		}
	}

	/**
	 * Equal only when name, type, string value and numeric value all match.
	 */
	public final boolean equals(Object o) {
		if (o == this) {
			return true;
		} else if (o == null || !(o instanceof Element)) {
			return false;
		}

		Element elem = (Element) o;

		if (name == null ? elem.name != null : !name.equals(elem.name)) {
			return false;
		}

		if (type != elem.type) {
			return false;
		}

		if (stringValue == null ? elem.stringValue != null : !stringValue.equals(elem.stringValue)) {
			return false;
		}
		return longValue == elem.longValue;
	}
}
