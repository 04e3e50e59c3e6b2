/*
 * Stand-in for an Airoha mesh SDK event type, which no registry serves: it carries nothing that
 * the app reads.
 */
package com.airoha.libmeshparam.prov;

public class ble_mesh_prov_capabilities_t {
}
