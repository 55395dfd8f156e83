/*
 * Opens an offer page inside an activity and reads the device advertising ID from Google Play
 * services. loadAdPage takes its parameters from the launching intent's data URI, lays a white
 * full-screen layout with a centred progress spinner over the activity's content, and sends an
 * init request whose reply goes to an AdLoadCallback built with this client. getAdvertisingInfo
 * binds to the advertising-ID service, waits on a background thread for the binder through
 * ServiceBinderWaiter, queries it through AdIdService and returns the two answers as an AdInfo.
 * AdLoadCallback and AdWebListener are both given this instance, so its layout, progress bar and
 * web view fields are reachable from them.
 */
package com.ixvofen.naswall;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

class NASWallAdvertisingIdClient {
	Activity activity = null;
	
    String id = "";
    String ap = "";
    String advertiserKey = "";
    String uid = "";
    String userKey = "";
    String userAgent = "";
    String referrer = "";
    ArrayList<String> pendingUrls = new ArrayList<String>();
    
    String title = "";
    String subtitle = "";
    String message = "";
    String label = "";
    String footer = "";
    
	RelativeLayout outerLayout = null;
	RelativeLayout contentLayout = null;
	ProgressBar progressBar = null;
	AdWebView webView = null;
	/**
	 * Built when the client is constructed and handed this instance, so it exists before any web
	 * view does.
	 */
	AdWebView.Listener listener = new AdWebListener(this);

	protected NASWallAdvertisingIdClient(Activity activity) {
		this.activity = activity;
	}

	// Decrypts a Base64 encoded AES/ECB payload with the given key.
	static String decrypt(String encoded, String key) throws UnsupportedEncodingException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		byte[] encrypted = Base64.decode(encoded, Base64.NO_PADDING);
		// The key is used as its raw UTF-8 bytes, so it must come to 16, 24 or 32 bytes; any other
		// length makes init throw InvalidKeyException.
		SecretKeySpec keySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
		cipher.init(Cipher.DECRYPT_MODE, keySpec);
		// doFinal strips the PKCS7 padding; a wrong key or damaged input usually surfaces here as
		// BadPaddingException.
		byte[] decrypted = cipher.doFinal(encrypted);
		return new String(decrypted, "UTF-8");
	}

	/**
	 * Precondition for this and showProgress: loadAdPage has passed its parameter check, because
	 * progressBar is created only there and is null until then.
	 */
	static void hideProgress(NASWallAdvertisingIdClient client) {
		client.progressBar.setVisibility(View.GONE);
	}

    final void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
    }
    
    /**
     * Reads id, ap, a, u, ua and uid from the intent's data URI, and getQueryParameter gives null
     * for any that are missing. With no intent or no URI the fields keep their empty defaults, so
     * the check below fails.
     */
    protected void loadAdPage() {
		if (activity.getIntent() != null) {
			Uri uri = activity.getIntent().getData();
	        if (uri != null) {
	            id = uri.getQueryParameter("id");
	            ap = uri.getQueryParameter("ap");
	            advertiserKey = uri.getQueryParameter("a");
	            userKey = uri.getQueryParameter("u");
	            userAgent = uri.getQueryParameter("ua");
	            uid = uri.getQueryParameter("uid");
	        }
		}
	    // id, ap, a and u are required, and TextUtils.isEmpty counts null as empty; ua and uid may
	    // be absent. Failing the check shows a short error toast and closes the activity.
	    if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(ap) && !TextUtils.isEmpty(advertiserKey) && !TextUtils.isEmpty(userKey)) {
			outerLayout = new RelativeLayout(activity);
			outerLayout.setBackgroundColor(0xffffffff);
			// addContentView lays the white outer layout over whatever content the activity
			// already shows, rather than replacing it.
			activity.addContentView(outerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	
			contentLayout = new RelativeLayout(activity);
			outerLayout.addView(contentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			progressBar = new ProgressBar(activity);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			// Added after contentLayout, so it is drawn above it, centred by CENTER_IN_PARENT.
			progressBar.setVisibility(View.GONE);
			outerLayout.addView(progressBar, layoutParams);
			
			showProgress();

			String url = "https://www.offerwall.example/nas/ow/json/app/browser_kakao_init.json.asp";
			url = url + "?os=a";
			// Each value is percent-encoded, for example an ap of "a b" becomes "&ap=a%20b". The
			// id parameter is required above but is not sent in this request.
			url = url + "&ap=" + Uri.encode(ap);
			url = url + "&a=" + Uri.encode(advertiserKey);
			url = url + "&u=" + Uri.encode(userKey);
			url = url + "&ua=" + Uri.encode(userAgent);
			url = url + "&uid=" + Uri.encode(uid);
			AdLoadCallback callback = new AdLoadCallback(this);
			// The outcome of the request is handled by AdLoadCallback, which holds this client.
			new JsonRequest().request(url, callback);
	    } else {
	    	Toast.makeText(activity, "(NB-1) 참여할 수 없습니다.", Toast.LENGTH_SHORT).show();
	    	activity.finish();
	    }
    }
    
	/**
	 * Returns true when the press was used to step back in the web view's history; false when
	 * there is no web view yet or nothing to go back to, leaving the press to the caller.
	 */
	protected boolean goBackIfPossible() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Talks to the advertising-ID binder directly: each call writes the interface token, transacts
	 * by code, and readException rethrows any exception the remote side reported before the result
	 * is read.
	 */
	static final class AdIdService implements IInterface {
		private IBinder remote;
		
		public AdIdService(IBinder binder) {
			this.remote = binder;
		}
		
		public final IBinder asBinder() {
			return this.remote;
		}
	
		public final String getAdvertisingId() throws RemoteException {
			// Parcels come from a pool, so both are recycled in finally whether transact succeeds
			// or throws.
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
				this.remote.transact(1, data, reply, 0);
				reply.readException();
				return reply.readString();
			} finally {
				reply.recycle();
				data.recycle();
			}
		}
		
		public final boolean getLimitAdTracking(boolean flag) throws RemoteException {
			boolean limited = true;
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
				// The request carries the int 1; in the reply, 0 yields false and any other value
				// yields true.
				data.writeInt(1);
				this.remote.transact(2, data, reply, 0);
				reply.readException();
				int value = reply.readInt();
				if (value == 0) {
					limited = false;
				}
				return limited;
			} finally {
				reply.recycle();
				data.recycle();
			}
		}
	}
	
	/**
	 * Turns the asynchronous bind callback into a blocking call: onServiceConnected puts the
	 * binder into a one-slot queue and getBinder takes it, waiting until it arrives.
	 */
	static final class ServiceBinderWaiter implements ServiceConnection {
		private boolean connected = false;
		private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<IBinder>(1);
		
		public final IBinder getBinder() throws InterruptedException {
			// getBinder may be called only once per waiter; a second call throws
			// IllegalStateException.
			if (this.connected)
				throw new IllegalStateException();
			this.connected = true;
			return this.binderQueue.take();
		}
		
		public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
			try {
				this.binderQueue.put(ibinder);
				return;
			} catch (InterruptedException interruptedexception) {
				return;
			}
		}
		
		public final void onServiceDisconnected(ComponentName componentname) {
		
		}
	}
	
	public static final class AdInfo {
		private final String id;
		private final boolean limitAdTracking;
	
		AdInfo(String id, boolean limitAdTracking) {
			this.id = id;
			this.limitAdTracking = limitAdTracking;
		}
		
		public final String getId() {
			return this.id;
		}
	
		public final boolean isLimitAdTrackingEnabled() {
			return this.limitAdTracking;
		}
	}

	
	/**
	 * Blocks its thread while waiting for the binder, so it refuses the main thread: the bind
	 * callback is delivered there, and waiting on it from that thread would never return. Every
	 * failure, including the missing-package and bind errors, leaves through sneakyThrow unchanged
	 * rather than wrapped.
	 */
	protected static NASWallAdvertisingIdClient.AdInfo getAdvertisingInfo(Context context) {
		try {
			Intent intent;
			if (Looper.myLooper() == Looper.getMainLooper())
				throw new IllegalStateException("Cannot be called from the main thread");
			PackageManager packagemanager = context.getPackageManager();
			// getPackageInfo throws NameNotFoundException when the Play Store package is not
			// installed, which ends the call before any bind.
			packagemanager.getPackageInfo("com.android.vending", 0);
			ServiceBinderWaiter servicebinderwaiter = new ServiceBinderWaiter();
			intent = new Intent("com.google.android.gms.ads.identifier.service.START");
			intent.setPackage("com.google.android.gms");
			if (context.bindService(intent, servicebinderwaiter, Context.BIND_AUTO_CREATE)) {
				try {
					AdIdService adidservice = new AdIdService(servicebinderwaiter.getBinder());
					return new AdInfo(adidservice.getAdvertisingId(), adidservice.getLimitAdTracking(true));
				} finally {
					// Unbinds once bound, whether the two remote calls succeed or throw.
					context.unbindService(servicebinderwaiter);
				}
			} else {
				throw new IOException("Google Play connection failed");
			}
		} catch (Throwable thrown) {
			// sneakyThrow itself always throws, so this throw never runs; it only tells the
			// compiler that the method ends here.
			throw sneakyThrow(thrown);
		}
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
