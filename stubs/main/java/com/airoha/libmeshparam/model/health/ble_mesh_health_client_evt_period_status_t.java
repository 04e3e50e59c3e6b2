/*
 * Stand-in for an Airoha mesh SDK event type, which no registry serves: it carries nothing that
 * the app reads.
 */
package com.airoha.libmeshparam.model.health;

public class ble_mesh_health_client_evt_period_status_t {
}
