package app.ota;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.CRC32;

/**
 * Packs OTA commands as opcode, length (2 bytes), address (4 bytes) and data length (2 bytes),
 * all little-endian, and reads the address back from a reply.
 */
public final class PacketCodec {
    private PacketCodec() {
    }

    public static byte[] buildCommand(int opcode, int length, int address, int dataLength) {
        return new byte[]{(byte) opcode, (byte) (length & 255), (byte) ((length >> 8) & 255),
                (byte) (address & 255), (byte) ((address >> 8) & 255), (byte) ((address >> 16) & 255), (byte) ((address >> 24) & 255),
                (byte) (dataLength & 255), (byte) ((dataLength >> 8) & 255)};
    }

    /** Reads the little-endian address that follows the reply's result, opcode and length. */
    public static int parseAddress(byte[] response) {
        return (response[4] & 255) | ((response[5] & 255) << 8) | ((response[6] & 255) << 16) | ((response[7] & 255) << 24);
    }

    public static int computeChecksum(File file) throws IOException {
        CRC32 crc = new CRC32();
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                crc.update(buffer, 0, n);
            }
        }
        return (int) crc.getValue();
    }

    /** Writes the opcode and the length of what follows it into the packet's header. */
    public static void completePacket(int opcode, byte[] packet) {
        packet[0] = (byte) opcode;
        packet[1] = (byte) ((packet.length - 1) & 255);
        packet[2] = (byte) (((packet.length - 1) >> 8) & 255);
    }
}
