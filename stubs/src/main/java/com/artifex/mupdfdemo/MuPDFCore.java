/*
 * Stand-in for MuPDF's MuPDFCore (the demo viewer's bridge to the native MuPDF renderer, which is
 * not a Maven artifact and renders with native code). It reads the PDF itself: it walks the page
 * tree from the trailer's /Root to count the pages and takes each page's size from its (possibly
 * inherited) /MediaBox and /Rotate; it reads /Link annotations with a /URI or a page destination;
 * where the trailer names an /Encrypt dictionary of the standard security handler it checks a
 * password as that handler defines (revisions 2 to 6). Objects in compressed object streams are
 * read in unencrypted files only. It draws each page as a plain white sheet: page content is not
 * rendered.
 */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MuPDFCore {
    private static final Pattern OBJ = Pattern.compile("(\\d+)\\s+(\\d+)\\s+obj\\b(.*?)endobj", Pattern.DOTALL);
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final byte[] PAD = {(byte) 0x28, (byte) 0xBF, (byte) 0x4E, (byte) 0x5E, (byte) 0x4E, (byte) 0x75,
            (byte) 0x8A, (byte) 0x41, (byte) 0x64, (byte) 0x00, (byte) 0x4E, (byte) 0x56, (byte) 0xFF, (byte) 0xFA,
            (byte) 0x01, (byte) 0x08, (byte) 0x2E, (byte) 0x2E, (byte) 0x00, (byte) 0xB6, (byte) 0xD0, (byte) 0x68,
            (byte) 0x3E, (byte) 0x80, (byte) 0x2F, (byte) 0x0C, (byte) 0xA9, (byte) 0xFE, (byte) 0x64, (byte) 0x53,
            (byte) 0x69, (byte) 0x7A};

    private final String mText;
    private final Map<String, String> mObjects = new HashMap<>();
    private final List<String> mPages = new ArrayList<>();
    private final List<PointF> mSizes = new ArrayList<>();
    private final String mEncrypt;
    private boolean mAuthenticated;

    public MuPDFCore(Context context, String filename) throws Exception {
        // Every file is read as a PDF whatever its name, unlike MuPDF, which also opens other
        // document types such as XPS and CBZ.
        this(context, readFile(filename), "application/pdf");
    }

    /**
     * The magic argument is never read, and the buffer must hold a PDF header within its first
     * 1024 characters. MuPDF instead opens the buffer as the type that magic names.
     */
    public MuPDFCore(Context context, byte[] buffer, String magic) throws Exception {
        mText = new String(buffer, StandardCharsets.ISO_8859_1);
        int header = mText.indexOf("%PDF-");
        if (header < 0 || header > 1024) throw new Exception("Cannot open document: not a PDF");
        Matcher m = OBJ.matcher(mText);
        while (m.find()) mObjects.put(m.group(1), m.group(3));
        if (lastRef("/Encrypt", mText) == null) readObjectStreams();
        String root = lastRef("/Root", mText);
        String pages = root == null ? null : ref("/Pages", mObjects.get(root));
        if (pages != null) walk(pages, null, null, 0);
        if (mPages.isEmpty()) {
            // No page tree to follow (e.g. objects in compressed streams): page objects in file order.
            for (Map.Entry<String, String> e : mObjects.entrySet())
                if (PAGE.matcher(e.getValue()).find()) addPage(e.getKey(), e.getValue(), null, null);
        }
        String encrypt = lastRef("/Encrypt", mText);
        mEncrypt = encrypt == null ? null : mObjects.get(encrypt);
        mAuthenticated = mEncrypt == null || checkPassword("");
    }

    /** Objects kept in compressed object streams (unencrypted files only). */
    private void readObjectStreams() {
        for (String body : new ArrayList<>(mObjects.values())) {
            int start = body.indexOf("stream"), end = body.lastIndexOf("endstream");
            if (!body.contains("/ObjStm") || !body.contains("/FlateDecode") || start < 0 || end < start) continue;
            start += body.charAt(start + 6) == '\r' ? 8 : 7;
            try {
                Inflater inflater = new Inflater();
                inflater.setInput(body.substring(start, end).getBytes(StandardCharsets.ISO_8859_1));
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                while (!inflater.finished()) {
                    int n = inflater.inflate(buf);
                    if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) break;
                    out.write(buf, 0, n);
                }
                String data = new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
                int count = Integer.parseInt(value("/N", body).trim()), first = Integer.parseInt(value("/First", body).trim());
                String[] header = data.substring(0, first).trim().split("\\s+");
                for (int i = 0; i < count; i++) {
                    int from = first + Integer.parseInt(header[2 * i + 1]);
                    int to = i + 1 < count ? first + Integer.parseInt(header[2 * i + 3]) : data.length();
                    mObjects.putIfAbsent(header[2 * i], data.substring(from, to));
                }
            } catch (Exception e) {
                // not a stream this stand-in can read: its objects stay unknown
            }
        }
    }

    private static byte[] readFile(String filename) throws Exception {
        try (InputStream in = new FileInputStream(new File(filename))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    private void walk(String id, String box, String rotate, int depth) {
        String body = mObjects.get(id);
        if (body == null || depth > 32) return;
        String ownBox = value("/MediaBox", body);
        String ownRotate = value("/Rotate", body);
        box = ownBox != null ? ownBox : box;
        rotate = ownRotate != null ? ownRotate : rotate;
        Matcher kids = Pattern.compile("/Kids\\s*\\[([^\\]]*)\\]").matcher(body);
        if (PAGE.matcher(body).find() || !kids.find()) {
            addPage(id, body, box, rotate);
            return;
        }
        Matcher r = Pattern.compile("(\\d+)\\s+\\d+\\s+R").matcher(kids.group(1));
        while (r.find()) walk(r.group(1), box, rotate, depth + 1);
    }

    private void addPage(String id, String body, String box, String rotate) {
        if (box == null) box = value("/MediaBox", body);
        if (rotate == null) rotate = value("/Rotate", body);
        float w = 612, h = 792;
        if (box != null) {
            String[] n = box.replaceAll("[\\[\\]]", " ").trim().split("\\s+");
            if (n.length == 4) {
                w = Math.abs(Float.parseFloat(n[2]) - Float.parseFloat(n[0]));
                h = Math.abs(Float.parseFloat(n[3]) - Float.parseFloat(n[1]));
            }
        }
        boolean turned = rotate != null && Math.abs(Integer.parseInt(rotate.trim())) % 180 == 90;
        mPages.add(id);
        mSizes.add(turned ? new PointF(h, w) : new PointF(w, h));
    }

    /** The value of a key in a dictionary: an array, a number, or an indirect reference resolved. */
    private String value(String key, String body) {
        Matcher m = Pattern.compile(Pattern.quote(key) + "\\s*(\\[[^\\]]*\\]|-?[\\d.]+\\s+\\d+\\s+R|-?[\\d.]+)").matcher(body);
        if (!m.find()) return null;
        String v = m.group(1);
        Matcher r = Pattern.compile("(\\d+)\\s+\\d+\\s+R").matcher(v);
        if (!v.startsWith("[") && r.matches()) {
            String target = mObjects.get(r.group(1));
            return target == null ? null : target.trim();
        }
        return v;
    }

    private static String ref(String key, String body) {
        if (body == null) return null;
        Matcher m = Pattern.compile(Pattern.quote(key) + "\\s+(\\d+)\\s+\\d+\\s+R").matcher(body);
        return m.find() ? m.group(1) : null;
    }

    private static String lastRef(String key, String text) {
        Matcher m = Pattern.compile(Pattern.quote(key) + "\\s+(\\d+)\\s+\\d+\\s+R").matcher(text);
        String last = null;
        while (m.find()) last = m.group(1);
        return last;
    }

    public int countPages() {
        return mAuthenticated ? mPages.size() : 0;
    }

    public PointF getPageSize(int page) {
        return new PointF(mSizes.get(page).x, mSizes.get(page).y);
    }

    public boolean needsPassword() {
        return !mAuthenticated;
    }

    public boolean authenticatePassword(String password) {
        if (!mAuthenticated && password != null) mAuthenticated = checkPassword(password);
        return mAuthenticated;
    }

    /** The page's /Link annotations: a /URI action, or a destination naming a page of this file. */
    public LinkInfo[] getPageLinks(int page) {
        List<LinkInfo> links = new ArrayList<>();
        String annots = value("/Annots", mObjects.get(mPages.get(page)));
        if (annots == null) return new LinkInfo[0];
        Matcher r = Pattern.compile("(\\d+)\\s+\\d+\\s+R").matcher(annots);
        float height = mSizes.get(page).y;
        while (r.find()) {
            String a = mObjects.get(r.group(1));
            if (a == null || !a.contains("/Link")) continue;
            String rect = value("/Rect", a);
            if (rect == null) continue;
            String[] n = rect.replaceAll("[\\[\\]]", " ").trim().split("\\s+");
            float x0 = Float.parseFloat(n[0]), y0 = Float.parseFloat(n[1]);
            float x1 = Float.parseFloat(n[2]), y1 = Float.parseFloat(n[3]);
            RectF box = new RectF(Math.min(x0, x1), height - Math.max(y0, y1), Math.max(x0, x1), height - Math.min(y0, y1));
            Matcher uri = Pattern.compile("/URI\\s*\\(([^)]*)\\)").matcher(a);
            Matcher dest = Pattern.compile("/D(?:est)?\\s*\\[\\s*(\\d+)\\s+\\d+\\s+R").matcher(a);
            if (uri.find()) links.add(new LinkInfo(box, -1, uri.group(1)));
            else if (dest.find() && mPages.contains(dest.group(1)))
                links.add(new LinkInfo(box, mPages.indexOf(dest.group(1)), null));
        }
        return links.toArray(new LinkInfo[0]);
    }

    /** Draws the given patch of a page, scaled to pageW x pageH, as a plain white sheet. */
    public void drawPage(Bitmap bm, int page, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH) {
        // Only erases the whole bitmap to white. The page, the sizes and the patch are all
        // ignored, unlike MuPDF, which renders that patch of the page's content into the bitmap at
        // the given scale.
        bm.eraseColor(Color.WHITE);
    }

    // The standard security handler's password check.

    private boolean checkPassword(String password) {
        try {
            int r = Integer.parseInt(value("/R", mEncrypt).trim());
            byte[] o = string("/O"), u = string("/U");
            byte[] pw = password.getBytes(r >= 5 ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1);
            if (r >= 5) {
                if (pw.length > 127) pw = Arrays.copyOf(pw, 127);
                byte[] none = new byte[0];
                return Arrays.equals(hash(r, pw, Arrays.copyOfRange(u, 32, 40), none), Arrays.copyOf(u, 32))
                        || Arrays.equals(hash(r, pw, Arrays.copyOfRange(o, 32, 40), Arrays.copyOf(u, 48)), Arrays.copyOf(o, 32));
            }
            if (userPasswordMatches(pw, r, o, u)) return true;
            // An owner password opens the file too: it decrypts /O to the user password.
            int n = r == 2 ? 5 : lengthBytes();
            byte[] key = md5(padded(pw));
            if (r >= 3) for (int i = 0; i < 50; i++) key = md5(Arrays.copyOf(key, n));
            key = Arrays.copyOf(key, n);
            byte[] user = o;
            if (r == 2) user = rc4(key, o);
            else for (int i = 19; i >= 0; i--) user = rc4(xor(key, i), user);
            return userPasswordMatches(user, r, o, u);
        } catch (Exception e) {
            return false;
        }
    }

    private boolean userPasswordMatches(byte[] pw, int r, byte[] o, byte[] u) throws Exception {
        int n = r == 2 ? 5 : lengthBytes();
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(padded(pw));
        md.update(o);
        int p = (int) Long.parseLong(value("/P", mEncrypt).trim());
        md.update(new byte[]{(byte) p, (byte) (p >> 8), (byte) (p >> 16), (byte) (p >> 24)});
        md.update(fileId());
        if (r >= 4 && mEncrypt.matches("(?s).*/EncryptMetadata\\s+false.*"))
            md.update(new byte[]{-1, -1, -1, -1});
        byte[] key = md.digest();
        if (r >= 3) for (int i = 0; i < 50; i++) key = md5(Arrays.copyOf(key, n));
        key = Arrays.copyOf(key, n);
        if (r == 2) return Arrays.equals(rc4(key, PAD), Arrays.copyOf(u, 32));
        MessageDigest md2 = MessageDigest.getInstance("MD5");
        md2.update(PAD);
        md2.update(fileId());
        byte[] x = md2.digest();
        for (int i = 0; i < 20; i++) x = rc4(xor(key, i), x);
        return Arrays.equals(x, Arrays.copyOf(u, 16));
    }

    /** Revision 5's SHA-256, or revision 6's hash (ISO 32000-2, algorithm 2.B). */
    private static byte[] hash(int r, byte[] pw, byte[] salt, byte[] udata) throws Exception {
        byte[] k = MessageDigest.getInstance("SHA-256").digest(concat(pw, salt, udata));
        if (r == 5) return k;
        byte[] e = new byte[0];
        for (int round = 0; round < 64 || (e[e.length - 1] & 0xff) > round - 32; round++) {
            byte[] k1 = concat(pw, k, udata);
            byte[] seq = new byte[k1.length * 64];
            for (int i = 0; i < 64; i++) System.arraycopy(k1, 0, seq, i * k1.length, k1.length);
            Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(k, 16), "AES"),
                    new IvParameterSpec(Arrays.copyOfRange(k, 16, 32)));
            e = aes.doFinal(seq);
            int mod = 0;
            for (int i = 0; i < 16; i++) mod += e[i] & 0xff;
            String alg = new String[]{"SHA-256", "SHA-384", "SHA-512"}[mod % 3];
            k = MessageDigest.getInstance(alg).digest(e);
        }
        return Arrays.copyOf(k, 32);
    }

    private int lengthBytes() {
        // The key length in bits (a crypt filter's /Length may give it in bytes).
        Matcher m = Pattern.compile("/Length\\s+(\\d+)").matcher(mEncrypt);
        int bytes = 5;
        while (m.find()) bytes = Math.max(bytes, Integer.parseInt(m.group(1)) >= 40 ? Integer.parseInt(m.group(1)) / 8 : Integer.parseInt(m.group(1)));
        return Math.min(bytes, 16);
    }

    private byte[] fileId() {
        Matcher m = Pattern.compile("/ID\\s*\\[\\s*(<[0-9A-Fa-f\\s]*>|\\((?:\\\\.|[^\\\\)])*\\))").matcher(mText);
        String last = null;
        while (m.find()) last = m.group(1);
        return last == null ? new byte[0] : decodeString(last);
    }

    private byte[] string(String key) {
        Matcher m = Pattern.compile(Pattern.quote(key) + "\\s*(<[0-9A-Fa-f\\s]*>|\\((?:\\\\.|[^\\\\)])*\\))", Pattern.DOTALL).matcher(mEncrypt);
        return m.find() ? decodeString(m.group(1)) : new byte[0];
    }

    /** A PDF string, hexadecimal or literal with its escapes. */
    private static byte[] decodeString(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (s.startsWith("<")) {
            String hex = s.substring(1, s.length() - 1).replaceAll("\\s", "");
            if (hex.length() % 2 == 1) hex += "0";
            for (int i = 0; i < hex.length(); i += 2) out.write(Integer.parseInt(hex.substring(i, i + 2), 16));
            return out.toByteArray();
        }
        for (int i = 1; i < s.length() - 1; i++) {
            char c = s.charAt(i);
            if (c != '\\') { out.write(c); continue; }
            char e = s.charAt(++i);
            int k = "nrtbf".indexOf(e);
            if (k >= 0) out.write("\n\r\t\b\f".charAt(k));
            else if (e >= '0' && e <= '7') {
                int v = 0, j = 0;
                for (; j < 3 && i < s.length() - 1 && s.charAt(i) >= '0' && s.charAt(i) <= '7'; j++, i++)
                    v = v * 8 + (s.charAt(i) - '0');
                i--;
                out.write(v);
            } else if (e != '\n' && e != '\r') out.write(e);
        }
        return out.toByteArray();
    }

    private static byte[] padded(byte[] pw) {
        byte[] p = new byte[32];
        int n = Math.min(pw.length, 32);
        System.arraycopy(pw, 0, p, 0, n);
        System.arraycopy(PAD, 0, p, n, 32 - n);
        return p;
    }

    private static byte[] md5(byte[] b) throws Exception {
        return MessageDigest.getInstance("MD5").digest(b);
    }

    private static byte[] xor(byte[] key, int i) {
        byte[] k = key.clone();
        for (int j = 0; j < k.length; j++) k[j] ^= (byte) i;
        return k;
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
    }

    private static byte[] rc4(byte[] key, byte[] data) {
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) s[i] = i;
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
            int t = s[i]; s[i] = s[j]; s[j] = t;
        }
        byte[] out = new byte[data.length];
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i]; s[i] = s[j]; s[j] = t;
            out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return out;
    }
}
