/*
 * Runs both firmware updates over the type 2 link and checks every command written to robot's
 * update service. In the setBinFilePath update, the phone reads an image built here. Each command
 * then waits for a reply whose first byte echoes its code, in this order: status 1, boot code
 * version 6, code areas 7, erases 2, programs 3, switch 4, and a closing 9. reply() notifies the
 * response characteristic and calls settle(), so lastCommand() shows what that reply led to. The
 * StartOTAUpdate update takes the image as decimal text and reports its progress to JS.
 */
package com.zennemex.BlockProgramming;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zennemex.component.bridge.JS2JAVABridge;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Robot;

/**
 * Both firmware updates over the mesh link's update service: OTAManager's AB1611 update, with the
 * device's replies played here, and the Airoha update.
 */
public class FirmwareUpdateTest extends PhoneTestBase {
    /**
     * Written into the image at 0x3F8 and echoed by the device in its reply to command 6, so the
     * two versions match.
     */
    private static final byte[] BOOT_CODE_VERSION = {1, 2, 3, 4};
    /**
     * Area 1 spans 32K from 0x8000. Area 2 spans 6K (0x1800) from 0x10000, so the image ends at
     * 0x11800.
     */
    private static final int AREA_1 = 0x8000;
    private static final int AREA_1_LENGTH = 0x8000;
    private static final int AREA_2 = 0x10000;
    private static final int AREA_2_LENGTH = 0x1800;
    /**
     * Added to each area's offset in the image's address table and to every erase and program
     * address; the device's reply to command 7 gives the areas without it.
     */
    private static final int DEVICE_OFFSET = 0x200000;
    /**
     * The link's MTU once the mesh side has asked for 115, less OTAManager's 9 bytes of overhead.
     */
    private static final int PACKET_DATA = 115 - 9;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Every multi-byte field in the image, the commands and the replies is little-endian.
     */
    private static ByteBuffer le(int capacity) {
        return ByteBuffer.allocate(capacity).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * An image with a boot code version, the two code areas' addresses, and the areas, each
     * starting with its length and revision.
     */
    private File image() throws Exception {
        // Sized to end at area 2's last byte, 0x11800 bytes in all; any byte not written stays
        // zero.
        ByteBuffer image = le(AREA_2 + AREA_2_LENGTH);
        image.position(0x3F8);
        image.put(BOOT_CODE_VERSION);
        // The area address table: area 1's address at 0x25E7 and area 2's at 0x25F0, each with the
        // device offset added.
        image.putInt(0x25E7, AREA_1 + DEVICE_OFFSET).putInt(0x25F0, AREA_2 + DEVICE_OFFSET);
        // Each area begins with its length, then a revision: 7 for area 1 and 8 for area 2.
        image.putInt(AREA_1, AREA_1_LENGTH).putInt(AREA_1 + 4, 7);
        image.putInt(AREA_2, AREA_2_LENGTH).putInt(AREA_2 + 4, 8);
        // Fills the rest of area 2 with varying bytes, (i * 31) cut to a byte, so a misplaced or
        // dropped packet changes the programmed data.
        for (int i = AREA_2 + 8; i < AREA_2 + AREA_2_LENGTH; i++) {
            image.put(i, (byte) (i * 31));
        }
        File file = folder.newFile("robot.bin");
        Files.write(file.toPath(), image.array());
        return file;
    }

    private void connect() throws Exception {
        // Connects as link type 2 and discards its scripts, so later checks see only the update's
        // scripts.
        JS2JAVABridge.connect(Robot.ADDRESS, 2);
        js();
    }

    /**
     * The newest write to the update service, that is, the command the last reply led to.
     */
    private byte[] lastCommand() {
        return robot.updateCommands.get(robot.updateCommands.size() - 1);
    }

    /**
     * Plays a device reply on UPDATE_RESPONSE, then calls settle() before returning.
     */
    private void reply(byte[] bytes) throws Exception {
        robot.notify(Robot.UPDATE_RESPONSE, bytes);
        settle();
    }

    /**
     * Each int is cut to its low byte, so a call such as reply(2, 0, 0, 0, 0, 1) needs no byte
     * casts.
     */
    private void reply(int... values) throws Exception {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        reply(bytes);
    }

    /**
     * A 20-byte status reply: code 1 first, then the area the device runs from; the remaining
     * bytes stay zero.
     */
    private static byte[] statusReply(int workingArea) {
        byte[] reply = new byte[20];
        reply[0] = 1;
        reply[1] = (byte) workingArea;
        return reply;
    }

    /**
     * Starts the update and answers the work state and both checks as the device would.
     */
    private void startUpdate(int workingArea) throws Exception {
        // The order is fixed: setBinFilePath writes command 1, and each reply here must come
        // before commands 6 and then 7 follow.
        connect();
        JS2JAVABridge.setBinFilePath(image().getPath());
        settle();
        assertArrayEquals(new byte[]{1}, lastCommand());
        reply(statusReply(workingArea));
        assertArrayEquals(new byte[]{6}, lastCommand());
        reply(6, 1, 2, 3, 4);
        assertArrayEquals(new byte[]{7}, lastCommand());
        // The reply to 7 gives both areas without the device offset: code 7, then area 1 and area
        // 2 as little-endian ints.
        reply(le(9).put((byte) 7).putInt(AREA_1).putInt(AREA_2).array());
    }

    /**
     * A six-byte command: code, little-endian address, then one byte. That byte is the erase kind
     * in an erase and the data length in a program command.
     */
    private static byte[] command(int code, int address, int last) {
        return le(6).put((byte) code).putInt(address).put((byte) last).array();
    }

    @Test
    public void anUpdateErasesAndProgramsTheIdleAreaThenSwitchesToIt() throws Exception {
        // Running from area 1 makes area 2 the idle area, the one to update.
        startUpdate(1);
        List<byte[]> erases = new ArrayList<>();
        // Each erase is answered with a zero status in the sixth byte, until the phone moves on to
        // another command.
        while (lastCommand()[0] == 2) {
            erases.add(lastCommand());
            reply(2, 0, 0, 0, 0, 0);
        }
        // area 2 is 6K from a 64K boundary: two 4K erases
        assertArrayEquals(command(2, AREA_2 + DEVICE_OFFSET, 2), erases.get(0));
        assertArrayEquals(command(2, AREA_2 + DEVICE_OFFSET + 0x1000, 2), erases.get(1));
        assertEquals(2, erases.size());

        ByteArrayOutputStream programmed = new ByteArrayOutputStream();
        List<byte[]> programs = new ArrayList<>();
        // Program commands carry their data from byte 6, with its length in byte 5; the last one
        // holds the checksum and is left out of the data.
        while (lastCommand()[0] == 3) {
            programs.add(lastCommand());
            reply(3, 0, 0, 0, 0, 0);
        }
        for (byte[] program : programs.subList(0, programs.size() - 1)) {
            programmed.write(program, 6, program[5] & 0xFF);
        }
        byte[] area2 = Arrays.copyOfRange(Files.readAllBytes(folder.getRoot().toPath().resolve("robot.bin")),
                AREA_2, AREA_2 + AREA_2_LENGTH);
        // The programmed bytes, header included, must equal area 2 of the file exactly.
        assertArrayEquals(area2, programmed.toByteArray());
        assertEquals(PACKET_DATA, programs.get(0)[5]);
        // 0x1800 is 6144 bytes. Fifty-seven full packets of 106 make 6042 and one of 102 holds the
        // rest, so with the checksum packet there are 59, which is 6144 / 106 + 2.
        assertEquals(AREA_2_LENGTH / PACKET_DATA + 2, programs.size());
        // The checksum is the wrapping sum of area 2 read as little-endian 32-bit words; 6144
        // divides by 4, so no bytes are left over.
        int checksum = 0;
        ByteBuffer words = ByteBuffer.wrap(area2).order(ByteOrder.LITTLE_ENDIAN);
        while (words.hasRemaining()) {
            checksum += words.getInt();
        }
        byte[] checksumPacket = programs.get(programs.size() - 1);
        // The checksum goes in a program command addressed just past the area's end, with length
        // 4.
        assertArrayEquals(le(10).put((byte) 3).putInt(AREA_2 + DEVICE_OFFSET + AREA_2_LENGTH).put((byte) 4)
                .putInt(checksum).array(), checksumPacket);

        // Command 4 names area 2, the newly programmed area, as the one to switch to.
        assertArrayEquals(new byte[]{4, 2}, lastCommand());
        // Drops the progress scripts from programming, so only the closing ones are checked.
        js();
        // The device's answer to 4 brings the last command, 9, and the scripts report 100% and
        // then completion.
        reply(4);
        assertArrayEquals(new byte[]{9}, lastCommand());
        List<String> scripts = js();
        assertEquals(blue("onOTAPercent", "1.000000"), scripts.get(0));
        assertEquals(blue("onOTAComplete"), scripts.get(1));
    }

    @Test
    public void anUpdateOfArea1ErasesIt32KAtATimeAndRetriesAFailedCommand() throws Exception {
        // With an MTU of 100, each packet carries 91 data bytes.
        robot.mtu = 100;
        // Running from area 2 targets area 1, whose 32K is erased by a single command of kind 1 at
        // its start.
        startUpdate(2);
        byte[] erase = command(2, AREA_1 + DEVICE_OFFSET, 1);
        assertArrayEquals(erase, lastCommand());
        int written = robot.updateCommands.size();
        // A nonzero status in the last byte makes the phone write the very same erase once more.
        reply(2, 0, 0, 0, 0, 1);
        assertEquals(written + 1, robot.updateCommands.size());
        assertArrayEquals(erase, lastCommand());
        reply(2, 0, 0, 0, 0, 0);
        assertEquals(3, lastCommand()[0]);
        // Bytes 1 to 4 of the first program command, read little-endian, give area 1's device
        // address.
        assertEquals(AREA_1 + DEVICE_OFFSET, le(4).put(lastCommand(), 1, 4).getInt(0));
        // the robot took a smaller MTU than the phone asked for
        assertEquals(100 - 9, lastCommand()[5]);
    }

    @Test
    public void aTruncatedImageIsAnError() throws Exception {
        connect();
        // A 256-byte file is too short to hold the header fields at 0x3F8 and beyond, so the
        // update fails with onOTAError before any command is written.
        File file = folder.newFile("short.bin");
        Files.write(file.toPath(), new byte[0x100]);
        JS2JAVABridge.setBinFilePath(file.getPath());
        assertEquals(List.of(blue("onOTAError")), js());
        assertTrue(robot.updateCommands.isEmpty());
    }

    @Test
    public void anotherBootCodeVersionOrCodeAreaStopsTheUpdateWithAnError() throws Exception {
        connect();
        String path = image().getPath();
        JS2JAVABridge.setBinFilePath(path);
        settle();
        reply(statusReply(1));
        js();
        // A boot code version of 9,9,9,9 instead of 1,2,3,4 ends the update with an error; no
        // command follows 6.
        reply(6, 9, 9, 9, 9);
        assertArrayEquals(new byte[]{6}, lastCommand());
        assertEquals(List.of(blue("onOTAError")), js());

        // The same image starts again after that error, so a failed update does not block the next
        // one.
        JS2JAVABridge.setBinFilePath(path);
        settle();
        reply(statusReply(1));
        reply(6, 1, 2, 3, 4);
        js();
        // If area 2 is reported 0x1000 away from the image's address, the update stops at command
        // 7.
        reply(le(9).put((byte) 7).putInt(AREA_1).putInt(AREA_2 + 0x1000).array());
        assertArrayEquals(new byte[]{7}, lastCommand());
        assertEquals(List.of(blue("onOTAError")), js());
    }

    @Test
    public void theAirohaUpdateSendsTheImageInChunksAndTellsItsProgress() throws Exception {
        connect();
        // Without image data, this update answers updateResult -1 at once.
        JS2JAVABridge.StartOTAUpdate();
        assertEquals(List.of(blue("updateResult", "-1")), js());

        // Three hundred decimal values, 0 to 199 and then 0 to 99, each one byte of the image.
        StringBuilder raw = new StringBuilder("0");
        for (int i = 1; i < 300; i++) {
            raw.append(',').append(i % 200);
        }
        JS2JAVABridge.setOtaBinFileRaw(raw.toString(), 300);
        JS2JAVABridge.StartOTAUpdate();
        // checkIsOTAing reads 1 right after the start, and 0 once the result has reached JS.
        assertEquals(1, JS2JAVABridge.checkIsOTAing());
        // Three chunks of 112 bytes cover 300. 112/300 is 37.33% and 224/300 is 74.67%, and the
        // last 76 bytes bring it to 100.00%.
        assertEquals(List.of(blue("updateProgress", "37.33"), blue("updateProgress", "74.67"),
                blue("updateProgress", "100.00"), blue("updateResult", "1")), js());
        assertEquals(0, JS2JAVABridge.checkIsOTAing());
        assertEquals(3, robot.updateCommands.size());
        assertEquals(112, robot.updateCommands.get(0).length);

        // doApply writes command 9, the same closing command as the other update.
        JS2JAVABridge.doApply();
        settle();
        assertArrayEquals(new byte[]{9}, lastCommand());
    }

    @Test
    public void readStatueAnswersThreeSecondsLater() throws Exception {
        connect();
        // Nothing arrives at once. The test sleeps 3.2 seconds of real time, just past the
        // three-second delay, before it expects setDatasSuccess.
        JS2JAVABridge.readStatue();
        assertEquals(List.of(), js());
        Thread.sleep(3200);
        assertEquals(List.of(blue("setDatasSuccess")), js());
    }
}
