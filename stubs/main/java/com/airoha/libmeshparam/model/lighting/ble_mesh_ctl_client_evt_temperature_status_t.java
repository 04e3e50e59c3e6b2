/*
 * Stand-in for an Airoha mesh SDK event type, which no registry serves: it carries nothing that
 * the app reads.
 */
package com.airoha.libmeshparam.model.lighting;

public class ble_mesh_ctl_client_evt_temperature_status_t {
}
