/*
 * Tests BoxParser and IsoTypeReader against hand-built byte layouts of ISO base media boxes. The
 * BoxParser tests cover headers with a 32-bit size, a 64-bit size and a size running to the end of
 * the data, uuid user types, sizes too small for a header, and data ending mid-header. The
 * IsoTypeReader tests cover the unsigned, fixed-point and text readers. A BoxParser subclass
 * records what createBox receives and returns an UnknownBox, so only header handling is under
 * test. One test parses an mp4 made by ffmpeg through isoparser's IsoFile, so ffmpeg must be on
 * the path.
 */
package com.media.iso;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.Box;
import com.coremedia.iso.boxes.UnknownBox;
import com.googlecode.mp4parser.DataSource;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.MemoryDataSourceImpl;

import org.junit.Test;

import java.io.EOFException;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class BoxParserTest {

    /** Makes a plain box of each type, remembering what it was given. */
    static class Parser extends BoxParser {
        /**
         * Hold the arguments of the latest createBox call only; each parse overwrites them.
         */
        byte[] userType;
        String parent;

        @Override
        public Box createBox(String type, byte[] userType, String parent) {
            this.userType = userType;
            this.parent = parent;
            // An UnknownBox of the read type keeps box contents out of the test.
            return new UnknownBox(type);
        }
    }

    @Test
    public void parsesTheTopLevelBoxesOfARealMp4() throws Exception {
        File mp4 = File.createTempFile("clip", ".mp4");
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=1",
                "-c:v", "libx264", mp4.getPath()).inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());
        List<String> types = new ArrayList<>();
        try (IsoFile file = new IsoFile(new FileDataSourceImpl(mp4), new Parser())) {
            for (Box box : file.getBoxes()) {
                types.add(box.getType());
            }
        }
        // ffmpeg writes the moov index after the media data unless told to move it to the front,
        // hence this order.
        assertEquals(List.of("ftyp", "free", "mdat", "moov"), types);
        mp4.delete();
    }

    /**
     * Takes ints so bytes above 0x7F can be written without casts; each is narrowed to a byte, and
     * the source starts at position 0.
     */
    private static DataSource data(int... bytes) {
        byte[] data = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) data[i] = (byte) bytes[i];
        return new MemoryDataSourceImpl(data);
    }

    @Test
    public void headerSizesDecideWhereTheBoxEnds() throws Exception {
        // 32-bit size: 12 bytes in all, then a second box follows
        DataSource plain = data(0, 0, 0, 12, 'f', 'r', 'e', 'e', 1, 2, 3, 4, 0, 0, 0, 8, 's', 'k', 'i', 'p');
        Parser parser = new Parser();
        // 12 bytes in all: the 8-byte header plus the 4 payload bytes.
        assertEquals(12, parser.parseBox(plain, null).getSize());
        assertEquals(12, plain.position());
        assertEquals("skip", parser.parseBox(plain, null).getType());
        // The null parent passed to parseBox reaches createBox as an empty string.
        assertEquals("", parser.parent);

        // size 1: the 64-bit size after the type counts the 16 header bytes
        DataSource large = data(0, 0, 0, 1, 'm', 'd', 'a', 't', 0, 0, 0, 0, 0, 0, 0, 20, 9, 9, 9, 9, 7);
        parser.parseBox(large, null);
        // The 64-bit size 20 covers the 16 header bytes and the four 9s, so the trailing 7 is left
        // unread.
        assertEquals(20, large.position());

        // size 0: the box runs to the end of the data
        DataSource open = data(0, 0, 0, 0, 'm', 'd', 'a', 't', 1, 2, 3, 4, 5);
        // 8 header bytes plus 5 payload bytes give 13.
        assertEquals(13, parser.parseBox(open, null).getSize());
        assertEquals(13, open.position());
    }

    @Test
    public void uuidBoxesHandTheirUserTypeToCreateBox() throws Exception {
        // 28 bytes = 8 header + 16 user type + 4 zero payload bytes.
        int[] bytes = new int[28];
        int[] header = {0, 0, 0, 28, 'u', 'u', 'i', 'd'};
        System.arraycopy(header, 0, bytes, 0, 8);
        byte[] userType = new byte[16];
        for (int i = 0; i < 16; i++) {
            bytes[8 + i] = 0xA0 + i;
            userType[i] = (byte) (0xA0 + i);
        }
        Parser parser = new Parser();
        DataSource source = data(bytes);
        parser.parseBox(source, null);
        assertArrayEquals(userType, parser.userType);
        // Position 28 shows that the payload after the user type is skipped as well.
        assertEquals(28, source.position());
    }

    @Test
    public void sizesTwoToSevenAreRejected() throws Exception {
        // Every size from 2 to 7 is smaller than the 8-byte header; parseBox returns null for
        // these rather than throwing.
        for (int size = 2; size <= 7; size++) {
            assertNull(new Parser().parseBox(data(0, 0, 0, size, 'f', 'r', 'e', 'e', 0, 0, 0, 0), null));
        }
    }

    @Test
    public void endOfDataThrowsAndRestoresThePosition() throws Exception {
        // 11 bytes: one complete 8-byte box, then 3 bytes, too few for a second header.
        DataSource source = data(0, 0, 0, 8, 'f', 'r', 'e', 'e', 0, 0, 0);
        Parser parser = new Parser();
        parser.parseBox(source, null);
        assertThrows(EOFException.class, () -> parser.parseBox(source, null));
        // The failed read leaves the position at 8, where the second header began.
        assertEquals(8, source.position());
    }

    private static ByteBuffer buffer(int... bytes) {
        ByteBuffer buffer = ByteBuffer.allocate(bytes.length);
        for (int b : bytes) buffer.put((byte) b);
        // Rewound so that each reader starts at index 0.
        buffer.rewind();
        return buffer;
    }

    @Test
    public void unsignedReadsNeverTurnNegative() {
        assertEquals(255, IsoTypeReader.readUInt8(buffer(0xFF)));
        assertEquals(0xFFFE, IsoTypeReader.readUInt16(buffer(0xFF, 0xFE)));
        assertEquals(0xFFFEFD, IsoTypeReader.read24(buffer(0xFF, 0xFE, 0xFD)));
        assertEquals(4294967295L, IsoTypeReader.readUInt32(buffer(0xFF, 0xFF, 0xFF, 0xFF)));
        assertEquals(0x7FFFFFFFFFFFFFFFL, IsoTypeReader.readUInt64(buffer(0x7F, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF)));
        // A set top bit would not fit in a signed long, so readUInt64 throws instead of returning
        // a negative value.
        assertThrows(RuntimeException.class, () -> IsoTypeReader.readUInt64(buffer(0x80, 0, 0, 0, 0, 0, 0, 0)));
        // The six bytes are read as one 48-bit value.
        assertEquals(0xFFFFFFFFFFFFL, IsoTypeReader.readUInt64Wide(buffer(0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF)));
    }

    @Test
    public void fixedPointReadsAreSigned() {
        // 16.16 fixed point: 0x00018000 / 65536 = 1.5; 0xFFFF0000 read as signed is -65536, and
        // -65536 / 65536 = -1.
        assertEquals(1.5, IsoTypeReader.readFixed1616(buffer(0, 1, 0x80, 0)), 0);
        assertEquals(-1.0, IsoTypeReader.readFixed1616(buffer(0xFF, 0xFF, 0, 0)), 0);
        // 2.30 fixed point: 0x40000000 is 2^30, which divided by 2^30 gives 1.0.
        assertEquals(1.0, IsoTypeReader.readFixed2030(buffer(0x40, 0, 0, 0)), 0);
        // 8.8 fixed point: 0x0180 = 384, and 384 / 256 = 1.5; 0xFF80 read as signed is -128, and
        // -128 / 256 = -0.5.
        assertEquals(1.5f, IsoTypeReader.readFixed88(buffer(1, 0x80)), 0);
        assertEquals(-0.5f, IsoTypeReader.readFixed88(buffer(0xFF, 0x80)), 0);
    }

    @Test
    public void textReads() {
        // "eng": e=5, n=14, g=7 in three 5-bit fields
        assertEquals("eng", IsoTypeReader.readIso639(buffer((5 << 2) | (14 >> 3), ((14 & 7) << 5) | 7)));
        // Each byte becomes the char of the same value, so 0xE9 gives é; readString below decodes
        // UTF-8 instead, where C3 A9 is é.
        assertEquals("m\u00e9ta", IsoTypeReader.readFourCC(buffer('m', 0xE9, 't', 'a')));
        ByteBuffer text = buffer('h', 'i', 0, 'x');
        assertEquals("hi", IsoTypeReader.readCString(text));
        // The terminating 0 is consumed too, so only 'x' is left to read.
        assertEquals(3, text.position());
        assertEquals("caf\u00e9", IsoTypeReader.readString(buffer('c', 'a', 'f', 0xC3, 0xA9), 5));
    }
}
