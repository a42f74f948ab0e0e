/*
 * Wraps one SmartFox connection for the native game. connect lazily creates the SmartFox instance
 * and registers this object as its listener, login and send issue requests, and dispatch turns
 * connection, login, logout, chat and extension events into either native notifications or a
 * "cmd"/"params" map. onResponse converts that map on the GL thread into native dictionaries
 * through sfsObjectToCCDictionary and sfsArrayToCCArray, which flatten scalars to strings. Error
 * and disconnect events release the instance on the GL thread, guarded so that only the instance
 * that raised the event is released. The newConnection flag is static and therefore shared by
 * every Client.
 */
package com.selranex.zombie.net;

import android.util.Log;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSDataWrapper;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.selranex.zombie.GameContext;
import com.selranex.zombie.Native;
import com.selranex.zombie.util.Device;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.IRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.requests.LogoutRequest;

public class Client implements IEventListener {
	private static final String TAG = Client.class.getCanonicalName();
	/**
	 * Set when connect creates a SmartFox instance and cleared on the first successful CONNECTION
	 * event; while it is set, isConnected also requires that no connect attempt is running.
	 */
	private static boolean newConnection = false;
	private String mIp;
	private String mZone;
	/**
	 * Stays -1 until connect stores the real port.
	 */
	private int mPort = -1;
	private boolean debug = false;
	/**
	 * volatile because it is read and written from several threads: dispatch, the GL-thread
	 * runnables and login's UI-thread runnable.
	 */
	private volatile SmartFox sfsClient = null;

	private int clientId = 0;
	private static int CLIENT_ID_CNT = 1;

	/**
	 * The counter starts at 1 and is incremented before use, so the first Client gets id 2, the
	 * next 3.
	 */
	private static int GEN_CLIENT_ID() {
		CLIENT_ID_CNT++;
		return CLIENT_ID_CNT;
	}

	public Client() {
		clientId = GEN_CLIENT_ID();
	}

    /**
     * Registers the same event set that removeListener later removes, including the raw socket's
     * "OnError" and "OnDisconnect" events; a null client is skipped.
     */
    private void addListener() {
        if (sfsClient == null) {
            return;
        }

        // Add all the event listeners we need
        sfsClient.addEventListener(SFSEvent.CONNECTION, this);
        sfsClient.addEventListener(SFSEvent.CONNECTION_LOST, this);
        sfsClient.addEventListener(SFSEvent.SOCKET_ERROR, this);
		sfsClient.getSocketEngine().getSocket().addEventListener("OnError", this);
		sfsClient.getSocketEngine().getSocket().addEventListener("OnDisconnect", this);
        sfsClient.addEventListener(SFSEvent.EXTENSION_RESPONSE, this);
        sfsClient.addEventListener(SFSEvent.LOGIN, this);
        sfsClient.addEventListener(SFSEvent.LOGIN_ERROR, this);
        sfsClient.addEventListener(SFSEvent.LOGOUT, this);
        sfsClient.addEventListener(SFSEvent.PUBLIC_MESSAGE, this);
        sfsClient.addEventListener(SFSEvent.CONNECTION_ATTEMPT_HTTP, this);
    }

	/**
	 * Logs the command only in debug mode, then moves the conversion to the GL thread, so the
	 * native dictionaries are built and delivered on the engine's thread. The logout map, for
	 * example, becomes {cmd: "logout", params: {zoneName: ""}}.
	 */
	private void onResponse(Map<String, Object> response) {
		if (response != null) {
			if (Device.isDebugMode()) {
				Log.d("Net", "[sfs:]Game Net [" + clientId + "] response cmd: " + response.get("cmd"));
			}
		}

		GameContext.getGameActivity().runOnGLThread(new Runnable() {
			@Override
			public void run() {
				long dict = Net.nativeCCDictionary();
				Net.nativeAddStringToCCDictionary(dict, "cmd", (String) response.get("cmd"));
				// A missing params object still yields an empty dictionary, because
				// sfsObjectToCCDictionary returns its fresh dictionary for null.
				Net.nativeAddCCObjectToCCDictionary(dict, "params", sfsObjectToCCDictionary((ISFSObject) response.get("params")));
				Net.nativeOnResponse(dict);
			}
		});
	}

	/**
	 * Undoes exactly the registrations made by addListener; sfsClient must be non-null here, which
	 * releaseSfsClient checks before calling.
	 */
	private void removeListener() {
		sfsClient.removeEventListener(SFSEvent.CONNECTION, this);
		sfsClient.removeEventListener(SFSEvent.CONNECTION_LOST, this);
		sfsClient.removeEventListener(SFSEvent.SOCKET_ERROR, this);
		sfsClient.getSocketEngine().getSocket().removeEventListener("OnError", this);
		sfsClient.getSocketEngine().getSocket().removeEventListener("OnDisconnect", this);
        sfsClient.removeEventListener(SFSEvent.EXTENSION_RESPONSE, this);
        sfsClient.removeEventListener(SFSEvent.LOGIN, this);
        sfsClient.removeEventListener(SFSEvent.LOGIN_ERROR, this);
        sfsClient.removeEventListener(SFSEvent.LOGOUT, this);
        sfsClient.removeEventListener(SFSEvent.PUBLIC_MESSAGE, this);
        sfsClient.removeEventListener(SFSEvent.CONNECTION_ATTEMPT_HTTP, this);
    }

    /**
     * Builds a new native array item by item: numbers become their toString text, booleans "1" or
     * "0", and strings are kept. Primitive and string arrays become nested native arrays of
     * strings, and SFS arrays and objects recurse. For example INT 7, BOOL true and INT_ARRAY
     * [1,2] give ["7", "1", ["1","2"]]. CLASS, NULL and unknown entries are dropped, so the result
     * may be shorter than the input.
     */
    public static long sfsArrayToCCArray(ISFSArray sfs_array) {
        // Every case that reaches the add after the switch assigns this first, so an earlier
        // item's value is never added again.
        String str_value = "";
        long cc_array = Net.nativeCCArray();
        for (Iterator<SFSDataWrapper> it = sfs_array.iterator(); it.hasNext();) {
            SFSDataWrapper param_object_item = it.next();
            // Scalar cases break to the shared add after the switch, while container cases add
            // their own nested value and continue, so no item is added twice.
            switch (param_object_item.getTypeId()) {
                case SHORT:
                case INT:
                case LONG:
                case BYTE:
                case FLOAT:
                case DOUBLE:
                    str_value = param_object_item.getObject().toString();
                    break;
                case BOOL:
                    if ((Boolean) param_object_item.getObject()) {
                        str_value = "1";
                    } else {
                        str_value = "0";
                    }
                    break;
                case UTF_STRING:
                    str_value = (String) param_object_item.getObject();
                    break;
                case SHORT_ARRAY:
                case INT_ARRAY:
                case LONG_ARRAY:
                case BYTE_ARRAY:
                case FLOAT_ARRAY:
                case BOOL_ARRAY:
                case DOUBLE_ARRAY: {
                    long cc_array_tmp = Net.nativeCCArray();
                    Collection<?> sfs_array_tmp = ((Collection<?>) param_object_item.getObject());
                    for (Object obj : sfs_array_tmp) {
                        Net.nativeAddStringToCCArray(cc_array_tmp, obj.toString());
                    }
                    Net.nativeAddCCObjectToCCArray(cc_array, cc_array_tmp);
                }
				continue;
                case UTF_STRING_ARRAY:
                    long cc_array_tmp = Net.nativeCCArray();
                    Collection<String> sfs_array_tmp = ((Collection<String>) param_object_item.getObject());
                    for (String str : sfs_array_tmp) {
                        Net.nativeAddStringToCCArray(cc_array_tmp, str);
                    }
                    Net.nativeAddCCObjectToCCArray(cc_array, cc_array_tmp);
                    continue;
                case SFS_ARRAY:
                    Net.nativeAddCCObjectToCCArray(cc_array, sfsArrayToCCArray((ISFSArray) param_object_item.getObject()));
                    continue;
                case SFS_OBJECT:
                    Net.nativeAddCCObjectToCCArray(cc_array, sfsObjectToCCDictionary((ISFSObject) param_object_item.getObject()));
                    continue;
                // CLASS falls through to NULL, so it logs both lines and, like NULL, adds nothing.
                case CLASS:
                    Log.d("Net sfsArrayToCCArray", "[sfs:] CLASS");
                case NULL:
                    Log.d("Net sfsArrayToCCArray", "[sfs:] NULL");
                    continue;
                default:
                    continue;
            }
            Net.nativeAddStringToCCArray(cc_array, str_value);
        }
        return cc_array;
    }

	/**
	 * Performs the same conversion as sfsArrayToCCArray, but each entry is stored under its
	 * original key, with scalars as strings and containers as nested native arrays or
	 * dictionaries. A null object yields an empty dictionary.
	 */
	private static long sfsObjectToCCDictionary(ISFSObject sfs_object) {
		String value = "";
		long dict = Net.nativeCCDictionary();
		if (sfs_object == null) {
			return dict;
		}
		for (Iterator<Map.Entry<String, SFSDataWrapper>> it = sfs_object.iterator(); it.hasNext();) {
			Map.Entry<String, SFSDataWrapper> entry = it.next();
			String key = entry.getKey();
			SFSDataWrapper param_object_item = entry.getValue();
			switch (param_object_item.getTypeId()) {
				case SHORT:
				case INT:
				case LONG:
				case BYTE:
				case FLOAT:
				case DOUBLE:
					value = param_object_item.getObject().toString();
					break;
				case BOOL:
					if ((Boolean) param_object_item.getObject()) {
						value = "1";
					} else {
						value = "0";
					}
					break;
				case UTF_STRING:
					value = (String) param_object_item.getObject();
					break;
				case SHORT_ARRAY:
				case INT_ARRAY:
				case LONG_ARRAY:
				case BYTE_ARRAY:
				case FLOAT_ARRAY:
				case BOOL_ARRAY:
				case DOUBLE_ARRAY: {
					long cc_array_tmp = Net.nativeCCArray();
					Collection<?> sfs_array_tmp = (Collection<?>) param_object_item.getObject();
					for (Object obj : sfs_array_tmp) {
						Net.nativeAddStringToCCArray(cc_array_tmp, obj.toString());
					}
					Net.nativeAddCCObjectToCCDictionary(dict, key, cc_array_tmp);
				}
				continue;
                case UTF_STRING_ARRAY:
                long cc_array_tmp = Net.nativeCCArray();
                Collection<String> sfs_array_tmp = ((Collection<String>) param_object_item.getObject());
                for (String str : sfs_array_tmp) {
                    Net.nativeAddStringToCCArray(cc_array_tmp, str);
                }
                Net.nativeAddCCObjectToCCDictionary(dict, key, cc_array_tmp);
                continue;
			case SFS_OBJECT:
				Net.nativeAddCCObjectToCCDictionary(dict, key, sfsObjectToCCDictionary((ISFSObject) param_object_item.getObject()));
				continue;
			case SFS_ARRAY:
				Net.nativeAddCCObjectToCCDictionary(dict, key, sfsArrayToCCArray((ISFSArray) param_object_item.getObject()));
				continue;
			case CLASS:
				Log.d("Net sfsArrayToCCArray", "[sfs:] CLASS");
			case NULL:
				Log.d("Net sfsArrayToCCArray", "[sfs:] NULL");
				continue;
			default:
				continue;
			}
			Net.nativeAddStringToCCDictionary(dict, key, value);
		}
		return dict;
	}

	/**
	 * Stores ip, port and zone (login later reads mZone). When the device reports no network it
	 * posts "NConnectionLost" without touching the client. Otherwise an existing SmartFox instance
	 * is reused, and only a new one gets listeners and sets the shared newConnection flag.
	 */
	public void connect(String ip, int port, String zone, boolean isSecure) {
		mIp = ip;
		mPort = port;
		mZone = zone;
		final boolean connected = Device.isDeviceNetworkAvailable(GameContext.getGameActivity());
		if (connected) {
			if (sfsClient == null) {
				sfsClient = new SmartFox(debug);
				addListener();
				Client.newConnection = true;
				Log.d("Net", "[sfs:]Game Net [" + clientId + "] Connect >>>>>> start sfsClient");
			}
			// BlueBox HTTP tunnelling is switched off, so logout's BlueBox check passes for
			// connections made here.
			sfsClient.setUseBlueBox(false);
			Log.d("Net", "[sfs:]Game Net [" + clientId + "] Connect >>>>>> ip:" + mIp + ", zone:" + mZone + ", port:"
					+ mPort);
			// Make sure the SFS handshake class is reachable through the context class loader
			try {
				Class.forName("sfs2x.client.controllers.system.ResHandshake", true,
						Thread.currentThread().getContextClassLoader());
			} catch (ClassNotFoundException e) {
				// Falling back to the loader that loaded SmartFox lets the library find its
				// handshake class on this thread.
				Log.d("Net", "[sfs:]reset class loader");
				ClassLoader ldr = sfsClient.getClass().getClassLoader();
				Thread.currentThread().setContextClassLoader(ldr);
			}
			Log.d(TAG, "[sfs:]Game Net try to connect {" + ip + ":" + port + "@" + zone);
			// The connect call is asynchronous; its outcome arrives later as a CONNECTION event in
			// dispatch.
			sfsClient.connect(mIp, mPort);
		} else {
			Log.d("Net", "[sfs:]Game Net [" + clientId + "] Connect >>>>>> Network Unavailable");
            Native.postNotification("NConnectionLost");
		}
	}

	/**
	 * Disconnects and releases at once, so later events from this client find sfsClient null and
	 * are dropped by dispatch; no notification is posted here.
	 */
	public void disconnect() {
		Log.d("Net", "[sfs:]Game Net [" + clientId + "] disconnect >>>>>> " + (sfsClient == null ? "null" : ""));
		if (sfsClient != null) {
			sfsClient.disconnect();
			releaseSfsClient();
		}

	}

	/**
	 * Maps each event to one outcome. Extension responses, login, login errors, logout and public
	 * messages build a cmd/params map for onResponse, while connection, disconnect and error
	 * events post native notifications. A login error becomes cmd "login" with errorMessage and an
	 * optional errorCode, so native code sees both success and failure under one command.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void dispatch(BaseEvent type) {
		// Events arriving after releaseSfsClient are dropped here. The GL thread may release the
		// client meanwhile, so this event works on the instance read once here.
		final SmartFox sfs = sfsClient;
		if (sfs == null) {
			Log.d("NET", "[sfs:]Game Net [" + clientId + "] sfsCliet is null, return: " + type.getType());
			return;
		}
		Log.d("NET", "[sfs:]Game Net [" + clientId + "] dispatch got event " + type.getType());
		// Stays null for events that only post notifications, such as CONNECTION or socket errors,
		// so onResponse is skipped for them.
		Map<String, Object> response = null;
		if (type.getType().equalsIgnoreCase(SFSEvent.EXTENSION_RESPONSE)) {
			response = type.getArguments();
        } else if (type.getType().equalsIgnoreCase(SFSEvent.CONNECTION_LOST) ||
                type.getType().equalsIgnoreCase("OnDisconnect")) {
            Object reason = type.getArguments().get("reason");
            // A "kick" reason posts "LoginKick" immediately; the release and "NConnectionLost"
            // still follow on the GL thread.
            if ("kick".equals(reason)) {
                Native.postNotification("LoginKick");
            }
			// Release happens later on the GL thread, and until then sfsClient is still set and
			// further events are still handled. Only the first release of a connection reports it.
			GameContext.getGameActivity().runOnGLThread(new Runnable() {
				@Override
				public void run() {
					if (sfsClient != sfs)
						return;
					Log.d("Net", "[sfs:]Game Net [" + clientId + "] dispatch >>>>>> CONNECTION_LOST");
					releaseSfsClient();
					Native.postNotification("NConnectionLost");
				}
			});
		} else if (type.getType().equalsIgnoreCase(SFSEvent.SOCKET_ERROR) || type.getType().equalsIgnoreCase("OnError")) {
			Log.e("Net", "[sfs:]type = " + type.getType());
			GameContext.getGameActivity().runOnGLThread(new Runnable() {
				@Override
				public void run() {
					// Comparing against the captured instance keeps a socket error from an old
					// client from releasing a newer one created by a later connect.
					if (sfsClient != sfs)
						return;
					Log.d("Net", "[sfs:]Game Net [" + clientId + "] dispatch >>>>>> SOCKET_ERROR");
					releaseSfsClient();
					Native.postNotification("sfs_connect_error");
				}
			});
		} else if (type.getType().equalsIgnoreCase(SFSEvent.CONNECTION)) {
			// The connection mode is reported to native code for both successful and failed
			// attempts.
			Net.nativeConnectMode(sfs.getConnectionMode());
			if (type.getArguments().get("success").equals(true)) {
				Log.d("Net", "[sfs:]Game Net [" + clientId + "] dispatch >>>>>> connected");
				// Clearing the shared flag means isConnected no longer checks isConnecting.
				Client.newConnection = false;
				Native.postNotification("NConnected");
			} else {
				Log.d("Net", "[sfs:]Game Net [" + clientId + "] dispatch >>>>>> CONNECTION not success");
				GameContext.getGameActivity().runOnGLThread(new Runnable() {
					@Override
					public void run() {
						if (sfsClient != sfs)
							return;
						releaseSfsClient();
						Native.postNotification("NConnectFailed");
					}
				});
			}
        } else if (type.getType().equalsIgnoreCase(SFSEvent.LOGIN_ERROR)) {
			response = new HashMap<>();
			response.put("cmd", "login");
			ISFSObject params = new SFSObject();
			params.putUtfString("errorMessage", (String) type.getArguments().get("errorMessage"));
            if (type.getArguments().containsKey("errorCode")) {
                // The errorCode argument is cast to Short to match putShort.
                params.putShort("errorCode", (Short) type.getArguments().get("errorCode"));
            }
			response.put("params", params);
        } else if (type.getType().equalsIgnoreCase(SFSEvent.LOGIN)) {
			response = new HashMap<>();
			response.put("cmd", "login");
			// The login event's "data" object is forwarded directly as params.
			response.put("params", type.getArguments().get("data"));
        } else if (type.getType().equalsIgnoreCase(SFSEvent.LOGOUT)) {
			response = new HashMap<>();
			response.put("cmd", "logout");
			ISFSObject params = new SFSObject();
			params.putUtfString("zoneName", "");
			response.put("params", params);
        } else if (type.getType().equalsIgnoreCase(SFSEvent.PUBLIC_MESSAGE)) {
            response = new HashMap<>();
            response.put("cmd", "push.chat");
            // The message text is written into the event's own data object under "msg" before it
            // is forwarded as cmd "push.chat".
            ISFSObject params = (ISFSObject) type.getArguments().get("data");
            params.putUtfString("msg", (String) type.getArguments().get("message"));
            response.put("params", params);
        }

		if (response != null) {
			onResponse(response);
		}
	}

	public int getClientId() {
		return clientId;
	}

	public boolean isConnected() {

		// While newConnection is set, the client counts as connected only once it is connected and
		// no longer connecting; after that isConnected alone decides. A released (null) client is
		// never connected.
		return newConnection ? sfsClient != null && sfsClient.isConnected()
						&& !sfsClient.isConnecting() : sfsClient != null && sfsClient.isConnected();
	}

	/**
	 * Unlike disconnect, this leaves sfsClient set and listeners registered, so any events it
	 * triggers still reach dispatch.
	 */
	public void killconnection() {
		if (sfsClient != null) {
			sfsClient.killConnection();
		}
	}

	/**
	 * The request is built on the UI thread, where region and device_info are added into the
	 * caller's sfso; the zone is the one saved by the last connect. If the client was released
	 * before the runnable runs, nothing is sent and no error is reported.
	 */
	public void login(final ISFSObject sfso, final String username, final String passwd) {
		Log.d(TAG, "[sfs:] [Net.login] username:" + username);

		GameContext.getGameActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final String country = Device.getCountry();
				sfso.putUtfString("region", country);
				sfso.putSFSObject("device_info",
						Device.getDeviceInfo(GameContext.getGameActivity()));
				if (sfsClient != null) {
					sfsClient.send(new LoginRequest(username, passwd, mZone, sfso));
				}
			}
		});
	}

	public void logout() {
		Log.d("Net", "[sfs:]Game Net [" + clientId + "] logout >>>>>> " + (sfsClient == null ? "null" : ""));

		// A logout request goes out only over a live, non-BlueBox connection; otherwise nothing is
		// sent and no LOGOUT event follows.
		if (sfsClient != null && (sfsClient.isConnected() && !sfsClient.getSocketEngine().getUseBlueBox())) {
			Log.d("Net", "[sfs:]Game Net [" + clientId + "] logout2 >>>>>> " + (sfsClient == null ? "null" : ""));
			sfsClient.send(new LogoutRequest());
		}
	}

	/**
	 * Listeners are removed before sfsClient is nulled, which stops further callbacks from this
	 * instance; the null check makes repeated calls harmless.
	 */
	public void releaseSfsClient() {
		if (sfsClient != null) {
			Log.d("Net", "[sfs:]Game Net [" + clientId + "] releaseSfsClient >>>>>> sfs release");
			removeListener();
			sfsClient = null;
		}
	}

    /**
     * Sends an extension request when a client exists and silently drops it otherwise. A
     * NullPointerException from the library is treated as a lost connection: the client is
     * released and "NConnectionLost" is posted, as dispatch does for CONNECTION_LOST.
     */
    public void send(final String cmd, final ISFSObject params) {
        Log.d("Net", "[sfs:]Game Net [" + clientId + "] [Net.send] cmd:" + cmd);
        if (sfsClient != null) {
            try {
                sfsClient.send(new ExtensionRequest(cmd, params));
            } catch (NullPointerException e) {
                Log.d("Net", "[sfs:]Game Net [" + clientId + "] Send >>>>>> NullPointerException");
                releaseSfsClient();
                Native.postNotification("NConnectionLost");
                Runtime.getRuntime().gc();
            }
        }
    }

    /**
     * Ignores a null request or a released client; unlike the extension send, it does not catch
     * exceptions from the library.
     */
    public void send(IRequest request) {
        if (sfsClient == null || request == null) {
            return;
        }

        sfsClient.send(request);
    }

	/**
	 * Closes only the raw socket; sfsClient and the listeners stay in place, so a resulting
	 * "OnDisconnect" event is handled by dispatch like CONNECTION_LOST.
	 */
	public void stopConnecting() {
		if (sfsClient != null && sfsClient.getSocketEngine() != null
				&& sfsClient.getSocketEngine().getSocket() != null) {
			sfsClient.getSocketEngine().getSocket().disconnect();
		}
	}

}
