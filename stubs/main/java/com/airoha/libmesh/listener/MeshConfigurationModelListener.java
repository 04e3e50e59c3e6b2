/*
 * Stand-in for the Airoha mesh SDK configuration client listener, which no registry serves.
 */
package com.airoha.libmesh.listener;

import com.airoha.libmeshparam.model.config.config_client_evt_appkey_list_t;
import com.airoha.libmeshparam.model.config.config_client_evt_appkey_status_t;
import com.airoha.libmeshparam.model.config.config_client_evt_beacon_status_t;
import com.airoha.libmeshparam.model.config.config_client_evt_composition_data_status_t;
import com.airoha.libmeshparam.model.config.config_client_evt_default_ttl_status_t;
import com.airoha.libmeshparam.model.config.config_client_evt_friend_status_t;
import com.airoha.libmeshparam.model.config.config_client_evt_gatt_proxy_status_t;
import com.airoha.libmeshparam.model.config.config_client_evt_heartbeat_publication_status_t;
import com.airoha.libmeshparam.model.config.config_client_evt_heartbeat_subscription_status_t;
import com.airoha.libmeshparam.model.config.config_client_evt_key_refresh_phase_status_t;
import com.airoha.libmeshparam.model.config.config_client_evt_lpn_poll_timeout_status_t;
import com.airoha.libmeshparam.model.config.config_client_evt_model_app_list_t;
import com.airoha.libmeshparam.model.config.config_client_evt_model_app_status_t;
import com.airoha.libmeshparam.model.config.config_client_evt_model_publication_status_t;
import com.airoha.libmeshparam.model.config.config_client_evt_model_subscription_list_t;
import com.airoha.libmeshparam.model.config.config_client_evt_model_subscription_status_t;
import com.airoha.libmeshparam.model.config.config_client_evt_netkey_list_t;
import com.airoha.libmeshparam.model.config.config_client_evt_netkey_status_t;
import com.airoha.libmeshparam.model.config.config_client_evt_network_transmit_status_t;
import com.airoha.libmeshparam.model.config.config_client_evt_node_identity_status_t;
import com.airoha.libmeshparam.model.config.config_client_evt_relay_status_t;

public interface MeshConfigurationModelListener {
    void onMeshConfigSubscriptionStatusReceived(config_client_evt_model_subscription_status_t modelSubscriptionStatus);
    void onMeshConfigModelSubscriptionListReceived(config_client_evt_model_subscription_list_t modelSubscriptionList);
    void onMeshConfigHeartbeatSubscriptionStatusReceived(config_client_evt_heartbeat_subscription_status_t heartbeatSubscriptionStatus);
    void onMeshConfigCompositionReceived(config_client_evt_composition_data_status_t compositionDataStatus);
    void onMeshConfigAppKeyListReceived(config_client_evt_appkey_list_t appkeyList);
    void onMeshConfigAppKeyStatusReceived(config_client_evt_appkey_status_t appkeyStatus);
    void onMeshConfigModelAppStatusReceived(config_client_evt_model_app_status_t modelAppStatus);
    void onMeshConfigModelAppListReceived(config_client_evt_model_app_list_t modelAppList);
    void onMeshConfigPublicationStatusReceived(config_client_evt_model_publication_status_t modelPublicationStatus);
    void onMeshConfigNetKeyStatusReceived(config_client_evt_netkey_status_t netkeyStatus);
    void onMeshConfigNetKeyListReceived(config_client_evt_netkey_list_t netkeyList);
    void onMeshConfigResetNodeStatusReceived(int address);
    void onMeshConfigRelayStatusReceived(config_client_evt_relay_status_t relayStatus);
    void onMeshConfigGattPorxyStatusReceived(config_client_evt_gatt_proxy_status_t gattProxyStatus);
    void onMeshConfigDefaultTtlStatusReceived(config_client_evt_default_ttl_status_t defaultTtlStatus);
    void onMeshConfigBeaconStatusReceived(config_client_evt_beacon_status_t beaconStatus);
    void onMeshConfigFriendStatusReceived(config_client_evt_friend_status_t friendStatus);
    void onMeshConfigLpnPollTimeoutStatusReceived(config_client_evt_lpn_poll_timeout_status_t lpnPollTimeoutStatus);
    void onMeshConfigKeyRefreshPhaseStatusReceived(config_client_evt_key_refresh_phase_status_t keyRefreshPhaseStatus);
    void onMeshConfigHeartbeatPublicationStatusReceived(config_client_evt_heartbeat_publication_status_t heartbeatPublicationStatus);
    void onMeshConfigNetworkTransmitStatusReceived(config_client_evt_network_transmit_status_t networkTransmitStatus);
    void onMeshConfigNodeIdentityStatusReceived(config_client_evt_node_identity_status_t nodeIdentityStatus);
}
