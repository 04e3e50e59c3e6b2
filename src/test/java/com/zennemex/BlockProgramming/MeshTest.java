/*
 * Exercises the type 2 mesh link, with robot as one mesh node, through JS2JAVABridge,
 * BlueMeshUtils, MeshManager and BlueMeshManager. Most tests connect first and then compare the
 * scripts js() returns, in call order, with one script expected per reporting call. A destroyed
 * mesh stack stays silent until initMeshBlue starts it again. BlueMeshManager's singleton keeps
 * the scanned devices and the provisioner address between calls.
 */
package com.zennemex.BlockProgramming;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Vibrator;

import com.zennemex.component.bridge.JS2JAVABridge;

import org.cocos2dx.mesh.BlueMeshManager;
import org.cocos2dx.mesh.BlueMeshUtils;
import org.cocos2dx.mesh.MeshManager;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import standin.Robot;

/**
 * The mesh side (connect type 2), with the robot as one node.
 */
public class MeshTest extends PhoneTestBase {

    /**
     * Connecting as link 2 must report findCharacteristicSuccess before any mesh traffic.
     */
    private void connect() throws Exception {
        JS2JAVABridge.connect(Robot.ADDRESS, 2);
        assertTrue(js().contains(blue("findCharacteristicSuccess")));
    }

    @Test
    public void connectFindsTheServicesAndDisconnectTellsJs() throws Exception {
        connect();
        // deviceDisConnect names link 2, not 1.
        JS2JAVABridge.disConnect(2);
        assertEquals(List.of(blue("deviceDisConnect", "2")), js());
    }

    @Test
    public void meshBytesComeBackOnceAsByteReceived() throws Exception {
        connect();
        // Bytes sent on the mesh link come back once, as byteReceived on link 2.
        JS2JAVABridge.sendMeshBytes("1,2,3");
        assertEquals(List.of(blue("byteReceived", "1,2,3", "2")), js());
    }

    /**
     * After the mesh stack was destroyed: silent until initMeshBlue starts it again.
     */
    private void assertTheMeshAnswersOnlyOnceStartedAgain() throws Exception {
        // Before initMeshBlue, control bytes to node 5 give no script. After it, the node's answer
        // arrives as onMeshPacketReceive with address 5 and the same bytes.
        JS2JAVABridge.sendMeshControlBytes("9,8,7", 5);
        assertEquals(List.of(), js());
        JS2JAVABridge.initMeshBlue();
        JS2JAVABridge.sendMeshControlBytes("9,8,7", 5);
        assertEquals(List.of(blue("onMeshPacketReceive", "5", "9,8,7")), js());
    }

    @Test
    public void aVendorMessageGoesFromTheProvisionerAndTheNodesAnswerReachesJs() throws Exception {
        connect();
        // initMesh sets the provisioner's own address, so the robot's last frame carries 0x42 as
        // its source.
        JS2JAVABridge.initMesh(0x42);
        JS2JAVABridge.sendMeshControlBytes("9,8,7", 5);
        assertEquals(List.of(blue("onMeshPacketReceive", "5", "9,8,7")), js());
        assertEquals(0x42, robot.meshFrames.get(robot.meshFrames.size() - 1).src);

        JS2JAVABridge.destroyMesh();
        assertTheMeshAnswersOnlyOnceStartedAgain();
    }

    @Test
    public void devKeysAreKeptUntilDeleted() {
        // A dev key given as decimal text is stored for address 7. Deleting it returns 0, and a
        // second delete returns -1 because none is left.
        JS2JAVABridge.meshAddDevKey("1,2,3", 7);
        assertEquals(0, BlueMeshUtils.deleteDevKey((short) 7));
        assertEquals(-1, BlueMeshUtils.deleteDevKey((short) 7));
        // A 16-byte key for address 8 is accepted and deleted in the same way.
        assertEquals(0, BlueMeshUtils.addDevKey(new byte[16], (short) 8));
        assertEquals(0, BlueMeshUtils.deleteDevKey((short) 8));
    }

    @Test
    public void groupsOfMeshManagerReachJsWithTheElementAddress() throws Exception {
        connect();
        // Groups 49153 and 49154 are 0xC001 and 0xC002; the two adds give one script each, naming
        // element 5 and the group in decimal.
        MeshManager.addGroup(5, 49153);
        MeshManager.addGroup(5, 49154);
        assertEquals(List.of(blue("onMeshGroupsReceive", "5", "49153"), blue("onMeshGroupsReceive", "5", "49154")), js());
        // The removal and the get then give two scripts, naming 49153 and then 49154.
        MeshManager.removeGroup(5, 49153);
        MeshManager.getGroups(5);
        assertEquals(List.of(blue("onMeshGroupsReceive", "5", "49153"), blue("onMeshGroupsReceive", "5", "49154")), js());
        // Clearing gives "0", and the get after it gives an empty list.
        MeshManager.clearGroups(5);
        MeshManager.getGroups(5);
        assertEquals(List.of(blue("onMeshGroupsReceive", "5", "0"), blue("onMeshGroupsReceive", "5", "")), js());
    }

    @Test
    public void subscriptionsOfBlueMeshUtilsReachJs() throws Exception {
        connect();
        // 0xC002 comes back as 49154 with address 6, once from the add and again from the get.
        BlueMeshUtils.addSubscription((short) 5, (short) 6, (short) 0xC002);
        BlueMeshUtils.getVendorModelSubscription((short) 6);
        assertEquals(List.of(blue("onMeshGroupsReceive", "6", "49154"), blue("onMeshGroupsReceive", "6", "49154")), js());
        // Four calls give four scripts in order. The delete names 49154, the new add names 49155
        // (0xC003), the delete-all gives "0" and the final get an empty list.
        BlueMeshUtils.deleteSubscription((short) 5, (short) 6, (short) 0xC002);
        BlueMeshUtils.addSubscription((short) 5, (short) 6, (short) 0xC003);
        BlueMeshUtils.deleteAllSubscription((short) 5, (short) 6);
        BlueMeshUtils.getVendorModelSubscription((short) 6);
        assertEquals(List.of(blue("onMeshGroupsReceive", "6", "49154"), blue("onMeshGroupsReceive", "6", "49155"),
                blue("onMeshGroupsReceive", "6", "0"), blue("onMeshGroupsReceive", "6", "")), js());
    }

    @Test
    public void aMeshScanCollectsEachUnprovisionedDeviceOnce() {
        BlueMeshManager manager = BlueMeshManager.getInstance();
        // With false, an advertisement adds nothing to mDevices.
        BlueMeshUtils.startScan("Robot", false);
        robot.advertise();
        assertTrue(manager.mDevices.isEmpty());

        // With true, two advertisements add the robot only once, with its address and mesh UUID.
        BlueMeshUtils.startScan("Robot", true);
        robot.advertise();
        robot.advertise();
        assertEquals(1, manager.mDevices.size());
        assertEquals(Robot.ADDRESS, manager.mDevices.get(0).deviceBdAddr);
        assertArrayEquals(Robot.MESH_UUID, manager.mDevices.get(0).uuid);

        // stopScan must leave no LE scan callback registered.
        BlueMeshUtils.stopScan();
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void eachModelOfTheCompositionIsBoundOnItsElement() throws Exception {
        connect();
        // The configuration client returns a positive value, and the app key and composition
        // requests return 0. settle() runs what is pending before binding starts.
        assertTrue(BlueMeshUtils.addConfigurationClient() > 0);
        assertEquals(0, BlueMeshUtils.addAppKey("robot", (short) 5));
        assertEquals(0, BlueMeshUtils.getCompositionData("robot", (short) 5));
        settle();
        // Bindings are recorded as element/model in hex: models 0 and 94002b on element 5, and
        // model 1000 on element 6.
        BlueMeshUtils.bindModel("robot", (short) 5);
        settle();
        assertEquals(List.of("5/0", "5/94002b", "6/1000"), List.copyOf(robot.bindings));
    }

    /**
     * Counts the log lines under a tag whose message starts with the given prefix.
     */
    private static long logged(String tag, String start) {
        return ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.startsWith(start)).count();
    }

    @Test
    public void theConfigurationClientAndProvisioningReportToTheirListeners() throws Exception {
        connect();
        // After settle(), the configuration listener must log the subscription list exactly once.
        BlueMeshUtils.addConfigurationClient();
        BlueMeshUtils.getVendorModelSubscription((short) 5);
        settle();
        assertEquals(1, logged("AiqiMeshConfigurationModelListener", "onMeshConfigModelSubscriptionListReceived"));

        // Inviting the same UUID at address 7 twice logs the provisioning only once. The trailing
        // space in "address = 7 " keeps addresses such as 70 from matching.
        BlueMeshUtils.inviteStartProvision("robot", Robot.MESH_UUID, (short) 7);
        BlueMeshUtils.inviteStartProvision("robot", Robot.MESH_UUID, (short) 7);
        assertEquals(1, logged("BlueMeshManager", "address = 7 "));
    }

    @Test
    public void meshDestroyStopsTheStack() throws Exception {
        connect();
        // meshDestroy stops the stack just as destroyMesh does.
        BlueMeshUtils.meshDestroy();
        assertTheMeshAnswersOnlyOnceStartedAgain();
    }

    @Test
    public void provDataSendsWhereItsFlagSays() throws Exception {
        connect();
        // Flag 1 sends to mesh node 5 and returns as onMeshPacketReceive. Flags 3 and 4 go over
        // the link itself and come back as byteReceived on link 2.
        BlueMeshUtils.provData(1, (short) 5, new byte[]{4, 5});
        assertEquals(List.of(blue("onMeshPacketReceive", "5", "4,5")), js());
        BlueMeshUtils.provData(3, (short) 5, new byte[]{6});
        BlueMeshUtils.provData(4, (short) 5, new byte[]{7});
        assertEquals(List.of(blue("byteReceived", "6", "2"), blue("byteReceived", "7", "2")), js());
        // sendData reaches node 5 in the same way as flag 1.
        BlueMeshUtils.sendData((short) 5, new byte[]{8});
        assertEquals(List.of(blue("onMeshPacketReceive", "5", "8")), js());
    }

    @Test
    public void theProvisionerAddressIsKeptAndBindAiqiModelPicksOne() {
        BlueMeshManager manager = BlueMeshManager.getInstance();
        // Before any address is set, the provisioner address reads -1.
        assertEquals(-1, manager.getOnebotProvisionerAddr());
        // Setting 321 stores it in the "data" preferences under OnebotProvisionerAddr, where the
        // getter then finds it.
        manager.setOnebotProvisionerAddr(321);
        assertEquals(321, activity.getSharedPreferences("data", Context.MODE_PRIVATE).getInt("OnebotProvisionerAddr", 0));
        assertEquals(321, manager.getOnebotProvisionerAddr());
        // bindAiqiModel returns 0 here.
        assertEquals(0, BlueMeshUtils.bindAiqiModel());
    }

    @Test
    public void checkPermissionAsksForLocationThenNeedsBluetoothOn() {
        // Without fine location, checkPermission returns false and requests that single
        // permission.
        assertFalse(BlueMeshUtils.checkPermission());
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(BlueMeshUtils.checkPermission());
        // With Bluetooth off, it returns false again but leaves the adapter switched on.
        shadowOf(adapter).setEnabled(false);
        assertFalse(BlueMeshUtils.checkPermission());
        assertTrue(adapter.isEnabled());
    }

    @Test
    public void vibrateRunsTheVibrator() {
        // A 200 ms vibration must reach the vibrator with that same duration.
        BlueMeshUtils.vibrate(200);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
    }
}
