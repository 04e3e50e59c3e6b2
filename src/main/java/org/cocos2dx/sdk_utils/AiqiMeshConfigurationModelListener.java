/*
 * Receives mesh configuration-client events from the Airoha mesh library and turns a few of them
 * into debug log output. The class implements the library's listener interface, so one instance is
 * handed to the library and each event arrives as a call to the matching method. Only the
 * subscription-list callback formats its payload: it joins the reported addresses into a
 * semicolon-separated line and logs it. The other callbacks either read a few fields, log fixed
 * text or have empty bodies, and no state is kept between calls.
 */
package org.cocos2dx.sdk_utils;

import android.util.Log;

import com.airoha.libmesh.listener.MeshConfigurationModelListener;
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

/**
 * Every callback is stateless, so calls in any order or from any caller leave nothing behind; a
 * body that is changed to keep data must add its own fields.
 */
public class AiqiMeshConfigurationModelListener implements MeshConfigurationModelListener {


    @Override
    public void onMeshConfigSubscriptionStatusReceived(config_client_evt_model_subscription_status_t modelSubscriptionStatus) {
        // The three fields are copied into locals and go no further, so this event currently
        // produces no log line and no other effect.
        byte status =  modelSubscriptionStatus.status;
        short element_address = modelSubscriptionStatus.element_address;
        short suscribed_address = modelSubscriptionStatus.suscribed_address;
    }

    @Override
    public void onMeshConfigModelSubscriptionListReceived(config_client_evt_model_subscription_list_t modelSubscriptionList) {
        // The method tag is logged first, so the address line that follows can be matched to this
        // event in the log.
        Log.d("AiqiMeshConfigurationModelListener","onMeshConfigModelSubscriptionListReceived");
        byte status =  modelSubscriptionList.status;
        short element_address = modelSubscriptionList.element_address;
        short[] address = modelSubscriptionList.address;
        // Only the first address_count entries are read, which must not exceed address.length or
        // the loop throws ArrayIndexOutOfBoundsException. With a count of zero, str stays empty
        // and an empty line is logged.
        short address_count= modelSubscriptionList.address_count;
        String str="";
        for (int i = 0;i<address_count;i++){
            // A short is signed, so the address prints as signed decimal. An address of 0xC000
            // appears as -16384, and 0x0001 appears as 1.
            String temp = address[i]+";";
            str += temp;
        }
        // drop the trailing separator
        Log.d("AiqiMeshConfigurationModelListener",str.length()>0 ? str.substring(0,str.length()-1):str);
    }



    @Override
    public void onMeshConfigHeartbeatSubscriptionStatusReceived(config_client_evt_heartbeat_subscription_status_t heartbeatSubscriptionStatus) {
        // The payload is ignored. The constant 83 is appended to the text as the decimal digits
        // "83", so the logged message ends in "...Received83".
        Log.d("AiqiMeshConfigurationModelListener","onMeshConfigSubscriptionStatusReceived"+83);
    }



    /**
     * This handler and the ones below it have empty bodies, so those events are accepted and
     * dropped. Logic added here runs whenever the library delivers that event.
     */
    @Override
    public void onMeshConfigCompositionReceived(config_client_evt_composition_data_status_t compositionDataStatus) {

    }

    @Override
    public void onMeshConfigAppKeyListReceived(config_client_evt_appkey_list_t appkeyList) {

    }

    @Override
    public void onMeshConfigAppKeyStatusReceived(config_client_evt_appkey_status_t appkeyStatus) {

    }

    @Override
    public void onMeshConfigModelAppStatusReceived(config_client_evt_model_app_status_t modelAppStatus) {

    }

    @Override
    public void onMeshConfigModelAppListReceived(config_client_evt_model_app_list_t modelAppList) {

    }

    @Override
    public void onMeshConfigPublicationStatusReceived(config_client_evt_model_publication_status_t modelPublicationStatus) {

    }



    @Override
    public void onMeshConfigNetKeyStatusReceived(config_client_evt_netkey_status_t netkeyStatus) {

    }

    @Override
    public void onMeshConfigNetKeyListReceived(config_client_evt_netkey_list_t netkeyList) {

    }

    @Override
    public void onMeshConfigResetNodeStatusReceived(int address) {

    }

    @Override
    public void onMeshConfigRelayStatusReceived(config_client_evt_relay_status_t relayStatus) {

    }

    @Override
    public void onMeshConfigGattPorxyStatusReceived(config_client_evt_gatt_proxy_status_t gattProxyStatus) {

    }

    @Override
    public void onMeshConfigDefaultTtlStatusReceived(config_client_evt_default_ttl_status_t defaultTtlStatus) {

    }

    @Override
    public void onMeshConfigBeaconStatusReceived(config_client_evt_beacon_status_t beaconStatus) {

    }

    @Override
    public void onMeshConfigFriendStatusReceived(config_client_evt_friend_status_t friendStatus) {

    }

    @Override
    public void onMeshConfigLpnPollTimeoutStatusReceived(config_client_evt_lpn_poll_timeout_status_t lpnPollTimeoutStatus) {

    }

    @Override
    public void onMeshConfigKeyRefreshPhaseStatusReceived(config_client_evt_key_refresh_phase_status_t keyRefreshPhaseStatus) {

    }

    @Override
    public void onMeshConfigHeartbeatPublicationStatusReceived(config_client_evt_heartbeat_publication_status_t heartbeatPublicationStatus) {

    }

    @Override
    public void onMeshConfigNetworkTransmitStatusReceived(config_client_evt_network_transmit_status_t networkTransmitStatus) {

    }

    @Override
    public void onMeshConfigNodeIdentityStatusReceived(config_client_evt_node_identity_status_t nodeIdentityStatus) {

    }



    /**
     * Masking with 0xFF turns a signed byte into its unsigned value in 0..255. For example, byte
     * -1 (0xFF) gives 255 and byte -128 gives 128.
     */
    private int byteToInt(byte b){
        return b & 0xFF;
    }
}
