/*
 * Stand-in for an Airoha mesh SDK event type, which no registry serves: it carries nothing that
 * the app reads.
 */
package com.airoha.libmeshparam.model.config;

public class config_client_evt_netkey_list_t {
}
