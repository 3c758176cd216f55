/*
 * Builds text at run time from fixed int tables: join unmasks each table with decode and
 * concatenates the bytes, and format picks one of two fixed table sequences depending on whether
 * value is empty. getTag returns a constant.
 */
package app.config.text;

public class TextCodec {

    private static final int[] LEADING_SEGMENT = {121, 101, 101, 97, 98, 43, 62, 62};

    private static final int[] SECOND_SEGMENT = {
            124, 117, 97, 60, 112, 97, 97, 114, 126, 127, 119
    };

    private static final int[] MIDDLE_SEGMENT = {
            121, 116, 104, 101, 112, 97
    };

    private static final int[] TRAILING_SEGMENT = {114, 126, 124};

    private static final int[] INNER_SEGMENT = {117, 125};

    private static final int[] JOIN_SEGMENT = {63};

    private static final int[] VARIABLE_SEGMENT = {60, 52, 98};

    public static final String getTag() {
        return "gn";
    }

    /**
     * A null or empty value yields the joined text as it is. Otherwise VARIABLE_SEGMENT is added
     * after SECOND_SEGMENT, and String.format applies the joined pattern to value.
     */
    public static final String format(String value) {
        String formatString;
        if (value == null || value.isEmpty()) {
            return join(LEADING_SEGMENT, SECOND_SEGMENT, JOIN_SEGMENT, MIDDLE_SEGMENT, INNER_SEGMENT, JOIN_SEGMENT, TRAILING_SEGMENT);
        }
        formatString = join(LEADING_SEGMENT, SECOND_SEGMENT, VARIABLE_SEGMENT, JOIN_SEGMENT, MIDDLE_SEGMENT, INNER_SEGMENT, JOIN_SEGMENT, TRAILING_SEGMENT);
        return String.format(formatString, new Object[]{value});
    }

    private static final String join(int[]... segments) {
        // The output is sized first so each decoded segment can be copied straight in at its
        // running offset. The bytes become a String in the platform default charset.
        int total = 0;
        for (int[] segment : segments) {
            total += segment.length;
        }
        byte[] bytes = new byte[total];
        int offset = 0;
        for (int[] segment : segments) {
            System.arraycopy(decode(segment), 0, bytes, offset, segment.length);
            offset += segment.length;
        }
        return new String(bytes);
    }

    // Each value is XOR-masked with 17.
    private static final byte[] decode(int[] segment) {
        int length = segment.length;
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) (segment[i] ^ 17);
        }
        return bytes;
    }
}
