/*
 * Stand-in for an Airoha mesh SDK event type, which no registry serves: a Config Composition Data
 * Status.
 */
package com.airoha.libmeshparam.model.config;

public class config_client_evt_composition_data_status_t {
    public ble_mesh_composition_data_t composition_data;
}
