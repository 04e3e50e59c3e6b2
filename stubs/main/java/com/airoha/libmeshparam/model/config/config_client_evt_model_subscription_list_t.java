/*
 * Stand-in for an Airoha mesh SDK event type, which no registry serves: a Config (Vendor) Model
 * Subscription List.
 */
package com.airoha.libmeshparam.model.config;

public class config_client_evt_model_subscription_list_t {
    public byte status;
    public short element_address;
    public short[] address;
    public short address_count;
}
