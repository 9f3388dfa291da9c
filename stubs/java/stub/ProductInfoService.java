/*
 * Stand-in for the phone's product information service "localmsg://nokia.product-info" (not in
 * any package registry), version 1.1, as the suite's PublicIdRequest uses it: "ReadPublicID"
 * answers status "OK" and the phone's public id as a byte array. The public id is a device value
 * of the stand-in phone: the hex digits of -Dstub.publicid (default below). Other requests
 * answer "InvalidParam".
 */
package stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import com.nokia.mid.s40.codec.DataDecoder;
import com.nokia.mid.s40.codec.DataEncoder;
import com.nokia.mid.s40.io.LocalMessageProtocolConnection;

final class ProductInfoService extends LocalService {
    private static final String PUBLIC_ID = "3f8a21c47d05e9b6a1c2d3e4f5061728";

    ProductInfoService() {
        super("nokia.product-info", "1.1");
    }

    @Override
    boolean answer(LocalMessageProtocolConnection link, String method, DataDecoder request,
            DataEncoder reply) throws IOException {
        if (!"ReadPublicID".equals(method)) {
            reply.put(10, "status", "InvalidParam");
            return true;
        }
        reply.put(10, "status", "OK");
        String hex = System.getProperty("stub.publicid", PUBLIC_ID);
        // the byte array element: length, type 16, name, element type 1 (bytes), the bytes
        String name = "public_id";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(reply.getData());
        writeInt(out, 1 + name.length() + 1 + 1 + hex.length() / 2);
        out.write(16);
        out.write(name.getBytes("US-ASCII"));
        out.write(0);
        out.write(1);
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            out.write(Integer.parseInt(hex.substring(i, i + 2), 16));
        }
        writeInt(out, 0);
        send(link, out.toByteArray());
        return false;
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >> 24);
        out.write(value >> 16);
        out.write(value >> 8);
        out.write(value);
    }
}
