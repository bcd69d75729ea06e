/*
 * A process-wide singleton that connects this process to up to two bound services through Android
 * Messengers: a persistent one stored under key 1 and a local one under key 2. When a binding
 * connects, the service's Messenger is stored under its key and an init message without data is
 * sent. sendMessage then sends strings tagged with the isLocal flag and a reply Messenger. Replies
 * reach messengerHandler: what 0 is broadcast to every listener, and any other what is parsed as
 * JSON and routed to the listener named by its "from" field.
 */
package com.brirolin.module.camera.webrtc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.tg.appcommon.android.TGLog;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 
 * 此类在双进程下用于在客户端和服务端双向通信
 *
 */
public class RtcIProcess {
	public static final String TAG = "Websocket#RtcIProcess";
	public static final String GET_SOCKET_STATUS = "get_socket_status";
	/**
	 * A non-null value means a bind was started; connectService returns early while it is set, and
	 * unbindService resets it.
	 */
	public ServiceConnection mRtcIProcessConnection;
	public ServiceConnection mLocalRtcIProcessConnection;
	/**
	 * volatile so the double-checked locking in getInstance publishes a fully constructed
	 * instance.
	 */
	public static volatile RtcIProcess sInstance;

	/**
	 * Messengers of the bound services, keyed 1 for the persistent service and 2
	 * (BIND_LOCAL_FLAGS) for the local one.
	 */
	public WeakHashMap<Integer, Messenger> messengers = new WeakHashMap<>();
	public WeakHashMap<String, RtcIProcessListener> rtcIProcessListeners = new WeakHashMap<>();
	/**
	 * Tracks the same names as rtcIProcessListeners, updated in step by add and remove.
	 */
	private final Set<String> listenerKeys = new HashSet<>();
							
	/**
	 * Calls with an empty name or a null listener are ignored; a name that is already registered
	 * has its listener replaced.
	 */
	public void addRtcIProcessListener(String from, RtcIProcessListener listener) {
		if (TextUtils.isEmpty(from) || listener == null) {
			return;
		}
		if (rtcIProcessListeners.containsKey(from)) {
			removeRtcIProcessListener(from);
		}
		rtcIProcessListeners.put(from, listener);
		listenerKeys.add(from);
	}

	public void removeRtcIProcessListener(String from) {
		if (this.rtcIProcessListeners != null && rtcIProcessListeners.containsKey(from)) {
			rtcIProcessListeners.remove(from);
		}
		listenerKeys.remove(from);
	}

 

	public static RtcIProcess getInstance() {
		if (sInstance == null) {
			synchronized (RtcIProcess.class) {
				if (sInstance == null) {
					sInstance = new RtcIProcess();
				}
			}
		}
		return sInstance;
	}

	/**
	 * Only the first call binds; later calls do nothing until unbindService clears the connection.
	 */
	public void connectService(Context context, Intent intent) {
		TGLog.i(TAG, "[RtcIProcess] connectService");
		if (mRtcIProcessConnection != null) {
			return;
		}
		mRtcIProcessConnection = createServiceConnection(context, intent, 1);
	}

	public void connectLocalService(Context context, Intent intent) {
		TGLog.i(TAG, "[RtcIProcess] connectLocalService");
		if (mLocalRtcIProcessConnection != null) {
			return;
		}
		mLocalRtcIProcessConnection = createServiceConnection(context, intent, 2);
		TGLog.i(TAG, "[RtcIProcess] connectLocalService");
	}

	public static final int BIND_LOCAL_FLAGS = 2;

	/**
	 * The flags parameter is the messenger key (1 or 2), not Android bind flags; the bind always
	 * uses BIND_AUTO_CREATE. On connect, key 2 makes the init message local.
	 */
	public final ServiceConnection createServiceConnection(Context context, Intent intent, final int flags) {
		ServiceConnection mConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName className, IBinder service) {
				TGLog.i(TAG, "_Persistent_[RtcIProcess] onServiceConnected " + flags);
				Messenger mMessenger = new Messenger(service);
				if (messengers.get(flags) == null) {
					messengers.remove(flags);
				}
				messengers.put(flags, mMessenger);
				//发送init消息
				sendMessage(null, flags == 2);
			}

			@Override
			public void onServiceDisconnected(ComponentName arg0) {
				TGLog.i(TAG, "_Persistent_[RtcIProcess] onServiceDisconnected");
			}
		};
		context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		return mConnection;
	}
	
	/**
	 * Not null-checked; a failed unbind is printed, and the field and the key-2 messenger are
	 * cleared in every case.
	 */
	public void unbindLocalService(Context mContext) {
		TGLog.i(TAG, "[RtcIProcess] unbindService");
		try {
			mContext.unbindService(mLocalRtcIProcessConnection);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mLocalRtcIProcessConnection = null;
		messengers.remove(BIND_LOCAL_FLAGS);
	}

	public void unbindService(Context mContext) {
		TGLog.i(TAG, "_Persistent_[RtcIProcess] unbindService");
		if (mRtcIProcessConnection == null) {
			TGLog.i(TAG, "_Persistent_[RtcIProcess] unbindService mRtcIProcessConnection is null");
			return;
		}
		try {
			mContext.unbindService(mRtcIProcessConnection);
		} catch (Exception e) {
			TGLog.e(TAG, "_Persistent_[RtcIProcess] unbindService error: " + Log.getStackTraceString(e));
		}
		mRtcIProcessConnection = null;
		// Clears the persistent service messenger only.
		messengers.remove(1);
	}
	/**
	 * Dropped silently when no Messenger is stored for the chosen key. Null or empty data leaves
	 * BUNDLE_DATA out, which is how the init message is sent. A RemoteException is printed and not
	 * rethrown.
	 */
	public void sendMessage(String data, boolean isLocal) {
		Messenger mMessenger = messengers.get(isLocal ? BIND_LOCAL_FLAGS : 1);
		if (mMessenger != null) {
			Message msg = new Message();
			Bundle msgData = new Bundle();
			TGLog.i(TAG, "[sendMessage]>>> " + data + " isLocal: " + isLocal);
			if (!TextUtils.isEmpty(data)) {
				msgData.putString(BUNDLE_DATA, data);
			}
			// 用于标识是否是本地的Service
			msgData.putBoolean(BUNDLE_DATA_TYPE, isLocal);
			msg.setData(msgData);
			msg.replyTo = isLocal ? mLocalReplyMessenger : mReplyMessenger;
			try {
				mMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}


	public final static String BUNDLE_DATA_TYPE = "RtcIProcess_bundle_data_type";

	public final static String BUNDLE_DATA = "RtcIProcess_bundle_data";

	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that creates the
	 * singleton, so getInstance must first run on a thread that has one.
	 */
	public Handler messengerHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			String data = bundle.getString(RtcIProcess.BUNDLE_DATA); // 进程中传递过来的数据
			boolean isLocal = bundle.getBoolean(BUNDLE_DATA_TYPE);
			Log.i(TAG, "[mReplyMessenger] handleMessage: " + data + " isLocal: " + isLocal);
			/** ---> 分发 **/
			if (msg.what == 0) {
				if (!rtcIProcessListeners.isEmpty()) {
					for (Map.Entry<String, RtcIProcessListener> entry : rtcIProcessListeners.entrySet()) {
						RtcIProcessListener entryValue = entry.getValue();
						if (entryValue != null) {
							entryValue.receivedEvent(data);
						}
					}
				}else {
					TGLog.i(TAG, "[mReplyMessenger] rtcIProcessListeners is empty");
				}
			} else {
				// Messages without a "from" field are dropped, and a name with no listener is only
				// logged.
				try {
					JSONObject message = new JSONObject(data);
					String from = message.optString("from");
					if (TextUtils.isEmpty(from)) {
						return;
					}
					
					if (!rtcIProcessListeners.isEmpty()) {
						RtcIProcessListener rtcIProcessListener = rtcIProcessListeners.get(from);
						if (rtcIProcessListener != null) {
							TGLog.i(TAG, "[mReplyMessenger] " + from + " receivedMessage");
							rtcIProcessListener.receivedMessage(message);
						}else {
							TGLog.i(TAG, "[mReplyMessenger] " + from + " listener is null");
						}
					}else {
						TGLog.i(TAG, "[mReplyMessenger] rtcIProcessListeners is empty");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 *   对于持久性进程使用远端的 ，非持久性的使用Local 的
	 */
	public Messenger mReplyMessenger = new Messenger(messengerHandler);
	
	/**
	 * 本地Service连接用
	 */
	public Messenger mLocalReplyMessenger = new Messenger(messengerHandler);
}
