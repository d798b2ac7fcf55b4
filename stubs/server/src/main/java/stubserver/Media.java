// Stand-in for the media host (cdn.example): generated placeholder PNGs and GIFs (a solid
// background with one circle, the colour taken from the name), MP4 files that are only a few
// bytes of MP4 boxes with no playable track (any small bytes will do here), and the update APK
// (a small zip holding one text file).
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Paths: /img/NAME_WxH.png (any other .png: 120x120), /gif/NAME_WxH.gif, /mp4/NAME.mp4, /apk/NAME.apk. */
class Media {
    private static final Pattern NAME = Pattern.compile(".*/([^/]+?)(?:_(\\d+)x(\\d+))?\\.(png|gif|mp4|apk)");
    private static final int[] COLOURS = {0x3F51B5, 0xE91E63, 0x009688, 0xFF9800, 0x795548, 0x9C27B0, 0x4CAF50, 0x607D8B};

    static StubServer.Response handle(StubServer.Request r) {
        Matcher m = NAME.matcher(r.path);
        if (!m.matches()) {
            return new StubServer.Response(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
        String name = m.group(1);
        int w = m.group(2) == null ? 120 : Math.min(Integer.parseInt(m.group(2)), 1280);
        int h = m.group(3) == null ? 120 : Math.min(Integer.parseInt(m.group(3)), 1280);
        int colour = COLOURS[Math.abs(name.hashCode() % COLOURS.length)];
        try {
            switch (m.group(4)) {
                case "png":
                    return new StubServer.Response(200, "image/png", png(w, h, colour, lighter(colour)));
                case "gif":
                    return new StubServer.Response(200, "image/gif", gif(w, h, colour, lighter(colour)));
                case "mp4":
                    return new StubServer.Response(200, "video/mp4", mp4(name));
                default:
                    return new StubServer.Response(200, "application/vnd.android.package-archive", apk(name));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int lighter(int rgb) {
        return ((rgb >> 1) & 0x7F7F7F) + 0x808080;
    }

    /** True inside the circle centred in a w x h image. */
    private static boolean inShape(int x, int y, int w, int h) {
        int r = Math.min(w, h) / 3;
        int dx = x - w / 2;
        int dy = y - h / 2;
        return dx * dx + dy * dy <= r * r;
    }

    static byte[] png(int w, int h, int bg, int fg) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            byte[] row = new byte[1 + 3 * w]; // filter byte 0, then RGB
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int c = inShape(x, y, w, h) ? fg : bg;
                    row[1 + 3 * x] = (byte) (c >> 16);
                    row[2 + 3 * x] = (byte) (c >> 8);
                    row[3 + 3 * x] = (byte) c;
                }
                z.write(row);
            }
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        writeInt(header, w);
        writeInt(header, h);
        header.write(new byte[]{8, 2, 0, 0, 0}); // 8-bit RGB, no interlace

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(out, data.length);
        out.write(typeBytes);
        out.write(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    /**
     * Two looping frames with the colours swapped. The LZW data sends a clear code before every
     * two pixels, so the code width stays at 3 bits and no string table is needed.
     */
    static byte[] gif(int w, int h, int bg, int fg) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('G'); out.write('I'); out.write('F'); out.write('8'); out.write('9'); out.write('a');
        writeShort(out, w);
        writeShort(out, h);
        out.write(0x91); // global colour table of 4 entries
        out.write(0);
        out.write(0);
        for (int c : new int[]{bg, fg, 0, 0xFFFFFF}) {
            out.write(c >> 16);
            out.write(c >> 8);
            out.write(c);
        }
        byte[] loop = {0x21, (byte) 0xFF, 0x0B, 'N', 'E', 'T', 'S', 'C', 'A', 'P', 'E', '2', '.', '0', 3, 1, 0, 0, 0};
        out.write(loop, 0, loop.length);
        for (int frame = 0; frame < 2; frame++) {
            byte[] control = {0x21, (byte) 0xF9, 4, 0, 50, 0, 0, 0}; // 0.5 s per frame
            out.write(control, 0, control.length);
            out.write(0x2C);
            writeShort(out, 0);
            writeShort(out, 0);
            writeShort(out, w);
            writeShort(out, h);
            out.write(0);
            out.write(2); // LZW minimum code size

            ByteArrayOutputStream data = new ByteArrayOutputStream();
            int bits = 0;
            int nbits = 0;
            for (int i = 0; i <= w * h; i++) {
                int code;
                if (i == w * h) {
                    code = 5; // end of information
                } else {
                    boolean shape = inShape(i % w, i / w, w, h);
                    code = shape == (frame == 0) ? 1 : 0;
                }
                int[] codes = i % 2 == 0 && i < w * h ? new int[]{4, code} : new int[]{code}; // 4: clear
                for (int c : codes) {
                    bits |= c << nbits;
                    nbits += 3;
                    while (nbits >= 8) {
                        data.write(bits & 0xFF);
                        bits >>>= 8;
                        nbits -= 8;
                    }
                }
            }
            if (nbits > 0) {
                data.write(bits & 0xFF);
            }
            byte[] d = data.toByteArray();
            for (int off = 0; off < d.length; off += 255) {
                int n = Math.min(255, d.length - off);
                out.write(n);
                out.write(d, off, n);
            }
            out.write(0);
        }
        out.write(0x3B);
        return out.toByteArray();
    }

    private static void writeShort(ByteArrayOutputStream out, int v) {
        out.write(v);
        out.write(v >> 8);
    }

    /** An "ftyp" box and a "free" box naming the clip: a valid MP4 container with no track. */
    static byte[] mp4(String name) {
        byte[] note = ("placeholder clip " + name).getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeInt(out, 24);
        out.write('f'); out.write('t'); out.write('y'); out.write('p');
        out.write('i'); out.write('s'); out.write('o'); out.write('m');
        writeInt(out, 0x200);
        out.write('i'); out.write('s'); out.write('o'); out.write('m');
        out.write('m'); out.write('p'); out.write('4'); out.write('1');
        writeInt(out, 8 + note.length);
        out.write('f'); out.write('r'); out.write('e'); out.write('e');
        out.write(note, 0, note.length);
        return out.toByteArray();
    }

    static byte[] apk(String name) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write(("placeholder update package " + name + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}
