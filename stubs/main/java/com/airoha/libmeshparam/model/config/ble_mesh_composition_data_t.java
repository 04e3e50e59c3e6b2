/*
 * Stand-in for an Airoha mesh SDK type, which no registry serves: a node's composition.
 */
package com.airoha.libmeshparam.model.config;

public class ble_mesh_composition_data_t {
    public ble_mesh_composition_element_t[] elements;
}
