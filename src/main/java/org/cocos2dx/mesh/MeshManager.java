/*
 * Wraps the AirohaMesh library in static calls a host app can make. Setup registers this class as
 * the library's listener and loads keys and one vendor model. Later calls send vendor messages,
 * feed incoming GATT bytes in, and manage the vendor model's group subscriptions on a node. All
 * state is static and shared, and the request methods do nothing until the library reports init
 * done. Callbacks pass outbound GATT bytes, received vendor messages and subscription results on
 * to BlueMeshManager, and two builders turn an address plus an array into JSON text with unsigned
 * numbers.
 */
package org.cocos2dx.mesh;

import android.annotation.SuppressLint;
import android.app.Activity;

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
import com.airoha.libnativemesh.AirohaMesh;

import java.util.Locale;

/**
 * Serves as the single listener the library calls back, while its static methods are what the rest
 * of the app calls; the two sides share only the static fields below.
 */
public class MeshManager implements AirohaNativeMeshListener
{
	/**
	 * Shared ready flag read by every request method. It starts false, is set by OnMeshInitDone
	 * and cleared by destroy, and it also decides whether initMeshBlue runs its setup steps.
	 */
	private static boolean isMeshInitDone = false;

	private static final int IV_INDEX = 0x00000000;
	/**
	 * Sixteen bytes handed to the library's init as the device id, along with the storage folder
	 * and file name.
	 */
	private static final byte[] DEV_UUID = new byte[]{0x00,0x01,0x02,0x03,0x04,0x05,0x06,0x07,0x08,0x09,0x0A,0x0B,0x0C,0x0D,0x0E,0x0F};

	private static final short NET_KEY_INDEX = 0x0000;
	/**
	 * Sixteen-byte network key added under NET_KEY_INDEX; the app key below is added against that
	 * same index, so the two must stay in step.
	 */
	private static final byte[] NET_KEY = new byte[]{0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};

	/**
	 * Index shared by addAppKey and bindModelApp, so both calls must keep using the same value.
	 */
	private static final short APP_KEY_INDEX = 0x0123;
	private static final byte[] APP_KEY = new byte[]{0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
	/**
	 * Company id used three ways: when registering the vendor model, when sending vendor messages,
	 * and as the high half of the model id in the group requests.
	 */
	private static final short VENDOR_COMPANY_ID = 0x0094;
	private static final short VENDOR_MODEL_ID1 = 0x002a;
	/**
	 * Both opcodes are registered with the vendor model, but outgoing packets are always sent with
	 * opcode 1.
	 */
	private static final byte VENDOR_OPCODE_1 = (byte) 0xC1;
	/**
	 * Model id placed in the low half of the combined vendor model id for every group subscription
	 * request.
	 */
	private static final short VENDOR_MODEL_ID2 = 0x002b;
	private static final byte VENDOR_OPCODE_2 = (byte) 0xC2;

	/**
	 * Element on which the configuration client and the vendor model are both added.
	 */
	private static final short ELEMENT_INDEX = 0x0000;

	/**
	 * Set by init and read by initMeshBlue for the app's private files folder, so it must be set
	 * before setup runs.
	 */
	private static Activity _activity;
	private static MeshListener listener;

	/**
	 * The one listener object created in setup; holding it in a static field keeps it reachable
	 * while it is registered with the library.
	 */
	private static MeshManager instance;

	/**
	 * Entry point for setup: stores the activity first because initMeshBlue needs it, then runs
	 * the library setup.
	 */
	public static void init(Activity activity) {
		_activity = activity;
		MeshManager.initMeshBlue();

	}
	/**
	 * Sets the provisioner address on the library. The cast keeps only the low 16 bits, so 0x10001
	 * becomes 0x0001. Unlike the request methods, this call is not guarded by the ready flag.
	 */
	public  static void initMesh(int address) {
		System.out.println("initMesh ==========");
		AirohaMesh.getInstance().setProvisionerAddr((short) address);
	}

	/**
	 * Runs its body only while the ready flag is false. A second call after OnMeshInitDone does
	 * nothing, and a call after destroy runs setup again.
	 */
	public static void initMeshBlue() {
		System.out.println("initMeshBlue1111 ==========");
		if (!isMeshInitDone) {
			System.out.println("initMeshBlue222 ==========");
			// The listener is created and registered before create and init, so it is in place for
			// whatever the library reports during the steps that follow.
			instance = new MeshManager();
			AirohaMesh.getInstance().setListener(instance);

			AirohaMesh.getInstance().create();
			// The storage folder gets a trailing slash because the file name is passed separately.
			// Calling this before init has set the activity fails on the null field.
			AirohaMesh.getInstance().init(_activity.getFilesDir().getAbsolutePath() + "/", "flash_mesh.bin", DEV_UUID);
			AirohaMesh.getInstance().addNetKey(NET_KEY, NET_KEY_INDEX);
			// The app key is tied to the network key index just added, so this step must come
			// after addNetKey.
			AirohaMesh.getInstance().addAppKey(NET_KEY_INDEX, APP_KEY, APP_KEY_INDEX);
			AirohaMesh.getInstance().addConfigurationClient(ELEMENT_INDEX);
			// Registers a vendor model for the company id with both opcodes and keeps the returned
			// handle, which the next line needs to bind the model to the app key.
			short vendorModelHandle = AirohaMesh.getInstance().addVendorModel(ELEMENT_INDEX, VENDOR_COMPANY_ID, new byte[]{VENDOR_OPCODE_1, VENDOR_OPCODE_2});
			AirohaMesh.getInstance().bindModelApp(vendorModelHandle, APP_KEY_INDEX);
			// Turned on only after the keys, the client and the vendor model are all in place.
			AirohaMesh.getInstance().updateServiceState(true);

		}
	}

	/**
	 * Tears down the library and clears the ready flag. Request methods then go quiet, and a later
	 * initMeshBlue runs full setup again.
	 */
	public static void destroy() {
		AirohaMesh.getInstance().destroy();
		isMeshInitDone = false;
	}

	/**
	 * Adds a device key for a node address; the int address is cut to its low 16 bits by the cast.
	 */
	public static void addProxy(byte[] devKey, int address) {
		if(!isMeshInitDone) {
			return;
		}
		AirohaMesh.getInstance().addDevKey(devKey, (short) address);
	}

	/**
	 * Sends the packet as a vendor message with opcode 1 to the given address. The packet must not
	 * be null, since its length is read, and the length is passed as a short, so it comes through
	 * unchanged only up to 32767 bytes.
	 */
	public static void convertPacket(int address, byte[] packet) {
		if(!isMeshInitDone) {
			return;
		}
		AirohaMesh.getInstance().sendVendorMsg(VENDOR_COMPANY_ID, VENDOR_OPCODE_1, (short) address, packet, (short) packet.length);
	}

	/**
	 * Feeds raw bytes received over GATT into the library; what the library makes of them comes
	 * back through the listener methods below.
	 */
	public static void receivePacket(byte[] data) {
		if(!isMeshInitDone) {
			return;
		}
		AirohaMesh.getInstance().putGattDataIn(data);
	}

	// Vendor model id: company id in the high 16 bits, model id in the low 16 bits.
	public static void getGroups(int address) {
		if(!isMeshInitDone) {
			return;
		}
		// The address is passed both as the node and as its element address. Worked value: 0x0094
		// << 16 gives 0x00940000, and OR 0x002b gives 0x0094002B. The & 0xFFFF mask stops a short
		// with its top bit set from sign-extending over the company half.
		AirohaMesh.getInstance().getVendorModelSubscription((short) address, (short) address, VENDOR_COMPANY_ID << 16 | (VENDOR_MODEL_ID2 & 0xFFFF));
	}

	public static void addGroup(int address, int groupAddress) {
		if(!isMeshInitDone) {
			return;
		}
		// Adds groupAddress to the vendor model's subscriptions, using the same address-as-element
		// convention and combined model id as getGroups.
		AirohaMesh.getInstance().addModelSubscription((short) address, (short) address, (short) groupAddress, VENDOR_COMPANY_ID << 16 | (VENDOR_MODEL_ID2 & 0xFFFF));
	}

	public static void removeGroup(int address, int groupAddress) {
		if(!isMeshInitDone) {
			return;
		}
		// Mirror of addGroup: removes one group address from the same model on the same element.
		AirohaMesh.getInstance().deleteModelSubscription((short) address, (short) address, (short) groupAddress, VENDOR_COMPANY_ID << 16 | (VENDOR_MODEL_ID2 & 0xFFFF));
	}

	public static void clearGroups(int address) {
		if(!isMeshInitDone) {
			return;
		}
		// Drops every subscription of that model on the element in one request, so no group
		// address is needed.
		AirohaMesh.getInstance().deleteAllModelSubscription((short) address, (short) address, VENDOR_COMPANY_ID << 16 | (VENDOR_MODEL_ID2 & 0xFFFF));
	}

	/**
	 * Like most listener methods here, this one has an empty body, so the event is received and
	 * dropped. Only the two subscription callbacks and the init, GATT-out and vendor-message
	 * callbacks do any work.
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
		// Passes the element address and the whole subscribed-address array to BlueMeshManager,
		// the same receiver the single-status callback below uses.
		BlueMeshManager.getInstance().onMeshGroupsReceive(subscriptionList.element_address, subscriptionList.address);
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
		// Wraps the one address from a single status in a one-element array, so it reaches the
		// same receiver in the same shape as a full list.
		BlueMeshManager.getInstance().onMeshGroupsReceive(subscriptionStatus.element_address, new short[] { subscriptionStatus.suscribed_address });
	}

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

	@Override
	public void OnMeshInitDone() {
		System.out.println("OnMeshInitDone ==========");
		// Only this callback sets the flag, and destroy clears it. Every guarded call below
		// silently does nothing until it has run; requests are not queued.
		isMeshInitDone = true;
	}

	@Override
	public void OnMeshGattDataOut(byte[] data) {
		System.out.println("OnMeshGattDataOut");

		// Outgoing bytes from the library go straight to BlueMeshManager to be written; nothing is
		// buffered here.
		BlueMeshManager.getInstance().writeMeshData(data);
	}

	@Override
	public void OnMeshVendorModelMsgReceived(ble_mesh_access_message_rx_t message) {
		System.out.println("OnMeshVendorModelMsgReceived  android");

		// Only the sender's source address and the payload bytes are passed on; the rest of the
		// message metadata is dropped.
		BlueMeshManager.getInstance().onMeshPacketReceive(message.meta_data.src_addr,message.buffer);
	}

	@Override
	public void OnMeshIvUpdated(ble_mesh_evt_iv_update_t ivUpdate) {

	}

	static String getMeshPacketMessage(int address, byte[] buffer) {
		// Builds a JSON object by hand. Both values are numeric, so nothing needs escaping, and
		// they are printed in ASCII digits whatever the phone's language.
		// Example: address 5 with bytes {0x01, 0xFF} gives {"address":5,"buffer":[1,255]}.
		return String.format(Locale.US, "{\"address\":%d,\"buffer\":%s}", address, byteArrayToString(buffer));
	}

	/**
	 * Same JSON shape as the packet builder but with a groups array. Example: address 3 with
	 * groups {(short) 0xC000} gives {"address":3,"groups":[49152]}, because each short is printed
	 * unsigned.
	 */
	static String getMeshGroupsMessage(int address, short[] groups) {
		return String.format(Locale.US, "{\"address\":%d,\"groups\":%s}", address, shortArrayToString(groups));
	}

	@SuppressLint("DefaultLocale")
	private static String byteArrayToString(byte[] array) {
		// Builds a JSON array of unsigned values. Null or empty input gives [] because the loop
		// and the comma removal are both skipped.
		StringBuilder sb = new StringBuilder();
		sb.append('[');
		if (array != null && array.length > 0) {
			for (byte b : array) {
				// & 0xFF maps a signed byte onto 0 to 255, so (byte) -1 prints as 255 and not -1.
				sb.append(b & 0xFF);
				sb.append(',');
			}
			// Deletes the comma left after the last value; the non-empty check above guarantees
			// there is one to delete.
			sb.deleteCharAt(sb.length() - 1);
		}
		sb.append(']');
		return sb.toString();
	}

	@SuppressLint("DefaultLocale")
	private static String shortArrayToString(short[] array) {
		// Same approach as byteArrayToString, widened to 16-bit values; null or empty input again
		// gives [].
		StringBuilder sb = new StringBuilder();
		sb.append('[');
		if (array != null && array.length > 0) {
			for (short ms : array) {
				// & 0xFFFF maps a signed short onto 0 to 65535, so a group address of 0xC000
				// prints as 49152 and not -16384.
				sb.append(ms & 0xFFFF);
				sb.append(',');
			}
			// Deletes the trailing comma after the last group; reached only when at least one
			// value was appended.
			sb.deleteCharAt(sb.length() - 1);
		}
		sb.append(']');
		return sb.toString();
	}

}
