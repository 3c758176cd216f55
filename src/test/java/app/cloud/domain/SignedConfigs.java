/*
 * Builds fixtures for the config loader: RSA key pairs, the signed file layout, and the two
 * payload kinds, a zip file set and a SQLite database. signed gzips a payload and passes it to
 * sign, so the signature covers the compressed bytes as stored, not the raw payload. main uses the
 * same steps to write a built-in asset and its key.
 */
package app.cloud.domain;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.Map;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Makes key pairs and config files in the signed layout: header (id, version, type, SHA256withRSA signature over
 * the content), then the content, the gzip of the payload.
 */
public final class SignedConfigs {

    /**
     * A new 2048-bit pair on each call, so keys never carry over from one test to the next.
     */
    public static KeyPair keyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    /** The public key as the app gives it: Base64 of its X.509 encoding. */
    public static String publicKey(KeyPair keys) {
        return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    /**
     * The version and type go into the header as given; the comments here use type 1 for a file
     * set, 2 for the asset and 3 for a database.
     */
    public static byte[] signed(KeyPair keys, String configId, int version, int type, byte[] payload) throws Exception {
        ByteArrayOutputStream gzip = new ByteArrayOutputStream();
        // The try closes the gzip stream, which writes its trailer; reading the buffer before that
        // would give incomplete data.
        try (GZIPOutputStream out = new GZIPOutputStream(gzip)) {
            out.write(payload);
        }
        return sign(keys, configId, version, type, gzip.toByteArray());
    }

    /** The signed layout around content as given. */
    public static byte[] sign(KeyPair keys, String configId, int version, int type, byte[] content) throws Exception {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(content);
        byte[] sign = signature.sign();
        byte[] id = configId.getBytes(StandardCharsets.UTF_8);

        ByteArrayOutputStream file = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(file);
        // Two zero shorts lead the file, then an int giving the length of the header fields after
        // it, through the signature; with a 3-byte id and the 256-byte signature of a 2048-bit key
        // that is 2 + 3 + 4 + 1 + 256 = 266.
        out.writeShort(0);
        out.writeShort(0);
        out.writeInt(2 + id.length + 4 + 1 + sign.length);
        out.writeShort(id.length);
        out.write(id);
        out.writeInt(version);
        // writeByte keeps only the low 8 bits of the type.
        out.writeByte(type);
        out.write(sign);
        out.write(content);
        return file.toByteArray();
    }

    /** Type 1 payload: a zip of the files and a TapManifest naming each of them. */
    public static byte[] fileSet(String configId, Map<String, String> files) throws IOException {
        // The manifest JSON is built by hand, and each file name is written as given.
        StringBuilder manifest = new StringBuilder("{\"configId\":\"" + configId + "\",\"files\":[");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, String> file : files.entrySet()) {
                // Puts a comma before every entry except the first, found by the last character
                // still being '['; two files give [{"name":"a"},{"name":"b"}].
                manifest.append(manifest.charAt(manifest.length() - 1) == '[' ? "" : ",")
                        .append("{\"name\":\"").append(file.getKey()).append("\"}");
                zip.putNextEntry(new ZipEntry(file.getKey()));
                zip.write(file.getValue().getBytes(StandardCharsets.UTF_8));
            }
            // The manifest is the last entry, after every named file.
            zip.putNextEntry(new ZipEntry("TapManifest"));
            zip.write(manifest.append("]}").toString().getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    /** Type 3 payload: a SQLite database with one table of text columns (needs Android's SQLite). */
    public static byte[] database(File dir, String table, String[] columns, String[]... rows) throws IOException {
        File file = new File(dir, table + ".db");
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Every column is TEXT; for COLUMNS and table "area" this runs CREATE TABLE area
        // (countryCode TEXT, host TEXT, region TEXT).
        database.execSQL("CREATE TABLE " + table + " (" + String.join(" TEXT, ", columns) + " TEXT)");
        for (String[] row : rows) {
            ContentValues values = new ContentValues();
            for (int i = 0; i < columns.length; i++) {
                // Values are paired with columns by index, so a row shorter than columns throws
                // ArrayIndexOutOfBoundsException.
                values.put(columns[i], row[i]);
            }
            database.insert(table, null, values);
        }
        // Closes the database so that every write is on disk before the file's bytes are read.
        database.close();
        byte[] bytes = Files.readAllBytes(file.toPath());
        // Deletes the file, so a later call with the same table name starts from an empty
        // database; on an existing file, CREATE TABLE would fail.
        file.delete();
        return bytes;
    }

    /** Writes the test-data asset: args[0]/builtin_config (type 2) and args[0]/builtin_config.pub (its key). */
    public static void main(String[] args) throws Exception {
        KeyPair keys = keyPair();
        // args[0] must be an existing directory; the asset is type 2 and carries the bytes of
        // "from asset" as its payload.
        Files.write(new File(args[0], "builtin_config").toPath(),
                signed(keys, "asset_config", 1, 2, "from asset".getBytes(StandardCharsets.UTF_8)));
        Files.write(new File(args[0], "builtin_config.pub").toPath(), publicKey(keys).getBytes(StandardCharsets.UTF_8));
    }
}
