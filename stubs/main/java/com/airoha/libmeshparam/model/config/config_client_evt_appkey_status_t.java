/*
 * Stand-in for an Airoha mesh SDK event type, which no registry serves: a Config AppKey Status.
 */
package com.airoha.libmeshparam.model.config;

public class config_client_evt_appkey_status_t {
    public byte status;
    public short netkey_index;
    public short appkey_index;
}
