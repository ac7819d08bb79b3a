/*
 * Reads the header of the next ISO base-media box from a DataSource and hands off the creation and
 * content parsing. It reads a 32-bit size and a four-character type into a per-thread buffer, then
 * optionally reads a 64-bit size and a 16-byte uuid. From these it works out how many content
 * bytes follow. A subclass's createBox picks the Box for the type, and the box then parses its own
 * content, receiving the buffer with the header bytes already read. Running out of data before a
 * header restores the source position and throws EOFException.
 */
package com.media.iso;

import com.coremedia.iso.boxes.Box;
import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.DataSource;

import java.io.EOFException;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.logging.Logger;

/**
 * A parser for {@link Box}es. Reads a box header from the {@link DataSource} and instantiates
 * the corresponding {@link Box} object. Finally lets the created box parse its content.
 */
public abstract class BoxParser implements com.coremedia.iso.BoxParser {
    private static Logger log = Logger.getLogger(BoxParser.class.getName());

    /**
     * Each thread gets its own buffer, so concurrent parses don't overwrite each other's header
     * bytes. 32 bytes fits the largest header: 8 for size and type, 8 for a 64-bit size and 16 for
     * a uuid.
     */
    ThreadLocal<ByteBuffer> buffers = new ThreadLocal<ByteBuffer>() {
        protected ByteBuffer create() {
            return ByteBuffer.allocate(32);
        }

        @Override
        protected ByteBuffer initialValue() {
            return create();
        }


    };

    public abstract Box createBox(String type, byte[] userType, String parent);

    @Override
    public Box parseBox(DataSource dataSource, Container parent) throws IOException {

        long startPos = dataSource.position();
        // A limit of 8 makes the first read take only the 32-bit size and the type.
        buffers.get().rewind().limit(8);
        int bytesRead;
        // The loop ends when a read returns 8 bytes, or when it returns a negative count at the
        // end of the data.
        do {
            bytesRead = dataSource.read(buffers.get());
            if (bytesRead == 8) {
                ((Buffer) buffers.get()).rewind();
                long size = IsoTypeReader.readUInt32(buffers.get());
                // Sizes 0 and 1 are markers handled below. A size from 2 to 7 cannot hold the
                // 8-byte header itself, so the parse returns null.
                if (size < 8 && size > 1) {
                    log.severe("Plausibility check failed: size < 8 (size = " + size + "). Stop parsing!");
                    return null;
                }
                String type = IsoTypeReader.readFourCC(buffers.get());

                long contentSize;
                if (size == 1) {
                    // a 64-bit size follows the type
                    buffers.get().limit(16);
                    dataSource.read(buffers.get());
                    ((Buffer) buffers.get()).position(8);
                    // 16 header bytes are subtracted: 4 for size, 4 for type and 8 for the 64-bit
                    // size. For example, a 64-bit size of 1000 leaves 984 content bytes.
                    contentSize = IsoTypeReader.readUInt64(buffers.get()) - 16;
                } else if (size == 0) {
                    // the box extends to the end of the data source
                    contentSize = dataSource.size() - dataSource.position();
                } else {
                    // For example, a size of 24 leaves 16 content bytes after the 8-byte header.
                    contentSize = size - 8;
                }

                byte[] usertype = null;
                if ("uuid".equals(type)) {
                    //read uuid
                    buffers.get().limit(buffers.get().limit() + 16);
                    dataSource.read(buffers.get());
                    usertype = new byte[16];
                    // The 16 bytes just before the current position are the uuid that was just
                    // read.
                    for (int i = buffers.get().position() - 16; i < buffers.get().position(); i++) {
                        usertype[i - (buffers.get().position() - 16)] = buffers.get().get(i);
                    }
                    contentSize -= 16;

                }

                // A parent that is not itself a Box, as at the top level, is passed to createBox
                // as an empty type string.
                Box box = createBox(type, usertype, parent instanceof Box ? ((Box) parent).getType() : "");
                box.setParent(parent);
                ((Buffer) buffers.get()).rewind();
                box.parse(dataSource, buffers.get(), contentSize, this);

                return box;
            }
        } while (bytesRead >= 0);
        // Restoring startPos lets a caller catch the EOFException with the source left where this
        // call began.
        dataSource.position(startPos);
        throw new EOFException();
    }
}
