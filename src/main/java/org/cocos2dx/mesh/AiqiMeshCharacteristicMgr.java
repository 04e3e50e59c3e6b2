/*
 * Binds BLE GATT characteristics on an AirohaLink for several known services and moves data
 * through them. init registers the manager as a GATT state listener under its tag. On service
 * discovery it requests an MTU of 115, stores the result in BlueMeshManager, and starts a
 * background thread that scans the services, storing matching characteristics and enabling
 * notifications on the read ones. Writes are queued on the link only once their characteristic has
 * been found, and onFindService reports true only if both Aiqi characteristics were seen. Incoming
 * notifications and disconnects are passed on by UUID to the listener or to the BlueMeshManager
 * singleton, but only by the manager stored in BlueMeshManager.mAiqiMgr.
 */
package org.cocos2dx.mesh;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.airoha.btdlib.core.AirohaLink;
import com.airoha.btdlib.core.GattStateListener;

import java.util.List;

public class AiqiMeshCharacteristicMgr implements GattStateListener
{
	/**
	 * UUIDs are compared with equalsIgnoreCase against getUuid().toString(), so letter case does
	 * not matter. Each group has a service, a write and a read characteristic, except TE8253,
	 * which has no read one.
	 */
	private static final String MESH_AIQI_SERVICE_UUID = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";
	private static final String MESH_AIQI_WRITE_UUID = "6e400002-b5a3-f393-e0a9-e50e24dcca9e";
	private static final String MESH_AIQI_READ_UUID = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";
	private static final String MESH_MESH_SERVICE_UUID = "00001828-0000-1000-8000-00805f9b34fb";
	private static final String MESH_MESH_WRITE_UUID = "00002add-0000-1000-8000-00805f9b34fb";
	private static final String MESH_MESH_READ_UUID = "00002ade-0000-1000-8000-00805f9b34fb";
	private static final String MESH_UPDATE_AB1611_SERVICE_UUID = "4169726F-6861-4446-5553-657276696365";
	private static final String MESH_UPDATE_AB1611_WRITE_UUID = "4169726F-6861-4446-5543-6F6D6D616E64";
	private static final String MESH_UPDATE_AB1611_READ_UUID = "4169726F-6861-4446-5543-6D6452657370";
	private static final String MESH_UPDATE_TE8253_SERVICE_UUID = "00010203-0405-0607-0809-0a0b0c0d1912";
	private static final String MESH_UPDATE_TE8253_WRITE_UUID = "00010203-0405-0607-0809-0a0b0c0d2b12";
	private String[] mUUIDs;
	/**
	 * Replaced by the constructor's tag. It is also the key passed to both addGattStateListener
	 * and removeGattStateListener, which is what ties destroy to the earlier init.
	 */
	private String TAG = "AiqiMeshCharacteristicMgr";
	/**
	 * Receives onReadData for Aiqi notifications and onFindService for the search result, each
	 * together with TAG.
	 */
	private AiqiMeshCharacteristicListener mCharacteristicListener;
	private AirohaLink mAirohaLink;
	// Set on the search thread and read on others.
	private volatile BluetoothGattCharacteristic mAiqiReadCharc;
	/**
	 * Each stays null until the search thread finds it, and its write method returns false while
	 * it is null.
	 */
	private volatile BluetoothGattCharacteristic mAiqiWriteCharc;
	private volatile BluetoothGattCharacteristic mMeshReadCharc;
	private volatile BluetoothGattCharacteristic mMeshWriteCharc;
	private volatile BluetoothGattCharacteristic mUpdateAB1611ReadCharc;
	private volatile BluetoothGattCharacteristic mUpdateAB1611WriteCharc;
	private volatile BluetoothGattCharacteristic mUpdateTE8253WriteCharc;
	/**
	 * Set only on successful discovery and nulled on failed discovery or clear; startSearchService
	 * reports failure while it is null.
	 */
	private volatile BluetoothGatt mBluetoothGatt;

	public AiqiMeshCharacteristicMgr(String tag, AiqiMeshCharacteristicListener listener)
	{
		this.TAG = tag;
		this.mCharacteristicListener = listener;
    }


	public static AiqiMeshCharacteristicMgr create(String tag, AiqiMeshCharacteristicListener listener)
	{
		return new AiqiMeshCharacteristicMgr(tag, listener);
	}
    /**
     * Must run before any write or destroy, since those dereference mAirohaLink. It always returns
     * true, and the uuids array is only stored.
     */
    public boolean init(AirohaLink airohaLink, String[] uuids)
    {
		mAirohaLink = airohaLink;
		mAirohaLink.addGattStateListener(TAG, this);
		mUUIDs = uuids;
		return true;
	}

    /**
     * Same registration as the other init, leaving mUUIDs as it was.
     */
    public boolean init(AirohaLink airohaLink)
    {
		mAirohaLink = airohaLink;
		mAirohaLink.addGattStateListener(TAG, this);

		return true;
	}
    
    /**
     * Unregisters under the same TAG that init used, then drops the link reference.
     */
    public void destroy()
    {
    	mAirohaLink.removeGattStateListener(TAG);
        mAirohaLink = null;
	}
    /*写数据*/
    public boolean writeData(byte[] data)
    {
    	// True only means the data was handed to addWriteCharacteristicTask. False means the Aiqi
    	// write characteristic has not been found yet or was nulled by clear.
    	System.out.println("writeAiqiData");
		if(mAiqiWriteCharc != null)
		{
			mAirohaLink.addWriteCharacteristicTask(mAiqiWriteCharc, data);
			return true;
		}
		return false;
	}
    public boolean writeMeshData(byte[] data) 
    {
		System.out.println("writeMeshData1");
		// Same pattern as writeData, on the mesh write characteristic.
		if(mMeshWriteCharc != null)
		{
			mAirohaLink.addWriteCharacteristicTask(mMeshWriteCharc,data);
			return true ;
		}
		return false;

	}  

    public boolean writeUpdateAB1611Data(byte[] data)
    {
		System.out.println("writeUpdateAB1611Data");
		// Same pattern, on the AB1611 update write characteristic.
		if(mUpdateAB1611WriteCharc != null)
		{
			mAirohaLink.addWriteCharacteristicTask(mUpdateAB1611WriteCharc, data);
			return true;
		}
		return false;
	}
    public boolean writeUpdateTE8253Data(byte[] data)
    {
		System.out.println("writeUpdateTE8253Data");
		// Same pattern, on the TE8253 write characteristic, the only characteristic of that
		// service that the search keeps.
		if(mUpdateTE8253WriteCharc != null)
		{
			mAirohaLink.addWriteCharacteristicTask(mUpdateTE8253WriteCharc, data);
			return true;
		}
		return false;
	}

    /*读取数据*/
	 private void readData(byte[] data)
	 {
		 // Aiqi notifications go to this manager's own listener, while mesh and AB1611 ones go to
		 // the BlueMeshManager singleton.
		 mCharacteristicListener.onReadData(TAG, data);
	}
	 
	private void readMeshData(byte[] data)
	{
		 BlueMeshManager.getInstance().onReceiveMeshBlue(data);
	}

	private void readUpdateAB1611Data(byte[] data)
	{
		BlueMeshManager.getInstance().onReceiveUpdateAB1611(data);
	}

	/**
	 * What the link receives, and its disconnect, belong to the link, not to one manager: only
	 * BlueMeshManager's own manager hands them on, so that a second manager on the same link does
	 * not hand each on twice.
	 */
	private boolean handsOnLinkData()
	{
		// This is an identity comparison with the static field, so a manager not stored there
		// passes on nothing, whatever its tag.
		return this == BlueMeshManager.mAiqiMgr;
	}
	

   private void findService(boolean success)
   {
	   // Runs on the search thread, or on the caller of startSearchService when no gatt is stored,
	   // so the listener may be called on either.
	   mCharacteristicListener.onFindService(TAG, success);
	}


	@Override
	public void onRequestMtuChangeStatus(boolean result) {

	}

	/**
	 * For example, if 115 was recorded and the link reports 64, mMTU becomes 64. A report of 185
	 * leaves 115, so the value is never raised here.
	 */
	@Override
	public void onNewMtu(int newMtu) {
		// The link may settle on less than the 115 asked for in onServicesDiscovered.
		if (newMtu < BlueMeshManager.getInstance().mMTU)
			BlueMeshManager.getInstance().mMTU = newMtu;
	}

	@Override
	public void onGattConnected(BluetoothGatt gatt) {

	}

	/*连接断开*/
	@Override
	public void onGattDisconnected(BluetoothGatt gatt) 
	{
		// Only the designated manager forwards the disconnect, so it reaches BlueMeshManager once
		// per link.
		if (handsOnLinkData())
		BlueMeshManager.getInstance().onMeshDeviceDisconnect();
	}

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) 
    {

        // requestMtu only reports whether the request was sent, so 115 is recorded until
        // onNewMtu tells a smaller result; 23 is the default ATT MTU.
        if (status == BluetoothGatt.GATT_SUCCESS)
        {
        	int mtu;
		// If the request is sent, 115 is stored and a later onNewMtu of 100 brings it down to 100.
		// If the request is refused, 23 stands.
		if (gatt.requestMtu(115)) 
		{
			mtu = 115;
		}else
		{
			 mtu = 23;
		}

			BlueMeshManager.getInstance().mMTU = mtu;
            // Stored before startSearchService, because that method reads mBluetoothGatt and would
            // otherwise report failure.
            mBluetoothGatt = gatt;
            
            startSearchService();
		}
        else
        {
            // A failed discovery only clears the gatt: no search starts and onFindService is not
            // called from here.
            mBluetoothGatt = null;
        	 
		}
	}



	/**
	 * After this, writeData and writeMeshData return false until the next search. The AB1611 and
	 * TE8253 characteristics stay set.
	 */
	public void clear()
	{
		mBluetoothGatt = null;
		mAiqiReadCharc = null;
		mAiqiWriteCharc = null;
		mMeshWriteCharc = null;
		mMeshReadCharc = null;
	}

	public void startSearchService()
	{
        if(mBluetoothGatt != null)
        {
        // Each call starts a new thread over the current service list, so a repeated call scans
        // again and overwrites the stored characteristics.
        new SearchAirohaAiqiServiceThread(mBluetoothGatt.getServices()).start();
        }else
        {
        	findService(false);
        }
	}
    
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
    {
    	if (!handsOnLinkData())
    		return;
    	

    	// Matching runs in the order Aiqi, mesh, AB1611; any other characteristic, including
    	// TE8253, is ignored. The value is read with getValue inside the callback.
    	if(characteristic.getUuid().toString().equalsIgnoreCase(MESH_AIQI_READ_UUID))
    	{
    		byte[] data = characteristic.getValue();
    		Log.d(TAG, "AiqiCharc = " + MeshUtils.bytesToHexString(data));
    		readData(data);
		}
    	else if(characteristic.getUuid().toString().equalsIgnoreCase(MESH_MESH_READ_UUID))
    	{
    		byte[] data = characteristic.getValue();
    		Log.d(TAG, "MeshCharc = " + MeshUtils.bytesToHexString(data));
    		readMeshData(data);
		}
    	else if(characteristic.getUuid().toString().equalsIgnoreCase(MESH_UPDATE_AB1611_READ_UUID))
    	{
    		byte[] data = characteristic.getValue();
    		Log.d(TAG, "UpdateCharc = " + MeshUtils.bytesToHexString(data));
    		readUpdateAB1611Data(data);
		}
    	
    }
	
     /**
      * Walks every service, so if a UUID appears more than once the last match wins. All fields
      * are written before the result is reported, so a listener reacting to onFindService(true)
      * can write at once.
      */
     public void findAiqiServiceCharc(List<BluetoothGattService> gattServices) 
     {
    	 // bRX is set by the Aiqi read characteristic and bTX by the Aiqi write one; no other
    	 // service changes them.
    	 boolean bRX = false;
    	 boolean bTX = false;
    	 for (BluetoothGattService gattService : gattServices)
    	 {
    		 if(gattService.getUuid().toString().equalsIgnoreCase(MESH_AIQI_SERVICE_UUID))
    		 {
    			
    			 for(BluetoothGattCharacteristic characteristic : gattService.getCharacteristics())
    			 {
    				
    				 if(characteristic.getUuid().toString().equalsIgnoreCase(MESH_AIQI_READ_UUID))
    				 {

    					 mAiqiReadCharc = characteristic;
    					 // Notification is switched on as each read characteristic is found, so
    					 // that onCharacteristicChanged receives its values. The mesh and AB1611
    					 // read characteristics are handled the same way.
    					 mAirohaLink.setCharacteristicNotification(mAiqiReadCharc, true);
    					 bRX = true;
    				 }
    				 else if(characteristic.getUuid().toString().equalsIgnoreCase(MESH_AIQI_WRITE_UUID))
    				 {
    					 mAiqiWriteCharc = characteristic;
 						 bTX = true;
 					 }
    			 }
    		 }
    		 else if(gattService.getUuid().toString().equalsIgnoreCase(MESH_MESH_SERVICE_UUID))
    		 {
    			  Log.i(TAG, "MESH_MESH_SERVICE_UUID..." + gattService.getUuid().toString());
    			  for(BluetoothGattCharacteristic characteristic :  gattService.getCharacteristics())
    			  {
    				  if(characteristic.getUuid().toString().equalsIgnoreCase(MESH_MESH_READ_UUID))
    				  {
    					  Log.i(TAG, "MESH_MESH_READ_UUID == " + characteristic.getUuid().toString());
    					  mMeshReadCharc = characteristic;
    					  mAirohaLink.setCharacteristicNotification(mMeshReadCharc, true);
    				  }
    				  else if(characteristic.getUuid().toString().equalsIgnoreCase(MESH_MESH_WRITE_UUID))
    				  {
    					  Log.i(TAG, "MESH_MESH_WRITE_UUID == " + characteristic.getUuid().toString());
    					  mMeshWriteCharc = characteristic;
					  }
    			  }

			 }else if (gattService.getUuid().toString().equalsIgnoreCase(MESH_UPDATE_AB1611_SERVICE_UUID))
			 {
				 Log.i(TAG, "MESH_UPDATE_AB1611_SERVICE_UUID..." + gattService.getUuid().toString());
				 for(BluetoothGattCharacteristic characteristic :  gattService.getCharacteristics())
				 {
					 if(characteristic.getUuid().toString().equalsIgnoreCase(MESH_UPDATE_AB1611_READ_UUID))
					 {
						 Log.i(TAG, "MESH_UPDATE_AB1611_READ_UUID == " + characteristic.getUuid().toString());
						 mUpdateAB1611ReadCharc = characteristic;
						 mAirohaLink.setCharacteristicNotification(mUpdateAB1611ReadCharc, true);
					 }
					 else if(characteristic.getUuid().toString().equalsIgnoreCase(MESH_UPDATE_AB1611_WRITE_UUID))
					 {
						 Log.i(TAG, "MESH_UPDATE_AB1611_WRITE_UUID == " + characteristic.getUuid().toString());
						 mUpdateAB1611WriteCharc = characteristic;
					 }
				 }

			 }else if (gattService.getUuid().toString().equalsIgnoreCase(MESH_UPDATE_TE8253_SERVICE_UUID))
			 {
				 Log.i(TAG, "MESH_UPDATE_TE8253_SERVICE_UUID..." + gattService.getUuid().toString());
				 for(BluetoothGattCharacteristic characteristic :  gattService.getCharacteristics())
				 {
					 if(characteristic.getUuid().toString().equalsIgnoreCase(MESH_UPDATE_TE8253_WRITE_UUID))
					 {
						 Log.i(TAG, "MESH_UPDATE_TE8253_WRITE_UUID == " + characteristic.getUuid().toString());
						 mUpdateTE8253WriteCharc = characteristic;
					 }
				 }
			 }

    	}
    
    	 // Success is reported only when both Aiqi characteristics exist; mesh and update
    	 // characteristics do not count. Otherwise the result is false.
    	 if(bTX && bRX)
    	 {
    		 findService(true);
    	 }
    	 else
    	 {
    		 findService(false);
    	 }
     }
    
     class SearchAirohaAiqiServiceThread extends Thread
     {
     	/**
     	 * The service list taken when startSearchService ran, scanned later on this thread.
     	 */
     	final List<BluetoothGattService> mmGattServices;
     	public SearchAirohaAiqiServiceThread(List<BluetoothGattService> gattServices)
     	{
     		super();
     		this.mmGattServices = gattServices;
 		}
     	
     	@Override
     	public void run() 
     	{
     		try
     		{
     			Log.i(TAG, "findMeshServiceCharc...");
     			findAiqiServiceCharc(mmGattServices);
     		}catch (Exception e) {
     			// A failure during the scan is logged, and the listener is told it found nothing.
     			Log.e(TAG, "findMeshServiceCharc failed", e);
     			// If the exception is thrown by the listener during the success report, the
     			// listener then receives a second report, false.
     			findService(false);
			}

 		}
 	}
     
    

}
