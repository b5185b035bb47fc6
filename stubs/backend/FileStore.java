// Stand-in for the app's backend and Qiniu: the upload form, stored files, and the seed pictures, emoji zips and songs made at run time.
package backend;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static backend.BackendServer.*;

class FileStore {
    static void register(BackendServer s) {
        // Qiniu form upload: multipart POST to the root with key, token and file.
        s.on("", r -> {
            byte[] data = r.parts.get("file");
            if (data == null || r.s("token").isEmpty()) {
                return null; // not 200: the SDK would count a 200 as a stored file
            }
            String hash = md5(new String(data, StandardCharsets.ISO_8859_1));
            String key = r.s("key").isEmpty() ? hash : r.s("key");
            s.files.put(key, data);
            return obj("key", key, "hash", hash);
        });
        s.onPrefix("files/", r -> {
            String key = URLDecoder.decode(r.path.substring(6), "UTF-8");
            byte[] data = s.files.get(key);
            if (data == null && key.contains("_320")) {
                data = s.files.get(key.replace("_320", "")); // the full picture stands for its thumbnail
            }
            return data != null ? data : made(s, key);
        });
        // Chat stickers ask the emoji host for "emoji/<PackID>/<file>": the same pictures.
        s.onPrefix("emoji/", r -> made(s, URLDecoder.decode(r.path, "UTF-8")));
        // The SMS code last sent to a phone (the test's inbox).
        s.on("debug/code", r -> obj("code", s.smsCode(r.s("mobile")) == null ? 0 : 1, "sms", s.smsCode(r.s("mobile"))));
    }

    /** Files the server makes when asked: seed pages and pictures, emoji pictures and zips, songs; null for anything else. */
    private static byte[] made(BackendServer s, String key) throws IOException {
        if (key.matches("emoji/\\d+\\.zip")) {
            return emojiZip(s, Integer.parseInt(key.substring(6, key.length() - 4)));
        }
        if (key.matches("seed/\\w+\\.html") && s.seed.getJSONObject("pages").containsKey(key.substring(5, key.length() - 5))) {
            return s.seed.getJSONObject("pages").getString(key.substring(5, key.length() - 5)).getBytes(StandardCharsets.UTF_8);
        }
        if (key.matches("(seed|emoji)/.*\\.(png|jpg|gif)")) {
            return png(64, 64, 0x808080 | (key.hashCode() & 0x7f7f7f));
        }
        return key.startsWith("seed/") || key.startsWith("music/") ? new byte[4096] : null; // silence, an empty download
    }

    /** A pack's zip: the folder "<PackID>/", "<PackID>/head.png" and every listed small and big picture under "<PackID>/". */
    static byte[] emojiZip(BackendServer s, int packId) throws IOException {
        String key = "emoji/" + packId + ".zip";
        JSONObject pack = s.seedItem("emojiPacks", "PackID", packId);
        if (s.files.containsKey(key) || pack == null) {
            return s.files.get(key);
        }
        Set<String> names = new LinkedHashSet<>(split("head.png," + pack.getString("PicListSmall") + "," + pack.getString("PicListBig")));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(packId + "/")); // the folder first, as the app unzips it
            zip.closeEntry();
            for (String name : names) {
                if (!name.isEmpty()) {
                    zip.putNextEntry(new ZipEntry(packId + "/" + name));
                    zip.write(made(s, "emoji/" + packId + "/" + name));
                    zip.closeEntry();
                }
            }
        }
        s.files.put(key, out.toByteArray());
        return out.toByteArray();
    }

    /** A plain one-colour PNG. */
    static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) {
                    z.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
                }
            }
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(header);
        d.writeInt(w);
        d.writeInt(h);
        d.write(new byte[]{8, 2, 0, 0, 0});
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    static String contentType(String path) {
        String p = path.toLowerCase(), ext = p.substring(p.lastIndexOf('.') + 1);
        switch (ext) {
            case "png": case "gif": return "image/" + ext;
            case "jpg": case "jpeg": return "image/jpeg";
            case "zip": return "application/zip";
            case "html": return "text/html; charset=utf-8";
            case "mp4": return "video/mp4";
            case "mp3": return "audio/mpeg";
            case "amr": return "audio/amr";
            default: return "application/octet-stream";
        }
    }
}
