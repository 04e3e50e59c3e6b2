/*
 * Implements every callback of the native mesh listener interface with an empty body, so no event
 * has any effect unless a subclass overrides it. A subclass overrides only the events it uses,
 * such as provisioning, configuration status or vendor messages, and inherits no-ops for the rest.
 */
package org.cocos2dx.mesh;

import com.airoha.libmeshparam.AirohaNativeMeshListener;
import com.airoha.libmeshparam.model.ble_mesh_access_message_rx_t;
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
import com.airoha.libmeshparam.model.generic.ble_mesh_generic_client_evt_battery_status_t;
import com.airoha.libmeshparam.model.generic.ble_mesh_generic_client_evt_default_transition_time_status_t;
import com.airoha.libmeshparam.model.generic.ble_mesh_generic_client_evt_global_location_status_t;
import com.airoha.libmeshparam.model.generic.ble_mesh_generic_client_evt_level_status_t;
import com.airoha.libmeshparam.model.generic.ble_mesh_generic_client_evt_local_location_status_t;
import com.airoha.libmeshparam.model.generic.ble_mesh_generic_client_evt_on_power_up_status_t;
import com.airoha.libmeshparam.model.generic.ble_mesh_generic_client_evt_onoff_status_t;
import com.airoha.libmeshparam.model.generic.ble_mesh_generic_client_evt_power_default_status_t;
import com.airoha.libmeshparam.model.generic.ble_mesh_generic_client_evt_power_last_status_t;
import com.airoha.libmeshparam.model.generic.ble_mesh_generic_client_evt_power_level_status_t;
import com.airoha.libmeshparam.model.generic.ble_mesh_generic_client_evt_power_range_status_t;
import com.airoha.libmeshparam.model.generic.ble_mesh_generic_client_evt_properties_status_t;
import com.airoha.libmeshparam.model.generic.ble_mesh_generic_client_evt_property_status_t;
import com.airoha.libmeshparam.model.health.ble_mesh_health_client_evt_attention_status_t;
import com.airoha.libmeshparam.model.health.ble_mesh_health_client_evt_current_status_t;
import com.airoha.libmeshparam.model.health.ble_mesh_health_client_evt_fault_status_t;
import com.airoha.libmeshparam.model.health.ble_mesh_health_client_evt_period_status_t;
import com.airoha.libmeshparam.model.lighting.ble_mesh_ctl_client_evt_default_status_t;
import com.airoha.libmeshparam.model.lighting.ble_mesh_ctl_client_evt_status_t;
import com.airoha.libmeshparam.model.lighting.ble_mesh_ctl_client_evt_temperature_range_status_t;
import com.airoha.libmeshparam.model.lighting.ble_mesh_ctl_client_evt_temperature_status_t;
import com.airoha.libmeshparam.model.lighting.ble_mesh_hsl_client_evt_default_status_t;
import com.airoha.libmeshparam.model.lighting.ble_mesh_hsl_client_evt_hue_status_t;
import com.airoha.libmeshparam.model.lighting.ble_mesh_hsl_client_evt_range_status_t;
import com.airoha.libmeshparam.model.lighting.ble_mesh_hsl_client_evt_saturation_status_t;
import com.airoha.libmeshparam.model.lighting.ble_mesh_hsl_client_evt_status_t;
import com.airoha.libmeshparam.model.lighting.ble_mesh_lightness_client_evt_default_status_t;
import com.airoha.libmeshparam.model.lighting.ble_mesh_lightness_client_evt_last_status_t;
import com.airoha.libmeshparam.model.lighting.ble_mesh_lightness_client_evt_linear_status_t;
import com.airoha.libmeshparam.model.lighting.ble_mesh_lightness_client_evt_range_status_t;
import com.airoha.libmeshparam.model.lighting.ble_mesh_lightness_client_evt_status_t;
import com.airoha.libmeshparam.prov.ble_mesh_evt_iv_update_t;
import com.airoha.libmeshparam.prov.ble_mesh_evt_prov_ali_confirmation_device;
import com.airoha.libmeshparam.prov.ble_mesh_evt_prov_ali_response;
import com.airoha.libmeshparam.prov.ble_mesh_evt_prov_done_t;
import com.airoha.libmeshparam.prov.ble_mesh_prov_capabilities_t;
import com.airoha.libmeshparam.prov.ble_mesh_prov_request_oob_auth_value;

/**
 * The native mesh listener with empty callbacks: a subclass overrides those it needs.
 */
public class AiqiNativeMeshListener implements AirohaNativeMeshListener {

    /**
     * The lightness status callbacks start here, and each one drops its status object.
     */
    @Override
    public void OnMeshLightnessStatusReceived(ble_mesh_lightness_client_evt_status_t status) {
    }

    @Override
    public void OnMeshLastLightnessStatusReceived(ble_mesh_lightness_client_evt_last_status_t lastStatus) {
    }

    @Override
    public void OnMeshDefaultLightnessStatusReceived(ble_mesh_lightness_client_evt_default_status_t defaultStatus) {
    }

    @Override
    public void OnMeshRangeLightnessStatusReceived(ble_mesh_lightness_client_evt_range_status_t rangeStatus) {
    }

    /**
     * The generic-model callbacks (on/off, level, properties, location, power, battery, transition
     * time, power-up) all ignore their status here.
     */
    @Override
    public void OnMeshGenericOnOffStatusReceived(ble_mesh_generic_client_evt_onoff_status_t onOffStatus) {
    }

    @Override
    public void OnMeshGenericLevelStatusReceived(ble_mesh_generic_client_evt_level_status_t levelStatus) {
    }

    @Override
    public void OnMeshGenericUserPropertiesStatusReceived(ble_mesh_generic_client_evt_properties_status_t propertiesStatus) {
    }

    @Override
    public void OnMeshGenericUserPropertyStatusReceived(ble_mesh_generic_client_evt_property_status_t propertyStatus) {
    }

    @Override
    public void OnMeshGenericAdminPropertiesStatusReceived(ble_mesh_generic_client_evt_properties_status_t propertiesStatus) {
    }

    @Override
    public void OnMeshGenericAdminPropertyStatusReceived(ble_mesh_generic_client_evt_property_status_t propertyStatus) {
    }

    @Override
    public void OnMeshGenericManufacturerPropertiesStatusReceived(ble_mesh_generic_client_evt_properties_status_t propertiesStatus) {
    }

    @Override
    public void OnMeshGenericManufacturerPropertyStatusReceived(ble_mesh_generic_client_evt_property_status_t propertyStatus) {
    }

    @Override
    public void OnMeshGenericClientPropertiesStatusReceived(ble_mesh_generic_client_evt_properties_status_t propertiesStatus) {
    }

    @Override
    public void OnMeshGenericLocationGlobalStatusReceived(ble_mesh_generic_client_evt_global_location_status_t globalLocationStatus) {
    }

    @Override
    public void OnMeshGenericLocationLocalStatusReceived(ble_mesh_generic_client_evt_local_location_status_t localLocationStatus) {
    }

    @Override
    public void OnMeshGenericPowerLevelStatusReceived(ble_mesh_generic_client_evt_power_level_status_t powerLevelStatus) {
    }

    @Override
    public void OnMeshGenericPowerLastStatusReceived(ble_mesh_generic_client_evt_power_last_status_t powerLastStatus) {
    }

    @Override
    public void OnMeshGenericPowerDefaultStatusReceived(ble_mesh_generic_client_evt_power_default_status_t powerDefaultStatus) {
    }

    @Override
    public void OnMeshGenericPowerRangeStatusReceived(ble_mesh_generic_client_evt_power_range_status_t powerRangeStatus) {
    }

    @Override
    public void OnMeshGenericBatteryStatusReceived(ble_mesh_generic_client_evt_battery_status_t batteryStatus) {
    }

    @Override
    public void OnMeshGenericDefaultTransitionTimeStatusReceived(ble_mesh_generic_client_evt_default_transition_time_status_t defaultTransitionTimeStatus) {
    }

    @Override
    public void OnMeshGenericOnPowerUpStatusReceived(ble_mesh_generic_client_evt_on_power_up_status_t onPowerUpStatus) {
    }

    /**
     * The health-model callbacks ignore fault, current, period and attention status.
     */
    @Override
    public void OnMeshHealthFaultStatusReceived(ble_mesh_health_client_evt_fault_status_t faultStatus) {
    }

    @Override
    public void OnMeshHealthCurrentStatusReceived(ble_mesh_health_client_evt_current_status_t currentStatus) {
    }

    @Override
    public void OnMeshHealthPeriodStatusReceived(ble_mesh_health_client_evt_period_status_t periodStatus) {
    }

    @Override
    public void OnMeshHealthAttentionStatusReceived(ble_mesh_health_client_evt_attention_status_t attentionStatus) {
    }

    /**
     * The configuration-client callbacks follow; each one ignores its status or list.
     */
    @Override
    public void OnMeshConfigBeaconStatusReceived(config_client_evt_beacon_status_t beaconStatus) {
    }

    @Override
    public void OnMeshConfigCompositionReceived(config_client_evt_composition_data_status_t compositionStatus) {
    }

    @Override
    public void OnMeshConfigDefaultTtlStatusReceived(config_client_evt_default_ttl_status_t defaultTtlStatus) {
    }

    @Override
    public void OnMeshConfigFriendStatusReceived(config_client_evt_friend_status_t friendStatus) {
    }

    @Override
    public void OnMeshConfigGattPorxyStatusReceived(config_client_evt_gatt_proxy_status_t gattProxyStatus) {
    }

    @Override
    public void OnMeshConfigHeartbeatPublicationStatusReceived(config_client_evt_heartbeat_publication_status_t heartbeatPublicationStatus) {
    }

    @Override
    public void OnMeshConfigHeartbeatSubscriptionStatusReceived(config_client_evt_heartbeat_subscription_status_t heartbeatSubscriptionStatus) {
    }

    @Override
    public void OnMeshConfigModelSubscriptionListReceived(config_client_evt_model_subscription_list_t subscriptionList) {
    }

    @Override
    public void OnMeshConfigLpnPollTimeoutStatusReceived(config_client_evt_lpn_poll_timeout_status_t lpnPollTimeoutStatus) {
    }

    @Override
    public void OnMeshConfigNetworkTransmitStatusReceived(config_client_evt_network_transmit_status_t networkTransmitStatus) {
    }

    @Override
    public void OnMeshConfigNodeIdentityStatusReceived(config_client_evt_node_identity_status_t nodeIdentityStatus) {
    }

    @Override
    public void OnMeshConfigPublicationStatusReceived(config_client_evt_model_publication_status_t publicationStatus) {
    }

    @Override
    public void OnMeshConfigRelayStatusReceived(config_client_evt_relay_status_t relayStatus) {
    }

    /**
     * Unlike its neighbours, this callback receives a plain int address rather than a status
     * object.
     */
    @Override
    public void OnMeshConfigResetNodeStatusReceived(int address) {
    }

    @Override
    public void OnMeshConfigAppKeyListReceived(config_client_evt_appkey_list_t appKeyList) {
    }

    @Override
    public void OnMeshConfigAppKeyStatusReceived(config_client_evt_appkey_status_t appKeyStatus) {
    }

    @Override
    public void OnMeshConfigModelAppListReceived(config_client_evt_model_app_list_t modelAppList) {
    }

    @Override
    public void OnMeshConfigModelAppStatusReceived(config_client_evt_model_app_status_t modelAppStatus) {
    }

    @Override
    public void OnMeshConfigKeyRefreshPhaseStatusReceived(config_client_evt_key_refresh_phase_status_t keyRefreshPhaseStatus) {
    }

    @Override
    public void OnMeshConfigNetKeyListReceived(config_client_evt_netkey_list_t netKeyList) {
    }

    @Override
    public void OnMeshConfigNetKeyStatusReceived(config_client_evt_netkey_status_t netKeyStatus) {
    }

    @Override
    public void OnMeshConfigSubscriptionStatusReceived(config_client_evt_model_subscription_status_t subscriptionStatus) {
    }

    /**
     * The HSL and CTL light callbacks ignore their status.
     */
    @Override
    public void OnMeshLightHslStatusReceived(ble_mesh_hsl_client_evt_status_t eventStatus) {
    }

    @Override
    public void OnMeshLightHueStatusReceived(ble_mesh_hsl_client_evt_hue_status_t hueStatus) {
    }

    @Override
    public void OnMeshLightSaturationStatusReceived(ble_mesh_hsl_client_evt_saturation_status_t saturationStatus) {
    }

    @Override
    public void OnMeshLightDefaultHslStatusReceived(ble_mesh_hsl_client_evt_default_status_t defaultStatus) {
    }

    @Override
    public void OnMeshLightHslRangeStatusReceived(ble_mesh_hsl_client_evt_range_status_t rangeStatus) {
    }

    @Override
    public void OnMeshLightCtlStatusReceived(ble_mesh_ctl_client_evt_status_t status) {
    }

    @Override
    public void OnMeshLightCtlTemperatureStatusReceived(ble_mesh_ctl_client_evt_temperature_status_t temperatureStatus) {
    }

    @Override
    public void OnMeshLightCtlTemperatureRangeStatusReceived(ble_mesh_ctl_client_evt_temperature_range_status_t temperatureRangeStatus) {
    }

    @Override
    public void OnMeshLightCtlDefaultStatusReceived(ble_mesh_ctl_client_evt_default_status_t defaultStatus) {
    }

    @Override
    public void OnMeshLinearLightnessStatusReceived(ble_mesh_lightness_client_evt_linear_status_t linearStatus) {
    }

    /**
     * The provisioning callbacks, including the OOB auth value request, do nothing here, so a
     * subclass that drives provisioning must override them.
     */
    @Override
    public void OnMeshAliProvisioningConfirmationDevice(ble_mesh_evt_prov_ali_confirmation_device confirmationDevice) {
    }

    @Override
    public void OnMeshAliProvisioningResponse(ble_mesh_evt_prov_ali_response response) {
    }

    @Override
    public void OnMeshProvCapabilitiesUpdated(ble_mesh_prov_capabilities_t capabilities) {
    }

    @Override
    public void OnMeshProvRequestOobAuthValue(ble_mesh_prov_request_oob_auth_value requestOobAuthValue) {
    }

    @Override
    public void OnMeshProvStateChanged(ble_mesh_evt_prov_done_t provDone) {
    }

    /**
     * The end of mesh initialisation is ignored here.
     */
    @Override
    public void OnMeshInitDone() {
    }

    /**
     * Outgoing GATT bytes are dropped here, so a subclass must override this to forward them over
     * the link.
     */
    @Override
    public void OnMeshGattDataOut(byte[] data) {
    }

    /**
     * Vendor model messages are ignored here.
     */
    @Override
    public void OnMeshVendorModelMsgReceived(ble_mesh_access_message_rx_t message) {
    }

    /**
     * IV update events are ignored here.
     */
    @Override
    public void OnMeshIvUpdated(ble_mesh_evt_iv_update_t ivUpdate) {
    }
}
