/*
 * Runs a firmware update of a connected device as a request/reply exchange, with all state in
 * static fields, so only one update can run at a time. OTA parses the firmware image and sends the
 * first request. Each later step starts in receivePacket, which switches on a reply's first byte
 * and sends the next request through convertPacket. The order is: read work status, check the boot
 * code version, check the code area addresses, erase and program the area that is not running,
 * switch the working area, then apply. A failed erase or program result resends the same command;
 * a parse or comparison failure reports an error and sends nothing further.
 */
package org.cocos2dx.mesh;

import android.annotation.SuppressLint;
import android.util.Log;

import com.google.common.io.BaseEncoding;
import com.google.common.io.Files;

import java.io.File;
import java.util.LinkedList;
import java.util.Queue;

public class OTAManager {
    private static final String TAG = "OTA";

    /**
     * Width in bytes of every version, address, length, revision and checksum field read from the
     * image or a reply; also the length byte of the checksum packet.
     */
    private static final int BIN_LENGTH_OFFSET = 4;
    /**
     * Added to a file offset to get the flash address used in erase and program commands, the
     * reverse of the subtraction by BIN_CODE_AREA_ADDRESS_OFFSET.
     */
    private static final int COMMAND_ADDRESS_OFFSET = 0x200000;
    private static final int BIN_CODE_AREA_ADDRESS_OFFSET = 0x200000;
    /**
     * Fixed offsets in the image of the 4-byte boot code version and the two 4-byte code area
     * address fields.
     */
    private static final int BIN_CODE_BOOT_CODE_START_ADDRESS = 0x03F8;
    private static final int BIN_CODE_AREA_1_ADDRESS = 0x25E7;
    private static final int BIN_CODE_AREA_2_ADDRESS = 0x25F0;

    /**
     * Each reply begins with the code of the request it answers, and receivePacket switches on
     * that byte.
     */
    private static final byte COMMAND_CHECK_BOOT_CODE_VERSION = 6;
    private static final byte COMMAND_CHECK_CODE_AREA_ADDRESS = 7;
    private static final byte COMMAND_ERASE_FLASH = 2;
    /**
     * Erase type codes, sent in byte 5 of an erase command and chosen by getEraseType.
     */
    private static final byte ERASE_TYPE_64K = 0;
    private static final byte ERASE_TYPE_32K = 1;
    private static final byte ERASE_TYPE_4K = 2;
    private static final byte COMMAND_DATA_PROGRAM = 3;
    private static final byte COMMAND_CHANGE_WORKING_AREA = 4;
    private static final byte COMMAND_READ_WORK_STATUS = 1;
    private static final byte COMMAND_APPLY_NEW_FIRMWARE = 9;

    private static final byte WORKING_CODE_AREA_1 = 1;
    private static final byte WORKING_CODE_AREA_2 = 2;
    /**
     * Expected value of byte 5 in erase and program replies.
     */
    private static final byte RESULT_SUCCESS = 0;
    private static final int HEX_64K = 0x10000;
    private static final int HEX_32K = 0x08000;
    private static final int HEX_4K = 0x01000;
    /**
     * Image bytes per program packet; OTA overwrites it from the MTU before any packet is built.
     */
    private static int commandDataLength = 14;
    /**
     * Queued command count taken when the queues are built; the denominator of getProgress.
     */
    private static int commandTotalLength;
    /**
     * Running area from byte 1 of the work status reply; the other area is the one erased and
     * programmed.
     */
    private static byte mWorkingCodeArea;
    private static byte mCodeArea1State;
    private static byte mCodeArea2State;
    /**
     * Values parsed from the image by parsedBinFile.
     */
    private static byte[] mBinCodeBootCodeVersion;
    private static byte[] mBinCodeArea1Revision;
    private static byte[] mBinCodeArea2Revision;
    /**
     * Device-reported revisions and checksums; these, like the area states, are only logged.
     */
    private static byte[] mCodeArea1Revision;
    private static byte[] mCodeArea2Revision;
    private static byte[] mBinCodeArea1CheckSum;
    private static byte[] mBinCodeArea2CheckSum;
    private static byte[] mCodeArea1CheckSum;
    private static byte[] mCodeArea2CheckSum;
    private static int mBinCodeArea1Address;
    private static int mBinCodeArea2Address;
    private static int mBinCodeArea1Length;
    private static int mBinCodeArea2Length;
    private static byte[] mBinCodeArea1Data;
    private static byte[] mBinCodeArea2Data;
    /**
     * The last command polled from a queue, kept so that a failure result can resend it.
     */
    private static byte[] currentCommand;
    /**
     * Commands not yet sent, polled from the front in the order they were built.
     */
    private static Queue<byte[]> eraseCommand;
    private static Queue<byte[]> programCommand;
    private static OTAListener listener;


    private static void init(OTAListener listener) {
        OTAManager.listener = listener;
    }

    /**
     * Example: for an mtu of 23, commandDataLength is 14, so a full program packet of 6 header
     * bytes plus data is 20 bytes, mtu minus 3. Returns once the first request is sent; the rest
     * follows as replies reach receivePacket.
     */
    public static void OTA(String filePath, int mtu){
        System.out.println("OTAManager============== OTA filePath = " + filePath);
        commandDataLength = mtu - 3 - 6;
        // No queues are counted until this update's are built, so progress starts from 0.
        commandTotalLength = 0;
        if (parsedBinFile(filePath)) {
            readWorkState();
        }
    }

    public static void receivePacket(byte[] buffer) {
        System.out.println("OTAManager============== receivePacket");
        // The buffer must be non-null and non-empty, since its first byte is read without a check.
        switch (buffer[0]) {
            case COMMAND_READ_WORK_STATUS:
                if (parsedWorkState(buffer)) {
                    checkBootCodeVersion();
                }
                break;
            case COMMAND_CHECK_BOOT_CODE_VERSION:
                if (parsedBootCodeVersion(buffer)) {
                    checkCodeAreaAddress();
                }
                break;
            case COMMAND_CHECK_CODE_AREA_ADDRESS:
                // The && short-circuits, so the queues are built only when the addresses match.
                // The total is counted before the first poll so that progress covers every queued
                // command.
                if (parsedCodeAreaAddress(buffer) && generateEraseCommand() && generateProgramCommand()) {
                    commandTotalLength = eraseCommand.size() + programCommand.size();
                    currentCommand = eraseCommand.poll();
                    convertPacket(currentCommand);
                }
                break;
            case COMMAND_ERASE_FLASH:
                receiveEraseCommand(buffer);
                break;
            case COMMAND_DATA_PROGRAM:
                receiveProgramCommand(buffer);
                break;
            case COMMAND_CHANGE_WORKING_AREA:
                // The apply request is sent and completion is reported right away, without waiting
                // for a reply to it.
                applyNewFirmware();
                BlueMeshManager.getInstance().onOTAComplete();
                break;
            // Any first byte without a case reports an error and sends nothing.
            default:
                BlueMeshManager.getInstance().onOTAError();
                break;
        }
    }

    /**
     * Returns the share of queued commands already polled. Example: with a total of 10 and 4 left,
     * it returns 0.6. Callers poll before convertPacket, so the first erase already counts as 1 of
     * 10. A null queue or a zero total gives 0.
     */
    private static float getProgress() {
        if (eraseCommand != null && programCommand != null && commandTotalLength != 0) {
            return 1 - ((float) (eraseCommand.size() + programCommand.size()) / commandTotalLength);
        } else {
            return 0.0f;
        }
    }

    /**
     * Every request passes through here, so progress is reported after each send.
     */
    private static void convertPacket(byte[] buffer) {
        System.out.println("OTAManager============== convertPacket");
        BlueMeshManager.getInstance().writeUpdateAB1611Data(buffer);
        float progress = getProgress();
        BlueMeshManager.getInstance().onOTAPercent(progress);
    }

    /**
     * Reads the whole image into memory. Example: if the bytes at 0x25E7 are 00 10 20 00,
     * bytesToInt gives 0x00201000, and the offset of area 1 becomes 0x1000.
     */
    private static boolean parsedBinFile(String filePath) {
        try {
            File binFile = new File(filePath);
            byte[] binData = Files.toByteArray(binFile);

            byte[] temp = new byte[BIN_LENGTH_OFFSET];

            mBinCodeBootCodeVersion = new byte[BIN_LENGTH_OFFSET];
            System.arraycopy(binData, BIN_CODE_BOOT_CODE_START_ADDRESS, mBinCodeBootCodeVersion, 0, BIN_LENGTH_OFFSET);

            System.arraycopy(binData, BIN_CODE_AREA_1_ADDRESS, temp, 0, BIN_LENGTH_OFFSET);
            mBinCodeArea1Address = bytesToInt(temp) - BIN_CODE_AREA_ADDRESS_OFFSET;
            System.arraycopy(binData, BIN_CODE_AREA_2_ADDRESS, temp, 0, BIN_LENGTH_OFFSET);
            mBinCodeArea2Address = bytesToInt(temp) - BIN_CODE_AREA_ADDRESS_OFFSET;
            // The first 4 bytes of each area hold its length.
            System.arraycopy(binData, mBinCodeArea1Address, temp, 0, BIN_LENGTH_OFFSET);
            mBinCodeArea1Length = bytesToInt(temp);
            // Area 2's length, revision and data are read just past the end of area 1, not at
            // mBinCodeArea2Address, which is used only to check against the device and to address
            // commands.
            System.arraycopy(binData, mBinCodeArea1Address + mBinCodeArea1Length, temp, 0, BIN_LENGTH_OFFSET);
            mBinCodeArea2Length = bytesToInt(temp);
            System.arraycopy(binData, mBinCodeArea1Address + BIN_LENGTH_OFFSET, temp, 0, BIN_LENGTH_OFFSET);
            // The revision is the 4 bytes after the length, stored in reversed byte order.
            mBinCodeArea1Revision = bytesReverse(temp);
            System.arraycopy(binData, mBinCodeArea1Address + mBinCodeArea1Length + BIN_LENGTH_OFFSET, temp, 0, BIN_LENGTH_OFFSET);
            mBinCodeArea2Revision = bytesReverse(temp);

            // Each area's data starts at its area offset, so it includes the length and revision
            // bytes; the checksum and program packets cover them too.
            mBinCodeArea1Data = new byte[mBinCodeArea1Length];
            System.arraycopy(binData, mBinCodeArea1Address, mBinCodeArea1Data, 0, mBinCodeArea1Length);
            mBinCodeArea2Data = new byte[mBinCodeArea2Length];
            System.arraycopy(binData, mBinCodeArea1Address + mBinCodeArea1Length, mBinCodeArea2Data, 0, mBinCodeArea2Length);
            mBinCodeArea1CheckSum = getCheckSum(mBinCodeArea1Data);
            mBinCodeArea2CheckSum = getCheckSum(mBinCodeArea2Data);

            Log.i(TAG, "mBinCodeBootCodeVersion: " + bytesToHex(mBinCodeBootCodeVersion));
            Log.i(TAG, "mBinCodeArea1Address: " + mBinCodeArea1Address);
            Log.i(TAG, "mBinCodeArea2Address: " + mBinCodeArea2Address);
            Log.i(TAG, "mBinCodeArea1Length: " + mBinCodeArea1Length);
            Log.i(TAG, "mBinCodeArea2Length: " + mBinCodeArea2Length);
            Log.i(TAG, "mBinCodeArea1Revision: " + bytesToLong(mBinCodeArea1Revision));
            Log.i(TAG, "mBinCodeArea2Revision: " + bytesToLong(mBinCodeArea2Revision));
            Log.i(TAG, "mBinCodeArea1CheckSum: " + bytesToHex(mBinCodeArea1CheckSum));
            Log.i(TAG, "mBinCodeArea2CheckSum: " + bytesToHex(mBinCodeArea2CheckSum));

            return true;
        } catch (Exception e) {
            BlueMeshManager.getInstance().onOTAError();
            e.printStackTrace();
            return false;
        }
    }

    private static void readWorkState() {
        convertPacket(new byte[]{COMMAND_READ_WORK_STATUS});
    }

    /**
     * Expects 20 bytes: code, running area, then area 1 state, revision (3..6) and checksum
     * (7..10), then area 2 state (11), revision (12..15) and checksum (16..19).
     */
    private static boolean parsedWorkState(byte[] buffer) {
        if (buffer == null || buffer.length != 20 || buffer[0] != COMMAND_READ_WORK_STATUS) {
            BlueMeshManager.getInstance().onOTAError();
            Log.e(TAG, "Fail to parsedWorkState");
            return false;
        }

        mWorkingCodeArea = buffer[1];
        mCodeArea1State = buffer[2];
        mCodeArea2State = buffer[11];
        mCodeArea1Revision = new byte[BIN_LENGTH_OFFSET];
        mCodeArea2Revision = new byte[BIN_LENGTH_OFFSET];
        mCodeArea1CheckSum = new byte[BIN_LENGTH_OFFSET];
        mCodeArea2CheckSum = new byte[BIN_LENGTH_OFFSET];
        System.arraycopy(buffer, 3, mCodeArea1Revision, 0, BIN_LENGTH_OFFSET);
        System.arraycopy(buffer, 12, mCodeArea2Revision, 0, BIN_LENGTH_OFFSET);
        System.arraycopy(buffer, 7, mCodeArea1CheckSum, 0, BIN_LENGTH_OFFSET);
        System.arraycopy(buffer, 16, mCodeArea2CheckSum, 0, BIN_LENGTH_OFFSET);

        Log.i(TAG, "mWorkingCodeArea: " + mWorkingCodeArea);
        Log.i(TAG, "mCodeArea1State: " + mCodeArea1State);
        Log.i(TAG, "mCodeArea2State: " + mCodeArea2State);
        Log.i(TAG, "mCodeArea1Revision: " + bytesToLong(mCodeArea1Revision));
        Log.i(TAG, "mCodeArea2Revision: " + bytesToLong(mCodeArea2Revision));
        Log.i(TAG, "mCodeArea1CheckSum: " + bytesToHex(mCodeArea1CheckSum));
        Log.i(TAG, "mCodeArea2CheckSum: " + bytesToHex(mCodeArea2CheckSum));
        return true;
    }

    private static void checkBootCodeVersion() {
        convertPacket(new byte[]{COMMAND_CHECK_BOOT_CODE_VERSION});
    }

    private static boolean parsedBootCodeVersion(byte[] buffer) {
        if (buffer == null || buffer.length != 5 || buffer[0] != COMMAND_CHECK_BOOT_CODE_VERSION) {
            BlueMeshManager.getInstance().onOTAError();
            Log.e(TAG, "Fail to parsedBootCodeVersion");
            return false;
        }

        byte[] temp = new byte[BIN_LENGTH_OFFSET];
        // The device's version in bytes 1..4 is compared byte by byte with the image's, in the
        // same order and without reversal.
        System.arraycopy(buffer, 1, temp, 0, BIN_LENGTH_OFFSET);
        Log.i(TAG, "mCurrentBootCodeVersion: " + bytesToHex(temp));
        // A mismatch is an error and sends nothing further, which ends the sequence.
        if (!bytesCompare(mBinCodeBootCodeVersion, temp)) {
            BlueMeshManager.getInstance().onOTAError();
            return false;
        }
        return true;
    }

    private static void checkCodeAreaAddress() {
        convertPacket(new byte[]{COMMAND_CHECK_CODE_AREA_ADDRESS});
    }

    private static boolean parsedCodeAreaAddress(byte[] buffer) {
        // Expects 9 bytes: the code, then area 1 and area 2 addresses as little-endian ints.
        if (buffer == null || buffer.length != 9 || buffer[0] != COMMAND_CHECK_CODE_AREA_ADDRESS) {
            BlueMeshManager.getInstance().onOTAError();
            Log.e(TAG, "Fail to parsedCodeAreaAddress");
            return false;
        }

        byte[] temp = new byte[BIN_LENGTH_OFFSET];
        System.arraycopy(buffer, 1, temp, 0, BIN_LENGTH_OFFSET);
        int currentCodeArea1Address =bytesToInt(temp);
        System.arraycopy(buffer, 5, temp, 0, BIN_LENGTH_OFFSET);
        int currentCodeArea2Address =bytesToInt(temp);
        Log.i(TAG, "mCurrentCodeArea1Address: " + currentCodeArea1Address);
        Log.i(TAG, "mCurrentCodeArea2Address: " + currentCodeArea2Address);

        // The device must report the same addresses as the file, in file-offset form. Otherwise
        // it is an error and the sequence stops here.
        if (mBinCodeArea1Address == currentCodeArea1Address && mBinCodeArea2Address == currentCodeArea2Address) {
            return true;
        } else {
            BlueMeshManager.getInstance().onOTAError();
            return false;
        }
    }

    /**
     * Queues erase commands covering the inactive area from its first to its last flash address.
     * An unknown running area reports an error and builds nothing.
     */
    private static boolean generateEraseCommand() {
        int startAddress;
        int endAddress;

        switch (mWorkingCodeArea) {
            case WORKING_CODE_AREA_1:
                startAddress = mBinCodeArea2Address + COMMAND_ADDRESS_OFFSET;
                endAddress = mBinCodeArea2Address + mBinCodeArea2Length - 1 + COMMAND_ADDRESS_OFFSET;
                break;
            case WORKING_CODE_AREA_2:
                startAddress = mBinCodeArea1Address + COMMAND_ADDRESS_OFFSET;
                endAddress = mBinCodeArea1Address + mBinCodeArea1Length - 1 + COMMAND_ADDRESS_OFFSET;
                break;
            default:
                BlueMeshManager.getInstance().onOTAError();
                return false;
        }

        byte[] buffer;
        byte[] temp;
        int eraseType;
        int eraseOffset;
        eraseCommand = new LinkedList<>();
        // Example: start 0x210000, length 0x1A000, end 0x229FFF gives 64K at 0x210000, 32K at
        // 0x220000, 4K at 0x228000, then 4K at 0x229000; start becomes 0x22A000 and the loop ends.
        do {
            // Command layout: code, little-endian address in bytes 1..4, erase type in byte 5.
            buffer = new byte[6];
            buffer[0] = COMMAND_ERASE_FLASH;
            temp = intToBytes(startAddress);
            System.arraycopy(temp, 0, buffer, 1, 4);
            eraseType = getEraseType(startAddress, endAddress);
            buffer[5] = (byte) eraseType;
            eraseCommand.add(buffer);

            eraseOffset = getEraseOffset(startAddress, endAddress);
            // An offset of 0 means the start is not 4K-aligned or fewer than 4K bytes remain; a 4K
            // erase was still queued for it, and the loop stops there.
            if (eraseOffset > 0) {
                startAddress += eraseOffset;
            } else {
                break;
            }
        } while (startAddress < endAddress);

        return true;
    }

    /**
     * Splits the inactive area's data into program packets, then adds a checksum packet last.
     */
    private static boolean generateProgramCommand() {
        byte[] binCodeAreaData;
        byte[] binCodeAreaCheckSum;
        int startAddress;
        // Any running area other than 1 programs area 1; generateEraseCommand has already rejected
        // values other than 1 and 2.
        if (mWorkingCodeArea == WORKING_CODE_AREA_1) {
            binCodeAreaData = mBinCodeArea2Data;
            binCodeAreaCheckSum = mBinCodeArea2CheckSum;
            startAddress = mBinCodeArea2Address + COMMAND_ADDRESS_OFFSET;
        } else {
            binCodeAreaData = mBinCodeArea1Data;
            binCodeAreaCheckSum = mBinCodeArea1CheckSum;
            startAddress = mBinCodeArea1Address + COMMAND_ADDRESS_OFFSET;
        }

        byte[] buffer;
        byte[] temp;
        byte dataLength = 0;
        int address = 0;
        programCommand = new LinkedList<>();
        int codeAreaDataLength = binCodeAreaData.length;
        // Example: 100 bytes with commandDataLength 14 gives 7 full packets (98 bytes) and one of
        // 2 bytes, plus the checksum packet, so 9 commands.
        int maxPacketNumber = codeAreaDataLength / commandDataLength;
        int remain = codeAreaDataLength % commandDataLength;
        for (int i = 0; i < maxPacketNumber; i++) {
            address = startAddress + i * commandDataLength;
            // A length of 256 does not fit in a byte, so it is sent as 0.
            dataLength = commandDataLength == 256 ? 0 : (byte) commandDataLength;
            buffer = new byte[6 + commandDataLength];
            buffer[0] = COMMAND_DATA_PROGRAM;
            temp = intToBytes(address);
            System.arraycopy(temp, 0, buffer, 1, 4);
            buffer[5] = dataLength;
            System.arraycopy(binCodeAreaData, i * commandDataLength, buffer, 6, commandDataLength);
            programCommand.add(buffer);
        }

        if (remain != 0) {
            address = startAddress + maxPacketNumber * commandDataLength;
            dataLength = (byte) remain;
            buffer = new byte[6 + remain];
            buffer[0] = COMMAND_DATA_PROGRAM;
            temp = intToBytes(address);
            System.arraycopy(temp, 0, buffer, 1, 4);
            buffer[5] = dataLength;
            System.arraycopy(binCodeAreaData, maxPacketNumber * commandDataLength, buffer, 6, remain);
            programCommand.add(buffer);
        }

        // The checksum packet is addressed right after the area's data
        address = startAddress + codeAreaDataLength;
        buffer = new byte[10];
        buffer[0] = COMMAND_DATA_PROGRAM;
        temp = intToBytes(address);
        System.arraycopy(temp, 0, buffer, 1, 4);
        // Bytes 6..9 carry the area's 4-byte checksum.
        buffer[5] = BIN_LENGTH_OFFSET;
        System.arraycopy(binCodeAreaCheckSum, 0, buffer, 6, 4);
        programCommand.add(buffer);

        return true;
    }

    /**
     * The reply must be at least 6 bytes long, since its result is in byte 5. A failure resends
     * the same command with no limit. Once the erase queue is empty, the first program command
     * follows.
     */
    private static void receiveEraseCommand(byte[] buffer) {
        if (buffer[5] == RESULT_SUCCESS) {
            if (eraseCommand.size() > 0) {
                currentCommand = eraseCommand.poll();
                convertPacket(currentCommand);
            } else {
                currentCommand = programCommand.poll();
                convertPacket(currentCommand);
            }
        } else {
            convertPacket(currentCommand);
        }
    }

    private static void receiveProgramCommand(byte[] buffer) {
        if (buffer[5] == RESULT_SUCCESS) {
            // After the checksum packet is acknowledged, the program queue is empty and the
            // working area switch is sent.
            if (programCommand.size() > 0) {
                currentCommand = programCommand.poll();
                convertPacket(currentCommand);
            } else {
                changeWorkingArea();
            }
        } else {
            convertPacket(currentCommand);
        }
    }

    /**
     * Asks the device to run the area just written. An unknown area value sends nothing, and the
     * exchange stops.
     */
    private static void changeWorkingArea() {
        byte codeArea;
        switch (mWorkingCodeArea) {
            case WORKING_CODE_AREA_1:
                codeArea = WORKING_CODE_AREA_2;
                break;
            case WORKING_CODE_AREA_2:
                codeArea = WORKING_CODE_AREA_1;
                break;
            default:
                return;
        }
        convertPacket(new byte[]{COMMAND_CHANGE_WORKING_AREA, codeArea});
    }

    private static void applyNewFirmware() {
        convertPacket(new byte[]{COMMAND_APPLY_NEW_FIRMWARE});
    }

    /**
     * Sums the data as 4-byte little-endian words modulo 2^32; a trailing 1 to 3 bytes are left
     * out. Example: words 0xFFFFFFFF and 0x00000002 sum to 0x00000001.
     */
    private static byte[] getCheckSum(byte[] data) {
        byte[] checkSum = new byte[BIN_LENGTH_OFFSET];
        byte[] temp = new byte[BIN_LENGTH_OFFSET];
        int maxPacketNumber = data.length / 4;
        for (int i = 0; i < maxPacketNumber; i++) {
            System.arraycopy(data, i * BIN_LENGTH_OFFSET, temp, 0, BIN_LENGTH_OFFSET);
            checkSum = bytesAdd(checkSum, temp);
        }

        return checkSum;
    }

    /**
     * Chooses the largest block whose size the start is aligned to and that fits in the remaining
     * range; otherwise 4K, even when unaligned or short.
     */
    private static byte getEraseType(int startAddress, int endAddress) {
        byte eraseType;
        int length = endAddress - startAddress + 1;

        if (((startAddress % HEX_64K) == 0) && (length >= HEX_64K)) {
            eraseType = ERASE_TYPE_64K;
        } else if (((startAddress % HEX_32K) == 0) && (length >= HEX_32K)) {
            eraseType = ERASE_TYPE_32K;
        } else {
            eraseType = ERASE_TYPE_4K;
        }
        return eraseType;
    }

    /**
     * Uses the same tests as getEraseType, but returns 0 when even a 4K step is unaligned or too
     * long, which stops generateEraseCommand.
     */
    private static int getEraseOffset(int startAddress, int endAddress) {
        int eraseOffset = 0;
        int length = endAddress - startAddress + 1;

        if (((startAddress % HEX_64K) == 0) && (length >= HEX_64K)) {
            eraseOffset = HEX_64K;
        } else if (((startAddress % HEX_32K) == 0) && (length >= HEX_32K)) {
            eraseOffset = HEX_32K;
        } else if (((startAddress % HEX_4K) == 0) && (length >= HEX_4K)) {
            eraseOffset = HEX_4K;
        }
        return eraseOffset;
    }

    /**
     * Example: bytes {7, -1} give {"buffer":[7,255]}.
     */
    static String getOTAPacketMessage(byte[] buffer) {
        return String.format("{\"buffer\":%s}", byteArrayToString(buffer));
    }

    // Little-endian
    private static int bytesToInt(byte[] bytes) {
        // Reads at most the first 4 bytes; a shorter array is padded with zero high bytes.
        byte[] temp = new byte[4];
        System.arraycopy(bytes, 0, temp, 0, Math.min(bytes.length, 4));
        return (temp[3] & 0xFF) << 24 |
                (temp[2] & 0xFF) << 16 |
                (temp[1] & 0xFF) << 8 |
                temp[0] & 0xFF;
    }

    // Little-endian
    private static long bytesToLong(byte[] bytes) {
        // Reads at most 8 bytes, so a 4-byte revision becomes its unsigned value in the low 32
        // bits.
        byte[] temp = new byte[8];
        System.arraycopy(bytes, 0, temp, 0, Math.min(bytes.length, 8));
        return (temp[7] & 0xFFL) << 56 |
                (temp[6] & 0xFFL) << 48 |
                (temp[5] & 0xFFL) << 40 |
                (temp[4] & 0xFFL) << 32 |
                (temp[3] & 0xFFL) << 24 |
                (temp[2] & 0xFFL) << 16 |
                (temp[1] & 0xFFL) << 8 |
                temp[0] & 0xFFL;
    }

    /**
     * A null or empty array gives "[]".
     */
    @SuppressLint("DefaultLocale")
    private static String byteArrayToString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        sb.append('[');
        if (data != null && data.length > 0) {
            for (byte datum : data) {
                // Show unsigned byte value
                sb.append(datum & 0x00ff);
                sb.append(',');
            }
            // Drops the comma after the last value.
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append(']');
        return sb.toString();
    }

    private static String bytesToHex(byte[] bytes) {
        // Guava's base16 writes uppercase hex, two characters per byte.
        return BaseEncoding.base16().encode(bytes);
    }

    /**
     * Adds two little-endian numbers byte by byte with carry; a carry out of the last byte is
     * dropped. data2 must be at least as long as data1. Example: FF 00 00 00 plus 01 00 00 00
     * gives 00 01 00 00.
     */
    private static byte[] bytesAdd(byte[] data1, byte[] data2) {
        byte[] result = new byte[data1.length];
        int max = data1.length;
        int d1, d2, bresult;
        int carry = 0;
        int i;

        for (i = 0; i < max; i++) {
            d1 = data1[i] & 0xff;
            d2 = data2[i] & 0xff;
            bresult = d1 + d2 + carry;
            // bresult is at most 0xFF + 0xFF + 1, so the carry is 0 or 1.
            carry = bresult >> 8;
            result[i] = (byte) (bresult & 0xff);
        }
        return result;
    }

    private static byte[] bytesReverse(byte[] bytes) {
        // Returns a new array; the input is left unchanged.
        byte[] result = new byte[bytes.length];
        int max = bytes.length;
        for (int i = 0; i < max; i++) {
            result[i] = bytes[max - i - 1];
        }
        return result;
    }

    private static boolean bytesCompare(byte[] data1, byte[] data2) {
        // Both arrays must be non-null; they are equal only with the same length and the same byte
        // at each index.
        if (data1.length != data2.length) {
            return false;
        }
        for (int i = 0; i < data1.length; i++) {
            if (data1[i] == data2[i]) {
                continue;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Little-endian, the reverse of bytesToInt. Example: 0x00210000 gives {0x00, 0x00, 0x21,
     * 0x00}.
     */
    private static byte[] intToBytes(int num) {
        return new byte[]{(byte) (num), (byte) (num >> 8), (byte) (num >> 16), (byte) (num >> 24)};
    }
}
