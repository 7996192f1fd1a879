package protocol;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Command codes and request builders of the doorbell's command channel. A command goes out as
 * the vendor SDK's custom function: the code below is the function number and the request bytes
 * are its input; the doorbell answers with reply bytes, or nothing (null) when it refuses the
 * login (wrong password), is offline or refuses the request.
 * <p>
 * Byte layout: numbers are big-endian; a string is one length byte (0..255) followed by that many
 * UTF-8 bytes. Requests:
 * <pre>
 * CMD_PASSWORD          [old string][new string]
 * CMD_TIME_SYNC         [time: 8 bytes, seconds]
 * CMD_WIFI              [mode: 0 = AP setup, 1 = device already online][ssid string][password string]
 * CMD_PLAYER            [type: 1 = set stream mode][mode: 4 bytes] (0 normal, 1 fluent, 2 picture)
 * CMD_UNLOCK            [lock number][code string]
 * CMD_ABILITY           [0]
 * CMD_VERSION, CMD_ORDER, CMD_CHANNEL_SETTINGS, CMD_FRAME_MODE   [0] (query)
 * </pre>
 * Replies:
 * <pre>
 * CMD_PASSWORD, CMD_TIME_SYNC, CMD_WIFI, CMD_UNLOCK   [0]
 * CMD_ABILITY           the ability bytes (see DeviceAbility)
 * CMD_CHANNEL_SETTINGS  [0][camera count][CCTV count][channel state bits]
 * CMD_PLAYER, CMD_FRAME_MODE   [0][0][stream mode]
 * CMD_ORDER             [0 = upgrade accepted, 2 = already upgrading]
 * CMD_VERSION           32 bytes, see CommandResponse: [status][progress][firmware: 15 bytes]
 *                       [latest firmware: 15 bytes], firmware as 9 digits, NUL-padded
 * </pre>
 */
public class CommandFactory {

    /**
     * These numbers are the custom function numbers the doorbell runs. Changing one sends a
     * different command.
     */
    public static final int CMD_PASSWORD = 1;
    public static final int CMD_TIME_SYNC = 2;
    public static final int CMD_WIFI = 3;
    public static final int CMD_VERSION = 4;
    public static final int CMD_PLAYER = 5;
    public static final int CMD_ORDER = 6;
    public static final int CMD_UNLOCK = 7;
    public static final int CMD_ABILITY = 8;
    public static final int CMD_CHANNEL_SETTINGS = 9;
    public static final int CMD_FRAME_MODE = 10;

    private CommandFactory() {
    }

    /**
     * Each string costs one length byte plus its bytes: "ab" and "xyz" give 2 + 2 + 3 = 7 bytes,
     * [2]ab[3]xyz.
     */
    public static byte[] buildPasswordRequest(String oldPassword, String newPassword) {
        byte[] oldBytes = toBytes(oldPassword);
        byte[] newBytes = toBytes(newPassword);
        ByteBuffer buffer = ByteBuffer.allocate(2 + oldBytes.length + newBytes.length);
        putString(buffer, oldBytes);
        putString(buffer, newBytes);
        return buffer.array();
    }

    /**
     * Eight bytes, big-endian: 1 gives 00 00 00 00 00 00 00 01. The unit is whatever the caller
     * passes.
     */
    public static byte[] buildTimeRequest(long time) {
        return ByteBuffer.allocate(8).putLong(time).array();
    }

    /**
     * 3 = the mode byte plus one length byte per string.
     */
    public static byte[] buildWifiRequest(byte mode, String ssid, String password) {
        byte[] ssidBytes = toBytes(ssid);
        byte[] pwdBytes = toBytes(password);
        ByteBuffer buffer = ByteBuffer.allocate(3 + ssidBytes.length + pwdBytes.length);
        buffer.put(mode);
        putString(buffer, ssidBytes);
        putString(buffer, pwdBytes);
        return buffer.array();
    }

    /**
     * Five bytes: type, then the value as a 4-byte big-endian int. (1, 2) gives 01 00 00 00 02,
     * which sets picture mode.
     */
    public static byte[] buildCommandRequest(byte type, int value) {
        return ByteBuffer.allocate(5).put(type).putInt(value).array();
    }

    /**
     * 2 = the lock byte plus the code's length byte. Only the lock number's low 8 bits are sent.
     */
    public static byte[] buildUnlockRequest(int lock, String code) {
        byte[] codeBytes = toBytes(code);
        ByteBuffer buffer = ByteBuffer.allocate(2 + codeBytes.length);
        buffer.put((byte) lock);
        putString(buffer, codeBytes);
        return buffer.array();
    }

    /**
     * A single zero byte, the same body the query commands use.
     */
    public static byte[] buildAbilityRequest() {
        return new byte[1];
    }

    /**
     * The length byte counts UTF-8 bytes, not characters: "é" counts as 2.
     */
    private static byte[] toBytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static void putString(ByteBuffer buffer, byte[] bytes) {
        buffer.put((byte) bytes.length);
        buffer.put(bytes);
    }
}
