package protocol;

import java.nio.charset.StandardCharsets;

/**
 * The doorbell's reply to CMD_VERSION (layout in CommandFactory): byte 0 the upgrade status
 * (0 idle or upgrading, 3 upgrade server busy, 4 upgrade finished, 5 nothing to upgrade), byte 1
 * the upgrade progress 0..100, then the running firmware and the latest firmware, 15 bytes each.
 */
public class CommandResponse {

    private static final int VERSION_OFFSET = 2;
    private static final int VERSION_LENGTH = 15;

    public final int status;
    public final int progress;
    public final String version;
    public final String subVersion;

    /**
     * Needs at least the 32-byte layout, unless NUL padding ends each field first. A shorter array
     * throws ArrayIndexOutOfBoundsException.
     */
    public CommandResponse(byte[] data) {
        status = data[0];
        progress = data[1];
        version = readString(data, VERSION_OFFSET);
        subVersion = readString(data, VERSION_OFFSET + VERSION_LENGTH);
    }

    /**
     * Reads up to the first NUL or 15 bytes, whichever comes first. Nine digits plus six NULs give
     * those nine digits; a field with no NUL gives all 15 characters.
     */
    private static String readString(byte[] data, int offset) {
        int end = offset;
        while (end < offset + VERSION_LENGTH && data[end] != 0) {
            end++;
        }
        return new String(data, offset, end - offset, StandardCharsets.US_ASCII);
    }
}
