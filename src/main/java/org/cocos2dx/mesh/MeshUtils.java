package org.cocos2dx.mesh;

public class MeshUtils {
    /**
     * The same zero keys as MeshManager's, so that both paths share one network.
     */
    public static final byte[] NET_KEY = new byte[16];
    public static final byte[] APP_KEY = new byte[16];

    /**
     * One model of a node's composition, on the element at index mElementID.
     */
    public static class MODEL_INFO {
        public short mElementID;
        public int mModelID;
        public String mHexElementID;
        public String mHexModelID;

        public MODEL_INFO(short elementID, int modelID) {
            mElementID = elementID;
            mModelID = modelID;
            mHexElementID = shortToHexString(elementID);
            mHexModelID = intToHexString(modelID);
        }
    }

    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    public static String shortToHexString(short value) {
        return String.format("0x%04X", value & 0xFFFF);
    }

    public static String intToHexString(int value) {
        return String.format("0x%08X", value);
    }
}
