/*
 * Stand-in for an Airoha mesh SDK event type, which no registry serves: it carries nothing that
 * the app reads.
 */
package com.airoha.libmeshparam.model.lighting;

public class ble_mesh_hsl_client_evt_default_status_t {
}
