// Stand-in for the app's web servers (test and local-run use only, not part of the app).
// Binary answers built at start-up from the plain data files: tile images, the map-package zip,
// the MBTiles SQLite file (written byte by byte, one b-tree page per table), photos, and the
// multipart/form-data reader for uploads.
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

final class Blobs {
    private Blobs() {}

    /** One map tile: zoom, x, y in the XYZ (Google) scheme, and its PNG bytes. */
    static final class Tile {
        final int z, x, y;
        final byte[] png;
        Tile(int z, int x, int y, byte[] png) { this.z = z; this.x = x; this.y = y; this.png = png; }
    }

    static int lonToX(double lon, int z) {
        return clamp((int) Math.floor((lon + 180.0) / 360.0 * (1 << z)), z);
    }

    static int latToY(double lat, int z) {
        double r = Math.toRadians(lat);
        return clamp((int) Math.floor((1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2 * (1 << z)), z);
    }

    private static int clamp(int v, int z) { return Math.max(0, Math.min((1 << z) - 1, v)); }

    /**
     * Tiles covering a bounding box for each zoom, as given by a data file's "tiles" object:
     * {"minzoom","maxzoom","west","south","east","north","color":"#rrggbb"}.
     */
    static List<Tile> tiles(Map<String, Object> spec) throws IOException {
        int minz = (int) Json.num(spec, "minzoom", 10), maxz = (int) Json.num(spec, "maxzoom", 12);
        double w = Json.dbl(spec, "west"), s = Json.dbl(spec, "south"), e = Json.dbl(spec, "east"), n = Json.dbl(spec, "north");
        int rgb = Integer.parseInt(Json.str(spec, "color").replace("#", ""), 16);
        int alpha = (int) Json.num(spec, "alpha", 160);
        List<Tile> out = new ArrayList<>();
        for (int z = minz; z <= maxz; z++) {
            for (int x = lonToX(w, z); x <= lonToX(e, z); x++) {
                for (int y = latToY(n, z); y <= latToY(s, z); y++) {
                    out.add(new Tile(z, x, y, tilePng(rgb, alpha, (x + y) % 2 == 0)));
                }
            }
        }
        return out;
    }

    /** A 256x256 tile: a translucent fill with a darker border, checkered by tile parity. */
    static byte[] tilePng(int rgb, int alpha, boolean light) throws IOException {
        BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
        int fill = ((light ? alpha : alpha * 3 / 4) << 24) | rgb;
        int edge = (0xff << 24) | darker(rgb);
        for (int y = 0; y < 256; y++) {
            for (int x = 0; x < 256; x++) {
                boolean border = x < 2 || y < 2 || x > 253 || y > 253;
                img.setRGB(x, y, border ? edge : fill);
            }
        }
        return encode(img, "png");
    }

    /** A small photo (JPEG or PNG by the name's extension) in a colour derived from the name. */
    static byte[] photo(String name) throws IOException {
        int h = name.hashCode();
        int rgb = 0x404040 | (h & 0x7f7f7f);
        BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 320; x++) {
                img.setRGB(x, y, ((x / 40 + y / 40) % 2 == 0) ? rgb : darker(rgb));
            }
        }
        return encode(img, name.toLowerCase().endsWith(".png") ? "png" : "jpg");
    }

    private static int darker(int rgb) {
        int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
        return ((r * 2 / 3) << 16) | ((g * 2 / 3) << 8) | (b * 2 / 3);
    }

    private static byte[] encode(BufferedImage img, String format) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if (!ImageIO.write(img, format, bos)) throw new IOException("no ImageIO writer for " + format);
        return bos.toByteArray();
    }

    /** The map-package zip: directory entries "z/" and "z/x/" before each "z/x/y.png". */
    static byte[] tileZip(List<Tile> tiles) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(bos)) {
            java.util.Set<String> dirs = new java.util.HashSet<>();
            for (Tile t : tiles) {
                for (String d : new String[]{t.z + "/", t.z + "/" + t.x + "/"}) {
                    if (dirs.add(d)) {
                        zos.putNextEntry(new ZipEntry(d));
                        zos.closeEntry();
                    }
                }
                zos.putNextEntry(new ZipEntry(t.z + "/" + t.x + "/" + t.y + ".png"));
                zos.write(t.png);
                zos.closeEntry();
            }
        }
        return bos.toByteArray();
    }

    // ---------------------------------------------------------------------------------------
    // MBTiles: a real SQLite 3 database file with the tables
    //   metadata (name text, value text)
    //   tiles (zoom_level integer, tile_column integer, tile_row integer, tile_data blob)
    // tile_row is in the TMS scheme (row 0 at the south). The file has three pages: page 1 holds
    // the 100-byte header and sqlite_master, page 2 the metadata rows, page 3 the tile rows, each a
    // single table b-tree leaf. The page size is the smallest power of two that holds every row
    // without overflow pages.
    // ---------------------------------------------------------------------------------------

    static byte[] mbtiles(Map<String, String> metadata, List<Tile> tiles) {
        String metaSql = "CREATE TABLE metadata (name text, value text)";
        String tileSql = "CREATE TABLE tiles (zoom_level integer, tile_column integer, tile_row integer, tile_data blob)";
        List<byte[]> master = new ArrayList<>();
        master.add(record("table", "metadata", "metadata", 2L, metaSql));
        master.add(record("table", "tiles", "tiles", 3L, tileSql));
        List<byte[]> meta = new ArrayList<>();
        for (Map.Entry<String, String> e : metadata.entrySet()) meta.add(record(e.getKey(), e.getValue()));
        List<byte[]> rows = new ArrayList<>();
        for (Tile t : tiles) rows.add(record((long) t.z, (long) t.x, (long) ((1 << t.z) - 1 - t.y), t.png));

        int pageSize = 4096;
        while (pageSize < 65536 && !(fits(master, pageSize, 100) && fits(meta, pageSize, 0) && fits(rows, pageSize, 0))) pageSize *= 2;
        if (!(fits(master, pageSize, 100) && fits(meta, pageSize, 0) && fits(rows, pageSize, 0))) {
            throw new IllegalArgumentException("MBTiles data too large for one page per table");
        }
        byte[] file = new byte[pageSize * 3];
        // Database header
        byte[] magic = "SQLite format 3\0".getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(magic, 0, file, 0, 16);
        put16(file, 16, pageSize == 65536 ? 1 : pageSize);
        file[18] = 1; file[19] = 1;             // legacy file format write/read versions
        file[20] = 0;                           // reserved bytes per page
        file[21] = 64; file[22] = 32; file[23] = 32;
        put32(file, 24, 1);                     // file change counter
        put32(file, 28, 3);                     // database size in pages
        put32(file, 40, 1);                     // schema cookie
        put32(file, 44, 4);                     // schema format number
        put32(file, 56, 1);                     // text encoding: UTF-8
        put32(file, 92, 1);                     // version-valid-for (equals the change counter)
        put32(file, 96, 3045000);               // SQLite version that wrote the file
        leaf(file, 0, 100, pageSize, master);
        leaf(file, pageSize, 0, pageSize, meta);
        leaf(file, 2 * pageSize, 0, pageSize, rows);
        return file;
    }

    /** Cells (payload length, rowid, payload) must fit the page together with their pointers. */
    private static boolean fits(List<byte[]> payloads, int pageSize, int headerOffset) {
        int used = headerOffset + 8;
        long rowid = 1;
        for (byte[] p : payloads) {
            if (p.length > pageSize - 35) return false; // would need an overflow page
            used += 2 + varint(p.length).length + varint(rowid++).length + p.length;
        }
        return used <= pageSize;
    }

    /** Writes one table b-tree leaf page (type 0x0D) with rowids 1..n. */
    private static void leaf(byte[] file, int pageStart, int hdr, int pageSize, List<byte[]> payloads) {
        int content = pageSize;
        int n = payloads.size();
        for (int k = 0; k < n; k++) {
            byte[] p = payloads.get(k);
            byte[] len = varint(p.length), rid = varint(k + 1);
            int cellSize = len.length + rid.length + p.length;
            content -= cellSize;
            int at = pageStart + content;
            System.arraycopy(len, 0, file, at, len.length);
            System.arraycopy(rid, 0, file, at + len.length, rid.length);
            System.arraycopy(p, 0, file, at + len.length + rid.length, p.length);
            put16(file, pageStart + hdr + 8 + 2 * k, content);
        }
        int h = pageStart + hdr;
        file[h] = 0x0D;
        put16(file, h + 1, 0);                          // first freeblock
        put16(file, h + 3, n);                          // number of cells
        put16(file, h + 5, content == 65536 ? 0 : content); // start of cell content area
        file[h + 7] = 0;                                // fragmented free bytes
    }

    /** A record: header (size varint + serial types) then the values. */
    private static byte[] record(Object... values) {
        ByteArrayOutputStream types = new ByteArrayOutputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Object v : values) {
            if (v == null) {
                types.writeBytes(varint(0));
            } else if (v instanceof Long) {
                long x = (Long) v;
                if (x == 0) types.writeBytes(varint(8));
                else if (x == 1) types.writeBytes(varint(9));
                else {
                    int type, bytes;
                    if (x >= -128 && x <= 127) { type = 1; bytes = 1; }
                    else if (x >= -32768 && x <= 32767) { type = 2; bytes = 2; }
                    else if (x >= -8388608 && x <= 8388607) { type = 3; bytes = 3; }
                    else if (x >= Integer.MIN_VALUE && x <= Integer.MAX_VALUE) { type = 4; bytes = 4; }
                    else if (x >= -(1L << 47) && x < (1L << 47)) { type = 5; bytes = 6; }
                    else { type = 6; bytes = 8; }
                    types.writeBytes(varint(type));
                    for (int b = bytes - 1; b >= 0; b--) body.write((int) (x >> (8 * b)) & 0xff);
                }
            } else if (v instanceof String) {
                byte[] t = ((String) v).getBytes(StandardCharsets.UTF_8);
                types.writeBytes(varint(13 + 2L * t.length));
                body.writeBytes(t);
            } else if (v instanceof byte[]) {
                byte[] t = (byte[]) v;
                types.writeBytes(varint(12 + 2L * t.length));
                body.writeBytes(t);
            } else {
                throw new IllegalArgumentException("unsupported value " + v);
            }
        }
        byte[] t = types.toByteArray();
        int headerSize = t.length + 1;
        if (varint(headerSize).length > 1) headerSize = t.length + varint(t.length + 2).length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(varint(headerSize));
        out.writeBytes(t);
        out.writeBytes(body.toByteArray());
        return out.toByteArray();
    }

    /** SQLite varint (big-endian, 7 bits a byte); values here stay below 2^56. */
    private static byte[] varint(long v) {
        if (v < 0 || v >= (1L << 56)) throw new IllegalArgumentException("varint out of range: " + v);
        int n = 1;
        while (n < 8 && (v >>> (7 * n)) != 0) n++;
        byte[] b = new byte[n];
        for (int k = n - 1; k >= 0; k--) {
            b[k] = (byte) ((v & 0x7f) | (k == n - 1 ? 0 : 0x80));
            v >>>= 7;
        }
        return b;
    }

    private static void put16(byte[] b, int at, int v) { b[at] = (byte) (v >> 8); b[at + 1] = (byte) v; }

    private static void put32(byte[] b, int at, int v) {
        b[at] = (byte) (v >> 24); b[at + 1] = (byte) (v >> 16); b[at + 2] = (byte) (v >> 8); b[at + 3] = (byte) v;
    }

    // ---------------------------------------------------------------------------------------
    // multipart/form-data
    // ---------------------------------------------------------------------------------------

    /** One part of a multipart body: its field name, file name (null for plain fields) and bytes. */
    static final class Part {
        final String name, filename;
        final byte[] data;
        Part(String name, String filename, byte[] data) { this.name = name; this.filename = filename; this.data = data; }
        String text() { return new String(data, StandardCharsets.UTF_8); }
    }

    static List<Part> multipart(String contentType, byte[] body) {
        List<Part> parts = new ArrayList<>();
        if (contentType == null || !contentType.toLowerCase().contains("boundary=")) return parts;
        String boundary = contentType.substring(contentType.toLowerCase().indexOf("boundary=") + 9).split(";")[0].trim();
        if (boundary.startsWith("\"")) boundary = boundary.substring(1, boundary.length() - 1);
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next - 2; // CRLF before the next delimiter
            int hdrEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (hdrEnd < 0 || hdrEnd > end) break;
            String headers = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
            String name = null, filename = null;
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition")) {
                    name = param(line, "name");
                    filename = param(line, "filename");
                }
            }
            byte[] data = java.util.Arrays.copyOfRange(body, hdrEnd + 4, Math.max(hdrEnd + 4, end));
            if (name != null) parts.add(new Part(name, filename, data));
            pos = next;
        }
        return parts;
    }

    /** Plain (non-file) fields of a multipart body by name. */
    static Map<String, String> fields(List<Part> parts) {
        Map<String, String> m = new LinkedHashMap<>();
        for (Part p : parts) if (p.filename == null) m.put(p.name, p.text());
        return m;
    }

    private static String param(String header, String key) {
        for (String piece : header.split(";")) {
            String t = piece.trim();
            if (t.startsWith(key + "=")) {
                String v = t.substring(key.length() + 1);
                return v.startsWith("\"") && v.endsWith("\"") ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int k = Math.max(0, from); k <= hay.length - needle.length; k++) {
            for (int j = 0; j < needle.length; j++) if (hay[k + j] != needle[j]) continue outer;
            return k;
        }
        return -1;
    }
}
