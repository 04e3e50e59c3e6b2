/*
 * Stand-in for an Airoha mesh SDK event type, which no registry serves: a Config Model
 * Subscription Status.
 */
package com.airoha.libmeshparam.model.config;

public class config_client_evt_model_subscription_status_t {
    public byte status;
    public short element_address;
    public short suscribed_address;
}
