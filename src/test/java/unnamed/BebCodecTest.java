package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.Test;

import com.nokia.mid.s40.codec.DataDecoder;
import com.nokia.mid.s40.codec.DataEncoder;

/** The codec stand-in against the suite's own BEB writers and readers. */
public class BebCodecTest {

    private static byte[] writtenBySuite() {
        BinaryMessageWriter w = new BinaryMessageWriter();
        w.beginList("event"); // struct, type 14
        w.writeSecondaryString("name", "ChangeNotify");
        w.writeUnsignedLong("trans_id", 0xfffffffeL);
        w.writeUnicodeString("text", "Gr\u00fc\u00dfe \u263a");
        w.beginStruct("items"); // list, type 15
        w.writeNamedInt("level", -2);
        w.writeBytes("id", new byte[] {1, 2, 3});
        w.endNamedStruct();
        w.endStruct();
        return w.toByteArray();
    }

    @Test
    public void suiteWriterMessageDecodes() throws IOException {
        byte[] data = writtenBySuite();
        DataDecoder d = new DataDecoder("Conv-BEB", data, 0, data.length);
        d.getStart(14);
        assertEquals("ChangeNotify", d.getString(13));
        assertEquals(7, d.getType());
        assertEquals("trans_id", d.getName());
        assertEquals(0xfffffffeL, d.getInteger(7));
        assertEquals("Gr\u00fc\u00dfe \u263a", d.getString(11));
        d.getStart(15);
        assertTrue(d.listHasMoreItems());
        assertEquals(-2, d.getInteger(6));
        assertArrayEquals(new byte[] {1, 2, 3}, d.getByteArray());
        assertFalse(d.listHasMoreItems());
        d.getEnd(15);
        d.getEnd(14);
    }

    @Test
    public void encoderMessageReadsWithTheSuiteReaders() throws Exception {
        DataEncoder e = new DataEncoder("Conv-BEB");
        e.putStart(14, "event");
        e.put(13, "name", "ChangeNotify");
        e.put(7, "trans_id", 0xfffffffeL);
        e.put(11, "text", "Gr\u00fc\u00dfe \u263a");
        e.put(10, "status", "OK");
        e.putEnd(14, "event");
        byte[] data = e.getData();
        BebMessageReader r = new BebMessageReader(data, 0, data.length);
        r.readElementWithType("event", 14);
        r.readNamedElement("name", 13, "ChangeNotify");
        assertEquals(0xfffffffeL, r.readElementByName("trans_id").asUnsignedInt());
        assertEquals("Gr\u00fc\u00dfe \u263a", r.readElementByName("text").asUtf16String());
        BinaryElementReader reader = new BinaryElementReader(data, 0, data.length);
        reader.expect("event", 14);
        assertEquals("ChangeNotify", reader.expectName("name").getText());
        reader.expect("trans_id", 7);
        reader.expect("text", 11);
        assertEquals("OK", reader.expectName("status").getString());

        e = new DataEncoder("Conv-BEB");
        e.putStart(14, "event");
        e.put(13, "name", "SubscribeSms");
        e.put(10, "status", null);
        e.putEnd(14, "event");
        BinaryEncodingWriter v = new BinaryEncodingWriter();
        v.beginStruct("event");
        v.writeTypedProperty("name", "SubscribeSms");
        v.writeProperty("status", null);
        v.endStruct();
        assertArrayEquals(v.toByteArray(), e.getData());
    }

    @Test
    public void decoderRejectsWrongTypesMissingEndsEmptyStructsAndShortData() throws IOException {
        byte[] data = writtenBySuite();
        DataDecoder d = new DataDecoder("Conv-BEB", data, 0, data.length);
        d.getStart(14);
        expectIOException(d, 10); // the name is type 13
        assertEquals("ChangeNotify", d.getString(13));
        try {
            d.getEnd(14);
            fail("ended a struct with elements left");
        } catch (IOException expected) {
        }

        DataEncoder e = new DataEncoder("Conv-BEB");
        e.putStart(14, "event");
        try {
            e.putEnd(14, "event");
            fail("wrote an empty struct");
        } catch (IllegalStateException expected) {
        }
        byte[] empty = e.getData();
        d = new DataDecoder("Conv-BEB", new byte[] {0, 0, 0, 3, 14, 'e', 0, 0, 0, 0, 0}, 0, 11);
        d.getStart(14);
        try {
            d.getEnd(14);
            fail("read an empty struct");
        } catch (IOException expected) {
        }
        d = new DataDecoder("Conv-BEB", empty, 0, empty.length);
        d.getStart(14);
        expectIOException(d, 13); // no data left
    }

    private static void expectIOException(DataDecoder d, int tag) {
        try {
            d.getString(tag);
            fail("read a string of type " + tag);
        } catch (IOException expected) {
        }
    }
}
