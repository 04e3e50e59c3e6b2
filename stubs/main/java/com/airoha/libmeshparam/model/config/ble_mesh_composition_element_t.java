/*
 * Stand-in for an Airoha mesh SDK type, which no registry serves: one element of a node, with its
 * SIG model ids and its vendor model ids (company id in the high 16 bits).
 */
package com.airoha.libmeshparam.model.config;

public class ble_mesh_composition_element_t {
    public short[] Sig_models;
    public int[] vendor_models;
}
