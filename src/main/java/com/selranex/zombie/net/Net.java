/*
 * Keeps one shared Client and the last server address, port and zone in static fields, and
 * forwards connection, login, logout and send calls to that client when it exists. connect
 * overwrites the stored ip, port and zone only with usable arguments, and it creates the client
 * lazily when the device has a network. login adds region and device details to the caller's
 * SFSObject on the UI thread and then sends a LoginRequest for the stored zone. disconnect and
 * releaseSfsClient drop the client, so the next connect builds a new one.
 */
package com.selranex.zombie.net;

import android.text.TextUtils;
import android.util.Log;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.selranex.zombie.GameContext;
import com.selranex.zombie.Native;
import com.selranex.zombie.util.Device;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Vector;

import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.LoginRequest;

public class Net {
	
	private static final String TAG = Net.class.getName();
	
	private static boolean newConnection;
	/**
	 * Holds the last value passed to connect, even when no network was found; getNoBlueBox returns
	 * it.
	 */
	private static boolean noBlueBox;
	
	/**
	 * These values survive between calls, so connect(null, 0, null, false) on a first call keeps
	 * "", 80 and "server1", and on later calls keeps whatever was stored before.
	 */
	private static String mIp = "";
	private static int mPort = 80;
	private static String mZone = "server1";
	/**
	 * Stays null until the first connect with a network, and is set back to null by disconnect and
	 * releaseSfsClient.
	 */
	private static Client client;

	public static void addToIntArray(Collection<Integer> array, int element) {
		array.add(element);
	}
	
	public static Client GetClient() {
		return client;
	}
	
	/**
	 * connect to given server
	 */
	public static void connect(String ip, int port, String zone, boolean noBlueBox) {
		Net.noBlueBox = noBlueBox;
		if (!TextUtils.isEmpty(ip) )
			mIp = ip;
		if (port>0)
			mPort = port;
		if (!TextUtils.isEmpty(zone) )
		    mZone = zone;
		
		// With no active network nothing is attempted, no client is created and the native side
		// is told at once through "NConnectionLost", as Client.connect does.
		if (Device.isDeviceNetworkAvailable(GameContext.getGameActivity())) {
			// An existing client is reused, so repeated connect calls go through the same
			// instance.
			if (client == null)
				client = new Client();
			Log.d(TAG, "[Net.connect] try to connect game server{"+ip+":"+port+"@"+zone);
			client.connect(mIp, mPort, mZone, noBlueBox);
		} else {
			Native.postNotification("NConnectionLost");
		}
	}
	
	public static void disconnect() {
		if (client != null) {
			client.disconnect();
			// Clearing the reference makes isConnected return false and makes the next connect
			// create a fresh Client.
			client = null;
		}
	}

	/**
	 * Unlike disconnect, this keeps the client reference.
	 */
	public static void killconnection() {
		if (client != null)
			client.killconnection();
	}
	
	public static boolean isConnected() {
		return client != null && client.isConnected();
	}
	
	public static boolean getNoBlueBox() {
		return noBlueBox;
	}
	
	public static String getIP() {
		return mIp;
	}
	
	public static int getPort() {
		return mPort;
	}
	
	public static String getZone() {
		return mZone;
	}
	
	public static boolean isDeviceNetworkAvailable() {
		return Device.isDeviceNetworkAvailable(GameContext.getGameActivity());
	}
	
    /**
     * login with given user name and password
     *
     * @param username user name to login with
     * @param passwd password for the given user
     */
    public static void login(final ISFSObject sfso, final String username, final String passwd) {
    	Log.d(TAG, "[Net.login] begin username:"+username+", sfso="+sfso.getDump());
    	// The work runs later on the UI thread, so login returns before anything is sent, and the
    	// caller's sfso is changed in place. Any existing "region" or "device_info" entry is
    	// overwritten. If client is null when the task runs, nothing is sent.
    	GameContext.getGameActivity().runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    			String country = GameContext.getGameActivity().getResources().getConfiguration().locale.getCountry();
                sfso.putUtfString("region", country);
                sfso.putSFSObject("device_info", Device.getDeviceInfo(GameContext.getGameActivity()));
                if (client != null) {
                	Log.d(TAG, "[Net.login] send username:"+username+", sfso="+sfso.getDump());
           		    client.send(new LoginRequest(username, passwd, mZone, sfso));
                }
    		}
    	});
    }


    /**
     * Logout from current zone.
     */
    public static void logout() {
        if (client != null)
            client.logout();
    }

	
	/**
     * send some data with given command id
     *
     * @param command command id for the data
     * @param data data to be sent
     */
    public static void send(String command, ISFSObject data) {
    	Log.d(TAG, "[Net.send] cmd:"+command);
    	// With no client the command is dropped without any notice.
    	if (client == null)
    		return;
    	try
    	{
    		client.send(new ExtensionRequest(command, data));
    	}
    	catch (NullPointerException ex)
    	{
    		// On a NullPointerException the underlying SFS client is released but Net.client keeps
    		// its reference. The native side then gets "NConnectionLost".
    		Log.d("Net", "Game Net Send >>>>>> NullPointerException");
    		client.releaseSfsClient();
    		Native.postNotification("NConnectionLost");
    		Runtime.getRuntime().gc();
    	}
    }
    
    private static void record(String command, ISFSObject data)
    {
		try {
			File externalDataDir = new File(GameContext.getGameActivity().getExternalFilesDir(null) + File.separator + "Zombie");
			Log.d(TAG, "externalDataPath=" + externalDataDir.getAbsolutePath());
			if (!externalDataDir.exists()) {
				if (!externalDataDir.mkdirs())
					throw new IOException("make external data dir failed:" + externalDataDir.getAbsolutePath());
			}
			
			File file = new File(externalDataDir.getAbsolutePath() + File.separator + "CmdRecord.txt");
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss:SSS");
			FileWriter fw = new FileWriter(file, true);
			fw.append(sdf.format(System.currentTimeMillis()));
			fw.append(" - ");
			fw.append(command);
			fw.append(" : ");
			fw.append(data.toJson());
			fw.append("\n------------------------\n");
			fw.close();
		} catch (IOException e) {
			Log.e(TAG, "record cmd error", e);
		}
    }

	private static void stopConnecting() {
		if (client != null)
		    client.stopConnecting();
	}
    
	/**
	 * Unlike the catch in send, this also nulls the reference, so isConnected becomes false.
	 */
	public static void releaseSfsClient()
	{
		Log.d("Net", "Game Net releaseSfsClient >>>>>> sfs release");
		if (client != null)
		{
			Log.d("Net", "Game Net ["+client.getClientId()+"] releaseSfsClient >>>>>> sfs release");
			client.releaseSfsClient();
			client = null;
		}
	}
	
	private Net() {
		
	}

	/**
	 * Each call returns a new empty container.
	 */
	public static ISFSArray getSFSArray() {
		return new SFSArray();
	}

	public static ISFSObject getSFSObject() {
		return new SFSObject();
	}

	/**
	 * Backed by a Vector, so the add in addToIntArray is synchronized.
	 */
	public static Collection<Integer> getIntArray() {
		return new Vector<Integer>();
	}
	
	
	/**
	 * The long values returned by nativeCCArray and nativeCCDictionary have the same type as the
	 * first parameter of the add methods below.
	 */
	public static native long nativeCCArray();
	public static native long nativeCCDictionary();
	public static native void nativeAddStringToCCArray(long array, String value);
	public static native void nativeAddCCObjectToCCArray(long array, long object);
	public static native void nativeAddStringToCCDictionary(long dictionary, String key, String value);
	public static native void nativeAddCCObjectToCCDictionary(long dictionary, String key, long object);
	public static native void nativeConnectMode(String mode);
	public static native void nativeOnResponse(long pointer);
	
}
