/*
 * Stand-in for an Airoha mesh SDK event type, which no registry serves: it carries nothing that
 * the app reads.
 */
package com.airoha.libmeshparam.model.generic;

public class ble_mesh_generic_client_evt_power_last_status_t {
}
