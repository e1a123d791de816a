package com.quanonia.application;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

/**
 * Connects to paired devices over RFCOMM and exposes reads to native code through static entry
 * points.
 */
class BluetoothManager
{
	private GameActivity mOwnerActivity;
	private BluetoothManager(GameActivity ownerActivity)
	{
		mOwnerActivity = ownerActivity;
	}
	// Bluetooth response related
	private KrmBuffer mKrmBuffer;
	
	// If Connected
	public boolean Connected = false;
	
	// Instance for to connect the device
	private volatile ConnectionClass mConnectionClass;
	
	// Device to connect to
	private BluetoothDevice device2;
	
	private static final int REQUEST_ENABLE_BT = 1;	
	
	private class ConnectionClass extends Thread
	{
	    private final BluetoothSocket mmSocket;
	 
	    ConnectedThread mConnectedThread;
	    
	    ConnectionClass(BluetoothDevice device) 
	    {
	        // Use a temporary object that is later assigned to mmSocket,
	        // because mmSocket is final.
	        BluetoothSocket tmp = null;	 
	        // Get a BluetoothSocket to connect with the given BluetoothDevice.
	        // Use UUID
	        try
	        {	            
	            // This is the standard Serial Port Profile UUID. If creation throws, mmSocket
	            // stays null and run gives up.
	            tmp = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
	        } 
	        catch (IOException e) 
	        { 
	        	{	    
	        	}
	        }	 
	        
	        mmSocket = tmp;
	    }
	 
	    public void run()
	    {
	        if (mmSocket == null)
	            return;
	        // Cancel discovery before connecting.
	        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();	 
	        
	        // An ongoing discovery slows down the connection attempt.
	        bluetoothAdapter.cancelDiscovery();
	 
	        try 
	        {
	            // Connect to the remote device through the socket. This call blocks  until it succeeds or throws an exception.
	            mmSocket.connect();
	        } 
	        catch (IOException connectException)
	        {
	            // Unable to connect; close the socket and get out.
	            try 
	            {
	                mmSocket.close();
	            } 
	            catch (IOException closeException) { }
	            return;
	        }
	 

	        // This object only holds the socket streams, and ReadBytes runs on the caller's
	        // thread.
	        mConnectedThread = new ConnectedThread(mmSocket);	        
	        // Only a connected attempt becomes the one that is read from, once its streams are held.
	        mConnectionClass = this;
	    }
	 
	    // Closes the client socket.
	    public void cancel() 
	    {
	        try 
	        {
	            mmSocket.close();
	        } 
	        catch (IOException e) { }
	    }
	}
	
	// ConnectedThread

	private class ConnectedThread extends Thread 
	{
	    private final BluetoothSocket mmSocket;
	    private final InputStream mmInStream;
	    private final OutputStream mmOutStream;
	 
	    ConnectedThread(BluetoothSocket socket)
	    {
	        mmSocket = socket;
	        InputStream tmpIn = null;
	        OutputStream tmpOut = null;
	 
	        // Get the input and output streams; using temp objects because member streams are final.
	        try 
	        {
	            tmpIn = socket.getInputStream();
	            tmpOut = socket.getOutputStream();
	            // Connected becomes true only once both streams are obtained.
	            Connected = true;
	        } 
	        catch (IOException e)
	        { 
	        	Connected = false;
	        }
	 
	        mmInStream = tmpIn;
	        mmOutStream = tmpOut;
	    }

	    
	    // Call this to read bluetooth data.
	    
	    void ReadBytes(int amount,KrmBuffer krmBuffer)
	    {
	    	// Invalidate
	    	krmBuffer.used = 0;
	    	// used is cleared first so that every early return reports no data.
	    	if (mmInStream != null)
	    	{
	    		try
	    		{
	    			int bytesAvailable = mmInStream.available();
	    			
	    			if (bytesAvailable <= 0)
	    				return;
	    			else if (bytesAvailable > 64) // too large amount of data already received
	    			{
	    				mmInStream.skip(bytesAvailable); // ditch it all!
	    				return;
	    			}
	    			
	    			// Reads the smaller of the request and what is available. For example, a
	    			// request of 32 with 50 available reads 32.
	    			int bytesToRead = (bytesAvailable > amount) ? amount : bytesAvailable;
	    			
	    			mmInStream.read(krmBuffer.buffer, 0, bytesToRead);			
	    			krmBuffer.used = bytesToRead;
	    		}
	    		catch(IOException ioexc)
	    		{
	    			// error occured
	    			krmBuffer.used = 0;
	    		}
	    	}
	    }
	 
	    public void write(byte[] bytes)
	    {
	        try 
	        {
	            mmOutStream.write(bytes);
	        } 
	        catch (IOException e) { }
	    }
	 
	    
	    
	    public void cancel() 
	    {
	        try 
	        {
	            mmSocket.close();
	        } 
	        catch (IOException e) { }
	    }
	}
 	
	// BluetoothReady is used internally to make sure that functions are not allowed to use bluetooth while Bluetooth is not ready
	private boolean BluetoothReady()
	{
		return Connected;
	}
	
	public static int bluetoothConnectionReady()
	{
		// Returns 1 or 0 for the native caller.
		return (NativeBridge.mOwnerActivity.mBlueToothManager.Connected) ? 1 : 0;		
	}
	
	private KrmBuffer getBluetoothBuffer(int maximumGet)
	{
		// Connected turns true while the streams are taken, just before the connection is published.
		if (BluetoothReady() && mConnectionClass != null)
		{
			// A buffer that is too small is replaced with one twice the request. For example, a
			// request of 300 allocates 600.
			if (mKrmBuffer == null || mKrmBuffer.bytes < maximumGet)
				mKrmBuffer = new KrmBuffer(maximumGet * 2);
			
			mConnectionClass.mConnectedThread.ReadBytes(maximumGet,mKrmBuffer);
		}
		
		// When not connected, the buffer is returned exactly as it was last filled.
		return mKrmBuffer;
	}

	public static KrmBuffer getBluetoothData(int max_data)
	{
		return NativeBridge.mOwnerActivity.mBlueToothManager.getBluetoothBuffer(max_data);
	}
	
	private void initBluetooth()
	{
		try
		{
			Connected = false;
			
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			
			mConnectionClass = null;
			
			mKrmBuffer = new KrmBuffer(256);
			
			// Looper.prepare throws if this thread already has a Looper, so it is called only without one.
			if (Looper.myLooper() == null)
				Looper.prepare();
			
			if (bluetoothAdapter == null) // no adapter
				return; 
				
				if (!bluetoothAdapter.isEnabled())
				{
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					// The enable request does not wait for an answer, and bonded devices are
					// queried right away.
					mOwnerActivity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
				}			
	
				Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
			
				if (pairedDevices.size() > 0) 
				{		
					Iterator<BluetoothDevice> iterator = pairedDevices.iterator();
					
					// Starts a separate connection attempt for every paired device.
					while(iterator.hasNext())
					{
						device2 = iterator.next();
						final BluetoothDevice device = device2;
						
						// Thread
						
						new Thread(new Runnable()
						{
							
							public void run()
							{						
								// run is called directly, so the blocking connect happens on this
								// anonymous thread.
								new ConnectionClass(device).run();
							}
							
						}).start();
						
					}
				}						
			
		}
		catch(Exception exception)
		{
			// Error!
		}
	}
	
	
	// initBluetoothConnection is used to initiate the bluetooth connection. Always returns 1
	public static int initBluetoothConnection()
	{
		// Any previous manager is replaced, and the socket it connected is closed.
		BluetoothManager previous = NativeBridge.mOwnerActivity.mBlueToothManager;
		if (previous != null && previous.mConnectionClass != null)
			previous.mConnectionClass.cancel();
		NativeBridge.mOwnerActivity.mBlueToothManager = new BluetoothManager(NativeBridge.mOwnerActivity);
		NativeBridge.mOwnerActivity.mBlueToothManager.initBluetooth();
		return 1;
	}
	
	public void setConnectedTo(boolean value)
	{
		Connected = value;
	}	
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	}	
}
