/*
 * Part of the stand-in for the Airoha native mesh stack, which no registry serves: the plain mesh
 * frame that the stand-in stack and the stand-in robot exchange over the proxy characteristics,
 * with no mesh security. src(2) dst(2) opcode params, little-endian; the opcode takes 1, 2 or 3
 * bytes as in the Bluetooth Mesh Profile's access layer.
 */
package com.airoha.libnativemesh;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class PlainMeshFrame {
    public final short src;
    public final short dst;
    /**
     * The opcode's bytes read big-endian: 0x02, 0x8008, 0xC19400.
     */
    public final int opcode;
    public final byte[] params;

    private PlainMeshFrame(short src, short dst, int opcode, byte[] params) {
        this.src = src;
        this.dst = dst;
        this.opcode = opcode;
        this.params = params;
    }

    private static int opcodeLength(byte first) {
        int b = first & 0xFF;
        return b < 0x80 ? 1 : b < 0xC0 ? 2 : 3;
    }

    /**
     * The frame, or null when it is too short to hold the addresses and its opcode.
     */
    public static PlainMeshFrame decode(byte[] frame) {
        if (frame == null || frame.length < 5 || frame.length < 4 + opcodeLength(frame[4])) {
            return null;
        }
        int length = opcodeLength(frame[4]);
        int opcode = 0;
        for (int i = 0; i < length; i++) {
            opcode = opcode << 8 | (frame[4 + i] & 0xFF);
        }
        return new PlainMeshFrame((short) readLe16(frame, 0), (short) readLe16(frame, 2), opcode,
                Arrays.copyOfRange(frame, 4 + length, frame.length));
    }

    /**
     * Joins the addresses, the opcode (1 to 3 bytes, as opcode's value needs) and the parameter
     * parts.
     */
    public static byte[] encode(short src, short dst, int opcode, byte[]... params) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(le16(src));
        out.writeBytes(le16(dst));
        int length = opcode > 0xFFFF ? 3 : opcode > 0xFF ? 2 : 1;
        for (int i = length - 1; i >= 0; i--) {
            out.write(opcode >> (8 * i));
        }
        for (byte[] part : params) {
            out.writeBytes(part);
        }
        return out.toByteArray();
    }

    public static byte[] le16(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8)};
    }

    public static int readLe16(byte[] bytes, int offset) {
        return (bytes[offset] & 0xFF) | (bytes[offset + 1] & 0xFF) << 8;
    }

    /**
     * A SIG model id as 2 bytes; a vendor model id (company id in the high 16 bits) as company
     * then model, 4 bytes.
     */
    public static byte[] modelId(int model) {
        if ((model & 0xFFFF0000) == 0) {
            return le16(model);
        }
        return new byte[]{(byte) (model >> 16), (byte) (model >> 24), (byte) model, (byte) (model >> 8)};
    }

    /**
     * The model id at offset, which runs to the end of bytes (2 or 4 bytes).
     */
    public static int readModelId(byte[] bytes, int offset) {
        if (bytes.length - offset >= 4) {
            return readLe16(bytes, offset) << 16 | readLe16(bytes, offset + 2);
        }
        return readLe16(bytes, offset);
    }
}
