/*
 * Stand-in for an Airoha mesh SDK event type, which no registry serves: a message that a node
 * sent to the app.
 */
package com.airoha.libmeshparam.model;

public class ble_mesh_access_message_rx_t {
    public ble_mesh_access_message_rx_meta_t meta_data;
    public byte[] buffer;
}
