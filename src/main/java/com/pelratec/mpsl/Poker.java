/*
 * Hosts a cocos2d-x native game in an Android activity and bridges it to Google Play services,
 * in-app billing, push registration and other installed apps. Native code calls the static
 * methods, which all act on the single instance stored in mInstance, and Java reports results back
 * through the native methods. The Google sign-in path runs staticConnectGoogle, then onConnected,
 * then GetIdTokenTask, then nativeCallbackLoginByGoogle; resolution and consent screens come back
 * through onActivityResult. The purchase path runs Buy, which launches the billing flow with
 * request code 1001; onActivityResult then sends the purchase to native code and consumes its
 * token on a worker thread. onCreate must have run before any static entry point, and billing
 * calls need mService, which is set only once the bound service connects.
 */
package com.pelratec.mpsl;

import android.accounts.Account;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.plus.Plus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.plugin.PluginWrapper;
import org.cocos2dx.plugin.SwayCocos2dxActivity;
import org.cocos2dx.plugin.facebookPlugin;
import org.json.JSONObject;

public class Poker extends SwayCocos2dxActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
    /**
     * Tag used for every Log call in this class.
     */
    static String logTag = "phyllion";

    /**
     * Request code for the achievements screen, matched in onActivityResult to catch a forced
     * reconnect.
     */
    private static final int REQUEST_ACHIEVEMENTS = 10000;


    /**
     * Set in onCreate and used only by openURL, so openURL works only after onCreate.
     */
    private static Activity webActivity = null;
    /**
     * Stays null until onServiceConnected runs and becomes null again on disconnect. Buy,
     * RequestPurchaseList and RequestCustomGoodPrice catch Exception, so a call made before
     * binding ends in their catch branch; Buy then reports -2.
     */
    IInAppBillingService mService;
    /**
     * Created in onCreate before binding and passed to unbindService in onDestroy.
     */
    ServiceConnection mServiceConn;
    /**
     * Passed to getBuyIntent in Buy and to getPurchases in querySubs; the other billing calls pass
     * getPackageName() instead.
     */
    public static final String MP_PACKAGE_NAME = "com.pelratec.mpsl";
    /**
     * Package whose presence onCreate reports to native code and which staticRequestTsolLaunch
     * opens.
     */
    private static final String TSOL_PACKAGE_ID = "com.pelratec.tsol";
    
    /**
     * Created in onCreate when Play services are available, or lazily inside registerInBackground.
     */
    GoogleCloudMessaging gcm;
    AtomicInteger msgId = new AtomicInteger();
    Context context;

    /**
     * Push registration id, read from preferences in onCreate or written by the
     * registerInBackground worker thread.
     */
    String regid;
    /**
     * Key and version key are written together by storeRegistrationId, so a stored id can be tied
     * to the versionCode it was obtained under.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";

    /**
     * Sender id passed to gcm.register in registerInBackground.
     */
    String SENDER_ID = "YOUR_GCM_SENDER_ID"; // sender id
    /**
     * Built by MakeGoogleApiClient only when GOOGLE_LOGIN is true; the achievement, connect and
     * disconnect methods dereference it without a null check.
     */
    GoogleApiClient mGoogleApiClient;
    /**
     * True while a resolution activity started by onConnectionFailed is open; onActivityResult
     * clears it for REQUEST_CODE_RESOLUTION.
     */
    private boolean mResolvingConnectionFailure = false;
    private static int RC_SIGN_IN = 9001;
    private static final int REQUEST_CODE_RESOLUTION = 5969;
    /**
     * Request code for the consent screen from UserRecoverableAuthException. Its result restarts
     * the token task on RESULT_OK and reports CBG_FAILURE otherwise.
     */
    private static final int RECOVERABLE_REQUEST_CODE = 3599;
    /**
     * Sentinel that doInBackground returns while the consent screen is open, so onPostExecute
     * sends nothing to native code yet.
     */
    private static final String RECOVERABLE_STRING = "recovering";

    public static final String EXTRA_MESSAGE = "message";
    private static final String SERVER_CLIENT_ID = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";
    /**
     * Request code given to the Play services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * Callback types passed as the first argument of nativeCallbackLoginByGoogle.
	 */
	private static final int CBG_OK = 0;
	private static final int CBG_CANCEL = 1;
	private static final int CBG_FAILURE = 2;
	private static final int CBG_DISCONNECTED = 3;

    static final boolean SWAY_LOG_ENABLED_VERSION = true;
    
    /**
     * Compile-time switch; when false, mGoogleApiClient is never built and every Google method
     * that dereferences it would throw.
     */
    static final boolean GOOGLE_LOGIN = true;

    static {
        // Runs once at class load, before any native method below can be called.
        System.loadLibrary("Poker");
    }
    
    /**
     * Implemented in the loaded native library; Java calls these to hand prices, login results,
     * purchases, push data and device facts to the game.
     */
    private native static void nativeInsertNewCurrency(String productID, String currencyCode, String currencyPrice);
    private native static void nativeCallbackLoginByGoogle(int callbackType, final String result);
    private native static void nativeSendPurchaseInfo(final String purchaseJson, final String signatureJson);
    private native static void nativeSendRegId(final String regId);
    private native static void nativeSendNotiMsg(final String tittleJson, final String contentJson, final String serialJson);
    private native static void nativeSendTsolCoupon(final String couponJson);
    private native static void nativeSendTsolCouponAndSendToTitle(final String couponJson);
    private native static void nativeSendPackageExist(int exist);
    private native static void nativeNotifyPurchaseFailed(int failCode);
    private native static void nativeSendFilePath(String path);
    private native static void nativeSendMemory(int totalMemory);
    private native static void nativeRetainJavaObject();
    private native static void nativeResumeEvent();
    private native static void nativeLogStatEvent();
    private native static void nativeDestroyEvent();

    // Subclass for getting Auth/ID Token from Google Play Services.
    public class GetIdTokenTask extends AsyncTask<Void, Void, String>{
 
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Log.d(logTag, "GetIdTokenTask onPreExecute");
        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs off the UI thread because getToken blocks on the network. The result is a
            // token, RECOVERABLE_STRING, or null on any failure.
            String idToken = null;

            // Needs a connected client; startIdTokenTask checks isConnected before starting this
            // task.
            String accountName = Plus.AccountApi.getAccountName(mGoogleApiClient);
            Account account = new Account(accountName, GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
            // The "oauth2:" prefix makes getToken return an OAuth2 access token for this scope,
            // whatever the variable name says.
            String scopes = "oauth2:https://www.googleapis.com/auth/plus.login";
            
            Log.d(logTag, "Account name : " + account + ", scope : " + scopes);
            
            try {
                idToken = GoogleAuthUtil.getToken(getApplicationContext(), account, scopes);
            } catch (final GooglePlayServicesAvailabilityException playEx) {
                // This path leaves idToken null, so onPostExecute reports CBG_FAILURE while the
                // error dialog is still showing. A dialog is made only on the UI thread.
                mInstance.runOnUiThread(new Runnable() {
                    public void run() {
                        GooglePlayServicesUtil.getErrorDialog(
                                playEx.getConnectionStatusCode(),
                                mInstance,
                                0 /* request code */).show();
                    }
                });
            } catch (UserRecoverableAuthException userAuthEx) {
                // Start the user recoverable action using the intent returned by
                // getIntent()
                mInstance.startActivityForResult(userAuthEx.getIntent(), RECOVERABLE_REQUEST_CODE);
                // The real outcome arrives later in onActivityResult under
                // RECOVERABLE_REQUEST_CODE, which starts a fresh task on success.
                idToken = RECOVERABLE_STRING;
            } catch (GoogleAuthException e) {
                // idToken stays null here and after the IOException below, so native code gets
                // CBG_FAILURE.
                Log.d(logTag, "Error retrieving ID token. GoogleAuthException : ", e);
            } catch (IOException e) {
                Log.d(logTag, "Error retrieving ID token. IOException : ", e);
            }

        return idToken;
        }
 
        @Override
        protected void onPostExecute(String result) {
            // Logs only whether a token exists, never its value.
            Log.d(logTag, "ID token: " + (result != null ? "<redacted>" : null));
            // A token goes to native code with CBG_OK, the sentinel sends nothing, and null sends
            // CBG_FAILURE.
            if (result != null) {
                if (!result.equals(RECOVERABLE_STRING)) {
                    nativeCallbackLoginByGoogle(CBG_OK, result);
                }
            } else {
                nativeCallbackLoginByGoogle(CBG_FAILURE, "Post Execute Failed");
            }
        }
    }

    /**
     * Binds billing, registers for push, reports storage path, memory and the install flag to
     * native code, takes a wake lock, builds the Google client and forwards any notification or
     * coupon extras from the launch intent. Static bridges work only once mInstance is assigned
     * below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	// Callbacks run on the main thread and are the only places that set or clear mService.
    	mServiceConn = new ServiceConnection(){
    		@Override
    		public void onServiceConnected(ComponentName name, IBinder service)
    		{
                Log.d(logTag, "connected service!");
    			mService = IInAppBillingService.Stub.asInterface(service);
    		}
    		
    		@Override
    		public void onServiceDisconnected(ComponentName name)
    		{
                Log.d(logTag, "cannot connect service!");
    			mService = null;
    		}
    	};
    	
    	// The explicit package is required because Android 5.0 and later reject implicit service
    	// intents. Binding is asynchronous, so mService is still null when onCreate returns.
    	bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), 
    			mServiceConn, Context.BIND_AUTO_CREATE);
    	
        super.onCreate(savedInstanceState);
        facebookPlugin.onCreate(this);
        Log.d(logTag, "xiuxiu phyllion");
        Log.d(logTag, getPackageName());
        nativeRetainJavaObject();
        
        mInstance = this;

        context = getApplicationContext();

        // Check device for Play Services APK. If check succeeds, proceed with GCM registration.
        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(this);
            regid = getRegistrationId(context);

            // getRegistrationId returns "" both when no id is stored and when the app version
            // changed, and either case registers again. Otherwise the cached id goes straight to
            // native code.
            if (regid.equals("")) {
                registerInBackground();
            } 
            else{
                nativeSendRegId(regid);
            }
        } 
        
        webActivity = this;

        // getExternalFilesDir returns null when external storage is unavailable; the app's own
        // files folder is used then. If the canonical path fails, the absolute one is sent.
        File downloads = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (downloads == null)
            downloads = context.getFilesDir();
        try 
        {
            // The canonical path resolves symbolic links and "..", and that resolved path is what
            // native code receives.
            path = downloads.getCanonicalPath();
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
            path = downloads.getAbsolutePath();
        }
        Log.d(logTag, path);
        nativeSendFilePath(path);

        // Bytes divided by 1048576 give MiB. For example, 3882940 kB becomes 3976130560 bytes,
        // which gives 3791. The -1 failure value divides to 0.
        totalMemory = (int)(getTotalMemory() / 1048576);
        nativeSendMemory(totalMemory);
        
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen and keyboard light on while held.
        wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Tag");
        // The timeout makes the lock release itself after 600000 ms; onDestroy releases it sooner.
        wl.acquire(10*60*1000L /*10 minutes*/);


        // Only builds the client; connecting waits until native code calls staticConnectGoogle.
        if (GOOGLE_LOGIN)
        {
            // Create the Google Api Client with access to Plus and Games
            MakeGoogleApiClient();
        }
        
        
        //noti
        
        Bundle extras = getIntent().getExtras();
        // A notification is forwarded only when title, message and serial are all present. A
        // coupon is independent, and at launch it uses nativeSendTsolCoupon, while onNewIntent
        // uses the send-to-title variant.
        if(extras != null ){
            String msg = extras.getString("noti_msg");
            String title = extras.getString("noti_title");
            String serial = extras.getString("noti_serial");
            if(msg != null && title != null && serial != null){
                nativeSendNotiMsg(title, msg, serial);
            }
            String coupon = extras.getString("mpsl_coupon");
            if(coupon != null){
                Log.d(logTag, "sending tsol coupon : OnCreate");
                nativeSendTsolCoupon(coupon);
            }
        }
        
        // report whether the tsol app is installed
        int exist = 1;
        PackageManager packageManager = getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, which
            // turns the flag to 0.
            packageManager.getPackageInfo(TSOL_PACKAGE_ID, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(logTag, "tsol package does not exist!");
            exist = 0;
        }
        nativeSendPackageExist(exist);
        
        
    }
	
	//Starting Static Function
	public static void MakeGoogleApiClient(){
	    // Reads mInstance, so it must run after onCreate assigns it. Calling it again replaces the
	    // client without disconnecting the old one.
	    mInstance.mGoogleApiClient = new GoogleApiClient.Builder(mInstance)
        .addConnectionCallbacks(mInstance)
        .addOnConnectionFailedListener(mInstance)
        .addApi(Plus.API)
        .addApi(Games.API).addScope(Games.SCOPE_GAMES)
        .addScope(new Scope("https://www.googleapis.com/auth/plus.login"))
        .addScope(new Scope("https://www.googleapis.com/auth/userinfo.email"))
        .build();
	}
	
	public static void staticRequestTsolLaunch(String couponCode){
        // Precondition: the package must be installed, because getLaunchIntentForPackage returns
        // null otherwise and the next line would throw.
        Intent intent = mInstance.getPackageManager().getLaunchIntentForPackage(TSOL_PACKAGE_ID);

        // Same extra key that onCreate and onNewIntent read as a coupon from incoming intents.
        intent.putExtra("mpsl_coupon", couponCode);

        mInstance.startActivity(intent);
	}
	
	public static void staticRequestAchievementLists(){
        // When not connected, nothing is shown and native code is not told.
        if (mInstance.mGoogleApiClient.isConnected()) {
            mInstance.startActivityForResult(Games.Achievements.getAchievementsIntent(mInstance.mGoogleApiClient), REQUEST_ACHIEVEMENTS);
        }
	}
	
	public static void staticConnectGoogle(){
        // Three states: connected fetches a token at once, connecting waits for onConnected, and
        // idle starts connect().
        if (mInstance.mGoogleApiClient.isConnected()){
            Log.d(logTag, "Already connected!");
            // connect() is skipped here, so onConnected will not fire again; the token task is
            // started directly.
            mInstance.startIdTokenTask();
        } else if (mInstance.mGoogleApiClient.isConnecting()){
            Log.d(logTag, "Already connecting!");
        } else{
            Log.d(logTag, "Trying connect google");
            // Asynchronous; the outcome arrives in onConnected or onConnectionFailed.
            mInstance.mGoogleApiClient.connect();
        }
	}
	
	/**
	 * This and the three achievement calls below are fire-and-forget: without a connection they do
	 * nothing, and no result is read.
	 */
	public static void staticRevealAchievement(String achId){
        if (mInstance.mGoogleApiClient.isConnected()){
            Games.Achievements.reveal(mInstance.mGoogleApiClient, achId);
        }
	}
	
	public static void staticUnlockAchievement(String achId){
        if (mInstance.mGoogleApiClient.isConnected()){
            Games.Achievements.unlock(mInstance.mGoogleApiClient, achId);
        }
	}
	
	public static void staticIncrementAchievement(String achId, int steps){
        if (mInstance.mGoogleApiClient.isConnected()){
            // increment adds steps to the current count, while setSteps below sets the count to a
            // given value.
            Games.Achievements.increment(mInstance.mGoogleApiClient, achId, steps);
        }
	}
	
	public static void staticSetStepsAchievement(String achId, int steps){
        if (mInstance.mGoogleApiClient.isConnected()){
            Games.Achievements.setSteps(mInstance.mGoogleApiClient, achId, steps);
        }
	}
	
	
    /**
     * Clears the default account so the next connect asks for an account again, then revokes
     * access. The client is disconnected only inside the revoke callback.
     */
    public static void staticRealDisconnectGoogle(){
       Log.d(logTag, "Trying real disconnect google");
       if (!mInstance.mGoogleApiClient.isConnected()){
          Log.d(logTag, "Already not connected.");
       }
       else if (mInstance.mGoogleApiClient.isConnecting())
       {
           Log.d(logTag, "connecting now.");
       }
       else{
           Plus.AccountApi.clearDefaultAccount(mInstance.mGoogleApiClient);
       
           ResultCallback<Status> resultCallback = new ResultCallback<Status>(){
           @Override
           public void onResult(Status status){
              Log.d(logTag,  "Disconnection completed." );

              // Disconnecting here, after revoke completes, keeps the connection alive for the
              // revoke call itself.
              mInstance.mGoogleApiClient.disconnect();
              }
           };

           Plus.AccountApi.revokeAccessAndDisconnect(mInstance.mGoogleApiClient).setResultCallback(resultCallback);

       }

    }

    @Override
    public void onConnected(Bundle connectionHint) {
    	Log.d(logTag, "Called onConnected.");
        // Fires after every successful connect, including the reconnect made after a resolution.
        startIdTokenTask();
    }

    public void startIdTokenTask(){
           if (!mInstance.mGoogleApiClient.isConnected()){
             Log.d(logTag, "Cannot start to get token. Not connected.");
          } else {
             Log.d(logTag, "Start get id token task..");
             // THREAD_POOL_EXECUTOR lets this task run alongside registerInBackground instead of
             // queuing behind it on the serial executor.
             new GetIdTokenTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
          }
       }
    
    @Override
    public void onConnectionSuspended(int cause) {
    	// Only logged; native code is not told of a suspension.
    	Log.d(logTag, "connect google suspended cause : " + cause);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
       Log.d(logTag, "connect google failed result : " + result);
       
       // The flag stops a second resolution from starting while one is already on screen.
       if (!mResolvingConnectionFailure){
            if (!result.hasResolution()) {
                  // Without a resolution, only an error dialog is shown; native code receives no
                  // callback on this path.
                  GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this, 0).show();
                  return;
            }
            mResolvingConnectionFailure = true;

            // Attempt to resolve error code
            try {
                // The user's choice returns to onActivityResult with REQUEST_CODE_RESOLUTION,
                // which reconnects on RESULT_OK.
                result.startResolutionForResult(this, REQUEST_CODE_RESOLUTION);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
       }
    }

	@Override
    public Cocos2dxGLSurfaceView onCreateView() {
        // The config chooser asks for RGB565 colour, no alpha, a 16-bit depth buffer and an 8-bit
        // stencil buffer.
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // create stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        PluginWrapper.init(this);
        PluginWrapper.setGLSurfaceView(glSurfaceView);
        return glSurfaceView;
    }
    
    public long getTotalMemory() {
        try {
            // ///proc/meminfo读出的内核信息进行解释
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr, 8192);
            // Only the first line is read, which in /proc/meminfo is the MemTotal line, such as
            // "MemTotal: 3882940 kB". Splitting on whitespace gives the number at index 1.
            String memoryLine = br.readLine();
            String[] memoryTokens = memoryLine.split("\\s+");
            for (String token : memoryTokens) {
                // Each token is logged with the whole line as its tag.
                Log.i(memoryLine, token + "\t");
            }
            // Integer.parseInt overflows for values above about 2 TB of kB, and a line that is not
            // numeric throws NumberFormatException, which the catch here does not handle. On
            // IOException the method returns -1.
            long totalMemorySize = Integer.parseInt(memoryTokens[1]) * 1024L;
            br.close();
            return totalMemorySize;
        } catch (IOException e) {
        }
        return -1;
    }
	
    /**
     * Opens the URL in whatever app handles ACTION_VIEW for it, started from the activity saved in
     * webActivity.
     */
    public static void openURL(String url)
    {
    	Intent i = new Intent(Intent.ACTION_VIEW);
    	i.setData(Uri.parse(url));
    	webActivity.startActivity(i);
    }
    
    @Override
    protected void onNewIntent(Intent intent)
    {
        Log.d(logTag, "new intent!");
        
        // Runs when an intent reaches the activity while it already exists; the same extras are
        // read as in onCreate.
        Bundle extras = intent.getExtras();
        if(extras != null ){
            String msg = extras.getString("noti_msg");
            String title = extras.getString("noti_title");
            String serial = extras.getString("noti_serial");
            if(msg != null && title != null && serial != null){
                nativeSendNotiMsg(title, msg, serial);
            }
            String coupon = extras.getString("mpsl_coupon");
            if(coupon != null){
                nativeSendTsolCouponAndSendToTitle(coupon);
            }
        }
    }
    
    /**
     * Returns the stored id, or "" when none is stored or when it was saved under another
     * versionCode. For example, an id saved at version 12 read at version 13 gives "", and a new
     * registration follows.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");

        if (registrationId == ""){
        	Log.d(logTag, "Registration not found.");
            registrationId = "";
        }
        else{
            // Integer.MIN_VALUE as the default means a missing version never matches the current
            // one.
            int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
            int currentVersion = getAppVersion(context);
            if (registeredVersion != currentVersion) {
            	Log.d(logTag, "App version changed.");
                registrationId = "";
            }
        }
        return registrationId;
    }
    
    private SharedPreferences getGCMPreferences(Context context) {
    
        // Reader and writer share this private preference file, named after the class's simple
        // name.
        return getSharedPreferences(Poker.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }
    
    /**
     * The versionCode of the running package; a NameNotFoundException for its own package is
     * rethrown unchecked.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
    
    /**
     * gcm.register blocks, so it runs on the pool. On success the id goes to native code from the
     * worker thread and is saved; on IOException nothing is saved, so the next onCreate tries
     * again.
     */
    private void registerInBackground() {
        new AsyncTask() {
            protected Object doInBackground(Object... params) {
                String msg = "";
				try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    regid = gcm.register(SENDER_ID);
                    msg = "Device registered, registration ID=" + regid;
                    nativeSendRegId(regid);
                    // Persist the regID - no need to register again.
                    storeRegistrationId(context, regid);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }
    
            protected void onPostExecute(Object msg) {
                // msg is always a non-null String, either the success text or the error text.
                Log.d(logTag, msg.toString());
            }
        
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        // Saving the current versionCode beside the id lets getRegistrationId throw the id away
        // after an upgrade.
        int appVersion = getAppVersion(context);
        Log.d(logTag, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // commit writes synchronously, which is acceptable here because it runs on the worker
        // thread.
        editor.commit();
    }
    
    @Override
    protected void onPause()
    {
        // Native code is notified before the framework pause, and the resume notification below
        // also comes before super.onResume.
        nativeLogStatEvent();
        super.onPause();
        // deactivateApp and activateApp in onResume are paired so the app-events logger can track
        // sessions.
        AppEventsLogger.deactivateApp(this);
    }
    
    @Override
    protected void onResume()
    {
        nativeResumeEvent();
        super.onResume();
        AppEventsLogger.activateApp(this);
    }
    
    /**
     * Returns true only for SUCCESS. A user-recoverable error shows a dialog, and any other error
     * finishes the activity; both return false, so push registration is skipped.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.d(logTag, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }
    
    @Override
    protected void onDestroy()
    {
        Log.d(logTag, "onDestroy called.");
        // Native code is told before the framework teardown runs.
        nativeDestroyEvent();
        super.onDestroy();
        if (mServiceConn != null) 
        {
            unbindService(mServiceConn);
        }
            facebookPlugin.onDestory();
        // The lock may already have released itself after its timeout, and releasing a lock that
        // is not held throws, hence the isHeld check.
        if (wl.isHeld())
            wl.release();
    }
    
    
    //In App Billing for v3
    
    public void AlreadyPurchaseItems()
    {
       // Consumes every owned in-app purchase so each item can be bought again. Buy calls this
       // when no buy intent comes back.
       try
       {
          Log.d(logTag, "consuming already purchased.");
          // A null continuation token asks for the first page of owned items.
          Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
          int response = ownedItems.getInt("RESPONSE_CODE");
          // Response 0 means success; any other code is only logged.
          if (response == 0) {

             ArrayList<String> purchaseDataList =
                ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
             String [] consumeTokenArray = new String[purchaseDataList.size()];
             
             for (int i=0; i<purchaseDataList.size(); ++i) {
                String purchaseData = purchaseDataList.get(i);
                JSONObject jo = new JSONObject(purchaseData);

                String purchaseToken = jo.getString("purchaseToken");
                consumeTokenArray[i] = purchaseToken;
                Log.d(logTag, "consuming token.." + consumeTokenArray[i]);
             }
             // Consumption runs on its own thread, so this method returns before any token is
             // consumed.
             asyncConsume(consumeTokenArray);
          }
          else
          {
             Log.d(logTag, "response code : " + response);
          }
       }
       catch (Exception e)
       {
          e.printStackTrace();
       }
    }
    
    /**
     * Static bridge for native code; it needs mInstance set by onCreate.
     */
    public static void staticRequestPurchaseList()
    {
    	mInstance.RequestPurchaseList();
    }
    
    public static void staticRequestCustomGoodPrice(String id)
    {
        mInstance.RequestCustomGoodPrice(id);
    }
    
    /**
     * Queries one product id and sends each returned price to native code exactly as
     * RequestPurchaseList does.
     */
    public void RequestCustomGoodPrice( String id)
    {
        Log.d(logTag, "called request price function");
          
           ArrayList<String> skuList = new ArrayList<String>();
           skuList.add(id);
             
           Bundle querySkus = new Bundle();
           querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
           try
           {
              Bundle skuDetails = mService.getSkuDetails(3, getPackageName(), "inapp", querySkus);

              int response = skuDetails.getInt("RESPONSE_CODE");
              // A non-zero response is only logged; native code gets no price and no failure
              // callback.
              if ( response == 0) {
                 ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                 
                 for (String thisResponse : responseList)
                 {
                    JSONObject object = new JSONObject(thisResponse);
                    String sku = object.getString("productId");
                    String price = object.getString("price");
                    
                    String currencyCode = object.getString("price_currency_code");
                    // Micros are only logged. For example, 1990000 micros means 1.99 in
                    // price_currency_code; native code receives the formatted price string
                    // instead.
                    long AmountMicros = object.getLong("price_amount_micros");
                    Log.d(logTag, "id is " + sku);
                    Log.d(logTag, "price is " + price);
                    Log.d(logTag, "currency is " + currencyCode);
                    Log.d(logTag, "amount micro is " + AmountMicros);
                    // native insert price
                {
                     nativeInsertNewCurrency(sku, currencyCode, price);
                }
                 }
              }
              else
              {
                 Log.d(logTag, String.valueOf(response));
              }
           }
           catch (Exception e)
           {
              e.printStackTrace();
              Log.d(logTag, "failed by" + e);
           }
        
    }
    
    /**
     * Prices a fixed list of product ids in a single request; an id missing here never gets a
     * price in native code.
     */
    public  void RequestPurchaseList()
    {
       Log.d(logTag, "called function");
          
           ArrayList<String> skuList = new ArrayList<String>();
           skuList.add("diamond_1");
           skuList.add("diamond_2");
           skuList.add("diamond_4");
           skuList.add("diamond_5");
           skuList.add("diamond_10");
           skuList.add("diamond_12");
           skuList.add("diamond_20");
           skuList.add("diamond_60");
           skuList.add("diamond_120");
           skuList.add("diamond_200");
           skuList.add("sub_2");
           skuList.add("limited_1");
           skuList.add("limited_2");
           skuList.add("limited_3");
           skuList.add("limited_4");
           skuList.add("limited_pack_1_999");
           skuList.add("max_cost_pack");
             
           Bundle querySkus = new Bundle();
           querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
           try
           {
              Bundle skuDetails = mService.getSkuDetails(3, getPackageName(), "inapp", querySkus);

              int response = skuDetails.getInt("RESPONSE_CODE");
              if ( response == 0) {
                 ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                 
                 for (String thisResponse : responseList)
                 {
                    JSONObject object = new JSONObject(thisResponse);
                    String sku = object.getString("productId");
                    String price = object.getString("price");
                    
                    String currencyCode = object.getString("price_currency_code");
                    long AmountMicros = object.getLong("price_amount_micros");
                    Log.d(logTag, "id is " + sku);
                    Log.d(logTag, "price is " + price);
                    Log.d(logTag, "currency is " + currencyCode);
                    Log.d(logTag, "amount micro is " + AmountMicros);
                    // native insert price
                {
                     nativeInsertNewCurrency(sku, currencyCode, price);
                }
                 }
              }
              else
              {
                 Log.d(logTag, String.valueOf(response));
              }
           }
           catch (Exception e)
           {
              e.printStackTrace();
              Log.d(logTag, "failed by" + e);
           }
        
    }
    
    /**
     * Static bridge for native code; it starts the purchase flow on mInstance.
     */
    public static void staticBuy(String id)
    {
        mInstance.Buy(id);
    }
    
    public static void staticQuerySubs(String id_item)
    {
    	mInstance.querySubs(id_item);
    }

    /**
     * Reads subscriptions owned under MP_PACKAGE_NAME; the three lists are parallel, so index i of
     * each describes the same purchase.
     */
    public void querySubs(String id_item)
    {
    	try{
			Bundle ownedItems = mService.getPurchases(3, MP_PACKAGE_NAME, "subs", null);
			
			int response = ownedItems.getInt("RESPONSE_CODE");
			if (response == 0) {
				ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE");
				String continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");

				for (int i = 0; i < purchaseDataList.size(); ++i) {
					String purchaseData = purchaseDataList.get(i);
					String signature = signatureList.get(i);
					String sku = ownedSkus.get(i);
				}
			}
    	} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Failure codes sent to native code across the purchase flow: -1 means no buy intent, -2 means
     * an exception here, -3 means the result was not OK, -4 means an unmatched request code, 0
     * means a failure handling the data, and a positive value is the billing response code.
     */
    public void Buy(String id_item)
    {
    	
       Log.d(logTag, "called buy");
        try
        {
           Log.d(logTag, id_item);
           // The last argument is the developer payload string attached to the purchase.
           Bundle buyIntentBundle = mService.getBuyIntent(3, MP_PACKAGE_NAME,
                                                          id_item,
                                                          "inapp", "monsterpoker");
           PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
           // RESPONSE_CODE in this bundle is not read; a missing BUY_INTENT alone picks the
           // fallback path.
           if (pendingIntent != null) 
           {
              Intent intent = new Intent();
              // Request code 1001 is the one onActivityResult matches to read the purchase result.
              startIntentSenderForResult(pendingIntent.getIntentSender(),
                                         1001, intent, 
                                         0, 
                                         0, 
                                         0);
              Log.d(logTag, "tried buying!");
          }
           else
           {
        	   Log.d(logTag, "pendingIntent null...");
        	   // Consuming owned items first lets a later Buy of the same item succeed; native
        	   // code is still told -1 for this attempt.
        	   AlreadyPurchaseItems();
        	   nativeNotifyPurchaseFailed(-1);
           }
       }
        catch (Exception e)
        {
        	e.printStackTrace();
        	nativeNotifyPurchaseFailed(-2);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
       Log.d(logTag, "called onactivity result. requestCode : " +requestCode + ", resultCode : " + resultCode);
       
       // The Facebook plugin sees every result before the request-code dispatch below.
       facebookPlugin.onActivityResult(requestCode, resultCode, data);
       if ( requestCode == REQUEST_CODE_RESOLUTION )
        {
           // Cleared on every outcome so the next connection failure can start a new resolution.
           mResolvingConnectionFailure = false;
           
           if (resultCode == RESULT_OK)
            {
              // Avoids calling connect again while a connection is pending or already up.
              if (mGoogleApiClient.isConnecting() || mGoogleApiClient.isConnected()) {
                 Log.d(logTag, "it's already connected to google.");
              } else {
                 Log.d(logTag, "trying reconnecting...");
                 mGoogleApiClient.connect();
                }
            }
           else
            {
              String result = "Code : " + resultCode;
              nativeCallbackLoginByGoogle(CBG_FAILURE, result);
            }
        }
       else if (requestCode == RECOVERABLE_REQUEST_CODE)
        {
           if (resultCode == RESULT_OK)
            {
              Log.d(logTag, "recoverable request ok.");
              mInstance.startIdTokenTask();
            } 
           else 
            {
              Log.d(logTag, "recoverable request failed. Code : " + resultCode);
              String result = "Code : " + resultCode;
              nativeCallbackLoginByGoogle(CBG_FAILURE, result);
            }
        } 
       else if (requestCode == REQUEST_ACHIEVEMENTS)
        {
           Log.d(logTag, "Request Achievement callback");
           // The Games screen returned RESULT_RECONNECT_REQUIRED, so the client is disconnected
           // and native code gets CBG_DISCONNECTED.
           if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED){
              Log.d(logTag, "disconnected with Request Achievement");
              
              if (mInstance.mGoogleApiClient.isConnected()) {
                 mInstance.mGoogleApiClient.disconnect();
               }
              nativeCallbackLoginByGoogle(CBG_DISCONNECTED, "disconnected By code");
           }
        }
       
       else if (requestCode == 1001)
        {
            // A missing RESPONSE_CODE extra defaults to 0, which counts as success.
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
 
            if (resultCode == RESULT_OK)
            {
               Log.d(logTag, "activity ok!");
               if (responseCode == 0) 
               {
                  Log.d(logTag, "response ok!");
                  Log.d(logTag, purchaseData);
                  Log.d(logTag, dataSignature);
                  // A one-element array lets this path share asyncConsume with
                  // AlreadyPurchaseItems.
                  String [] consumeTokenArray = new String[1];
                  try 
                  {
                     // Native code receives the purchase and its signature before consumption
                     // starts. If parsing the JSON fails afterwards, native code also gets failure
                     // 0.
                     nativeSendPurchaseInfo(purchaseData, dataSignature);
                     JSONObject jo = new JSONObject(purchaseData);
                     consumeTokenArray[0] = jo.getString("purchaseToken");
                     asyncConsume(consumeTokenArray);
                 }
                  catch (Exception e)
                   {
                      e.printStackTrace();
                      nativeNotifyPurchaseFailed(0);
                  }
               }
               else
               {
                  Log.d(logTag, "failed.. response not ok");
                  nativeNotifyPurchaseFailed(responseCode);
               }
            }
            else
            {
               Log.d(logTag, "failed. result not ok");
               nativeNotifyPurchaseFailed(-3);
            }
       }
       else
        {
           Log.d(logTag, "failed. request code not 1001");
           nativeNotifyPurchaseFailed(-4);
       }
    }
    
    /**
     * Runs on the asyncConsume thread because consumePurchase is a blocking binder call. Null or
     * empty tokens are skipped, and the result is only logged.
     */
    void consume(final String token) 
    {
       try {
          if ((token == null) || (token.equals("")))
          {
          } 
          else 
          {
             Log.d(logTag, "Consuming token: " + token);
             
             int response = mService.consumePurchase(3, getPackageName(), token);
             if (response == 0) 
             {
                Log.d(logTag, "Consuming success!");
             }
             else
             {
                Log.d(logTag, "Consuming failed!");
             }
          }
       } catch (RemoteException e) {
          e.printStackTrace();
       }
    }
    
    /**
     * Starts one new thread per call, which consumes the tokens one after another in array order.
     */
    public void asyncConsume(final String [] tokenArray)
    {
       new Thread(new Runnable() {
          public void run() {
             for (String token : tokenArray) {
                consume(token);
             }
          }
       }).start();
    }
    
    /**
     * Assigned in onCreate; every static bridge and GetIdTokenTask reach the activity through it.
     */
    static Poker mInstance;
    
    int memory;
    /**
     * Total device memory in MiB, computed in onCreate from getTotalMemory.
     */
    int totalMemory;
    
    /**
     * Download folder path that onCreate sends to native code.
     */
    String path;
    
    /**
     * Acquired with a timeout in onCreate and released in onDestroy if still held.
     */
    PowerManager.WakeLock wl;
    
}
