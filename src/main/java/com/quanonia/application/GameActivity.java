/*
 * Hosts a native game engine in an Android NativeActivity and connects it to the platform's
 * window, permission, storage, lifecycle and input services. onCreate decides which storage
 * permissions are needed, initialises NativeBridge and the Java subsystems, and then starts the
 * permission flow. That flow runs from activityRequestPermissions through
 * onRequestPermissionsResult (or the settings screen via onActivityResult) to postPermissionsOK,
 * which checks the OBB file and signals the engine through nativePermissionCheckedOk and
 * nativeDataOk. Lifecycle callbacks fan out to the audio threads, Input, IAPManager, VideoViewer
 * and KrmListeners.mActivityListeners. The static fields mHasFocus and REQUEST_PERMISSION_RESULT
 * are shared between the UI thread and engine threads.
 */
package com.quanonia.application;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NativeActivity;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;

import com.quanonia.karisma.R;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public class GameActivity extends NativeActivity implements SensorEventListener{
	public LinearLayout linearFullScreen;
	/** Finishes the activity when the application's shutdown broadcast is received */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	
	public FrameLayout framelayout;

	private static final int OBB_DOWNLOADER_RESULT = 5555;
	private static final int REQUEST_APP_SETTINGS = 166;
	private static Activity myActivity;
    /**
     * Permissions that must be granted before the game continues; filled only by
     * AddReadWritePermissions when the OBB folder probe fails, and empty means no request is made.
     */
    ArrayList<String> listDangerousPermission = new ArrayList<String>();

	/**
	 * Written last in onWindowFocusChanged and read by GetFocus and IsForeground from other
	 * threads.
	 */
	public static boolean mHasFocus = true;
	public static int GET_PERMISSION_REQUEST_ID;
	/**
	 * Handshake between AskForPermissionsSync and onRequestPermissionsResult: 0 means pending, 1
	 * granted and -1 denied; volatile so the polling thread sees the UI thread's write.
	 */
	public static volatile int REQUEST_PERMISSION_RESULT;
	static boolean lBreak;
	static boolean lIgnoreAll;
	@SuppressWarnings("deprecation")
	public static ClipboardManager mClipboard;
	
	// SUBSYSTEM DEFINE
	
	public IAPManager mIAPManager;
	public WebManager webManager = null;
	public TextQueryManager mTextQueryManager;
	public BluetoothManager mBlueToothManager;
	public AudioThread mAudioThread;
	public AudioInThread mAudioInThread;

    public FrameLayout videoFramelayout;
    public VideoViewer mVideoViewer = null;
    /**
     *  Data from the Manifest.
     */
    @SuppressWarnings("unused")
	public static String GetMetaData(String name){
        // Reads the application's manifest meta-data through the owner activity registered with
        // NativeBridge, and returns null when the package lookup fails.
        try {
            Bundle aBundle = NativeBridge.mOwnerActivity.getPackageManager().getApplicationInfo(
                    NativeBridge.mOwnerActivity.getPackageName(),
                    PackageManager.GET_META_DATA
            ).metaData;
            return aBundle.getString(name);
        } catch (final PackageManager.NameNotFoundException ne) {
        }
        return null;
    }

    /**XXX: platform dependent methods:
     * 	AskForPermissionsSync
	 * 	GetActivity
	 *	GetClass
	 *	GetFocus
	 *	GetFrameLayout
	 *	IsForeground
	 */
    
	@SuppressWarnings("deprecation")
	public static boolean isGranted(final String permission) {
	    return androidx.core.content.ContextCompat.checkSelfPermission(NativeBridge.mOwnerActivity, permission) == PackageManager.PERMISSION_GRANTED;
	}
	
	/**
	 * Ands the result of every single check, so one denied permission gives false and an empty
	 * array gives true.
	 */
	public static boolean isGranted(final String[] permissions) {
		boolean granted = true;
	    for (String permission : permissions)
	        granted &= isGranted(permission);
	    return granted;
	}
	@SuppressWarnings("deprecation")
	public static boolean AskForPermissionsSync(final String[] permission) {
	    // Already granted permissions return true at once without posting a request.
	    if (!isGranted(permission)) {
	    	REQUEST_PERMISSION_RESULT = 0;
	    	// The request is posted to the main looper because ActivityCompat.requestPermissions
	    	// has to run on the UI thread, while this method may be called from an engine thread.
	    	Handler handler = new Handler(NativeBridge.mOwnerActivity.getMainLooper());
	    	handler.post(new Runnable() {
				@Override
				public void run() {
					ActivityCompat.requestPermissions(NativeBridge.mOwnerActivity, permission, GET_PERMISSION_REQUEST_ID);
				}
			});
	   
	    	// Waits only on a non-main thread after engine init; blocking the main thread would
	    	// stop the result callback from ever running. On the main thread the result is still
	    	// 0, so the method returns false.
	    	if (Looper.myLooper() != Looper.getMainLooper() && NativeBridge.mKarismaInitDone){
		        // Polls every 100 ms until onRequestPermissionsResult writes 1 or -1.
		        while (REQUEST_PERMISSION_RESULT == 0) {
		            try {
		                Thread.sleep(100);
		            } catch (Exception ignored) {
		                // Do nothing.
		            }
		        }
	    	}
	        return REQUEST_PERMISSION_RESULT == 1;
	    }
	    return true;
	}
	static public boolean GetFocus(){
		return mHasFocus;
	}
    static public int GetIcon(){
        return R.mipmap.icon;
    }
    static public int GetNotificationIcon(){
        return R.drawable.notification_icon;
    }
    
	public static int GetAppName() {
		return R.string.app_name;
	}
    public void ShowPopupExitGame()
    {
        // Guard flag so repeated back presses open only one dialog; it is cleared by No or cancel,
        // while Yes quits.
        if (mShowingExitPopup) {
            return;
        }
        mShowingExitPopup = true;

        runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(NativeBridge.mOwnerActivity);

                // nativeTranslate hands back the key itself when it has no translation; for
                // example, "YES" returned unchanged makes the text fall back to R.string.yes.
                String EXIT_APPLICATION_TEXT = NativeBridge.nativeTranslate("EXIT_APPLICATION_TEXT");
                if (EXIT_APPLICATION_TEXT.compareTo("EXIT_APPLICATION_TEXT") == 0){
                    EXIT_APPLICATION_TEXT = getResources().getString(R.string.exit);
                }
                String YES_TEXT = NativeBridge.nativeTranslate("YES");
                if (YES_TEXT.compareTo("YES") == 0){
                    YES_TEXT = getResources().getString(R.string.yes);
                }
                String NO_TEXT = NativeBridge.nativeTranslate("NO");
                if (NO_TEXT.compareTo("NO") == 0){
                    NO_TEXT = getResources().getString(R.string.no);
                }
                builder.setMessage(EXIT_APPLICATION_TEXT);
                builder.setCancelable(true)
                        .setPositiveButton(YES_TEXT, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                forceQuit();
                            }
                        })
                        .setNegativeButton(NO_TEXT, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                mShowingExitPopup = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                mShowingExitPopup = false;
                            }
                        })
                        .show();
            }
        });
    }
    
    @SuppressLint("ObsoleteSdkInt")
    public void activityRequestPermissions() {
        // Marks permissions as unchecked and, when a request is needed, tells the engine they are
        // not yet OK; the answer arrives in onRequestPermissionsResult, which leads to
        // postPermissionsOK or the error dialog.
        NativeBridge.permissionsChecked = false;
        if (listDangerousPermission.size() > 0) {
        	nativePermissionCheckedOk(false);
        	String[] permissions = new String[listDangerousPermission.size()];
        	ActivityCompat.requestPermissions(this, listDangerousPermission.toArray(permissions), 111);
        } else {
        	// No need to check
        	postPermissionsOK();
        }
    }
    @SuppressWarnings("deprecation")
    private void AddReadWritePermissions(){
    	// The contains checks keep the list free of duplicates if this runs more than once.
    	if (!listDangerousPermission.contains(android.Manifest.permission.READ_EXTERNAL_STORAGE))
    		listDangerousPermission.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
    	if (!listDangerousPermission.contains(android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
    		listDangerousPermission.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @SuppressLint("ObsoleteSdkInt")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

    	// Storage permissions are only requested when the OBB folder is not writable
    	try {
	    	File obbDir = getObbDir();
	    	File probeFile = new File(obbDir, "obb_folder_check.txt");
	    	boolean can_write_obb = true;
	    	// Probes writability by creating and deleting a file in the OBB folder; a probe file
	    	// that already exists (createNewFile returns false) also counts as not writable, and
	    	// so does any exception.
	    	if (probeFile.createNewFile()) {
				if (!probeFile.delete())
					can_write_obb = false;
			} else {
				can_write_obb = false;
			}
	    	if (!can_write_obb) {
	    		AddReadWritePermissions();
	    	}
    	} catch(Exception e) {
    		AddReadWritePermissions();
    	}

        // Create internal folders if not available
        getExternalFilesDir(null);

    	
    	// Window flags and requestWindowFeature must be set before super.onCreate creates the
    	// native content and before setContentView, or the platform rejects the feature request.
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	
        // Must come before anything that reads NativeBridge.mOwnerActivity, such as GetMetaData,
        // isGranted or verifyInstaller.
        NativeBridge.init(this);
        
        NativeBridge.nativeSendLogParams(false);
        
        setFullscreen();
        setNoTitle();
        super.onCreate(savedInstanceState);
        
        myActivity = this;
        mClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        
        // SUBSYSTEMS INIT
        
        mInputController = new Input(this);
        mTextQueryManager = new TextQueryManager();
        
        
		linearFullScreen = new LinearLayout(this);
		linearFullScreen.setOrientation(LinearLayout.VERTICAL);
		
		// Main frame layout
		framelayout = new FrameLayout(this);
		videoFramelayout = new FrameLayout(this);

        // framelayout becomes the root view; onWindowFocusChanged later resizes it to the native
        // display size, and GetFrameLayout exposes it.
        setContentView(framelayout);
        
        mIAPManager = new IAPManager(savedInstanceState);
        webManager = new WebManager(this);
        
        mVideoViewer = new VideoViewer(this);
        
        registerReceiver(receiver, new IntentFilter(getApplicationContext().getPackageName() + ".action.SHUTDOWN"));
        
        NetworkUtils.RegisterNetworkReceiver();
        
        KrmListeners.LaunchLVL();
        
        Configuration configuration = this.getBaseContext().getResources().getConfiguration();
        this.getApplicationContext().createConfigurationContext(configuration);
        
        // Runs last, after every subsystem exists, because the permission path can reach checkOBB
        // and the native data callbacks.
        activityRequestPermissions();
        verifyInstaller();
    }

    public void onErrorPermission(){
    	onErrorPermissionDialog();
    }
    
    public void onErrorPermissionDialog() {
		// A non-cancelable dialog whose only button opens the app settings; the "@string/APP_NAME"
		// placeholder in the message is replaced with the app name.
		new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert).setIcon(R.mipmap.icon).setCancelable(false).setTitle(R.string.permission_title).setMessage(getString(R.string.permission_needed).replace("@string/APP_NAME", getString(R.string.app_name))).setPositiveButton(R.string.app_configuration, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				gotoGameSettings();
			}
		}).show();
    }

	public void gotoGameSettings() {
		Intent myAppSettings = new Intent();
		myAppSettings.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		myAppSettings.setData(Uri.fromParts("package", getApplicationContext().getPackageName(), null));
		// The result comes back to onActivityResult with REQUEST_APP_SETTINGS, where the
		// permissions are checked again.
		startActivityForResult(myAppSettings, REQUEST_APP_SETTINGS);
	}
	
	/**
	 * Returns false and starts the downloader activity when the OBB file is missing; the
	 * downloader's result re-enters through onActivityResult. When the file exists, the engine is
	 * told that its data is ready before returning true.
	 */
	public boolean checkOBB() {
        // Does OBB file exist?
        boolean obbExists = KrmListeners.ObbDoesFileExist(this, "main.20701001." + this.getPackageName() + ".obb", -1L, false);
        if (!obbExists) {
            Intent intent = new Intent(this, KrmListeners.GetOBBDownloaderActivityClass());
            startActivityForResult(intent, OBB_DOWNLOADER_RESULT);
            return false;
        }
        else {
           	nativeDataOk();
		}
        return true;
	}
	
    @Override
    protected void onDestroy() {
        // Teardown ends in System.exit(0), so the whole process stops rather than only the
        // activity; listeners must release their resources here.
        unregisterReceiver(receiver);
        mIAPManager.onDestroy();
        for (IActivityListener listener: KrmListeners.mActivityListeners){
        	listener.onDestroy();
        }
        super.onDestroy();
        System.gc();
        System.exit(0);
    }

    @Override
    public void onLowMemory() {
    }

    @SuppressWarnings("deprecation")
	@Override
    protected void onPause() {
       // Audio is paused before the listeners and the video are notified, and super.onPause runs
       // last.
       if(mAudioThread != null)
            mAudioThread.PauseSound();
       if(mAudioInThread != null)
            mAudioInThread.PauseRecord();
       mInputController.onPause();

       for (IActivityListener listener: KrmListeners.mActivityListeners){
    	   listener.onPause();
       }
       
       mVideoViewer.OnPause();
       super.onPause();
    }

    @Override
    public boolean onSearchRequested() {
        // Returning true without starting a search stops the search key from opening a search UI.
        return true;
    }

    @Override
    protected void onResume() {
        // In onResume super runs first, the reverse of onPause, and only then are audio, input,
        // video and listeners resumed.
        super.onResume();
            
        if(mAudioThread != null)
        	mAudioThread.ResumeSound();
        if(mAudioInThread != null)
        	mAudioInThread.ResumeRecord();
        
        mInputController.onResume();
        mVideoViewer.OnResume();
    	for (IActivityListener listener: KrmListeners.mActivityListeners){
	    	listener.onResume();   	
	    }
     }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * saves the current state of the application
     * 
     * @param outState
     *            Bundle to save the state
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        for (IActivityListener listener: KrmListeners.mActivityListeners){
    	   listener.onSaveInstanceState(outState);
        }
    }

    /**
     * Called by the system when the device configuration changes; in order for this
     * configuration change to be delivered a "android:configChanges" manifest attribute is needed.
     */
     @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		int navHidden = newConfig.navigationHidden;
		// Maps the navigation state to the engine's keyboard flag: NAVIGATIONHIDDEN_NO gives 0 and
		// NAVIGATIONHIDDEN_YES gives 1, while undefined and other values leave it unchanged.
		switch (navHidden) {
		case Configuration.NAVIGATIONHIDDEN_NO:
			Input.setKeyboardVisible(0);
			break;
		case Configuration.NAVIGATIONHIDDEN_UNDEFINED:
			//
			break;
		case Configuration.NAVIGATIONHIDDEN_YES:
			Input.setKeyboardVisible(1);
			break;
		default:
			break;
		}
	}
     
    @Override
	public void onStart() {
		super.onStart();
	    mIAPManager.onStart();
	    for (IActivityListener listener: KrmListeners.mActivityListeners){
    	   listener.onStart();
        }
	}
    
    @Override
    public void onStop() {
    	super.onStop();
 	    mIAPManager.onStop();
	    for (IActivityListener listener: KrmListeners.mActivityListeners){
     	   listener.onStop();
         }
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    	KrmListeners.ProcessNotificationsIntent(intent);
    };

    public void setFullscreen() {
        // Sets the same no-title feature as setNoTitle and the fullscreen flag already added in
        // onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void setNoTitle() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @SuppressLint("ObsoleteSdkInt")
	public void setImmersive(){
    	// Sticky immersive mode hides the status and navigation bars and lets them come back only
    	// briefly after a swipe; it is reapplied on each focus gain and after the data becomes
    	// ready.
    	getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
    		| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    		| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    	);
    }
    @SuppressWarnings("deprecation")
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);           
    	// Resizes the root layout to the engine's display size each time focus changes; this is
    	// skipped while the layout has no params.
    	FrameLayout.LayoutParams lp = ((android.widget.FrameLayout.LayoutParams) framelayout.getLayoutParams());
    	if (lp != null) {
    		lp.width = nativeGetDisplayWidth();
	    	lp.height = nativeGetDisplayHeight();
	    	framelayout.setLayoutParams(lp);
    	}
    	// Audio follows window focus as well as the lifecycle, so a dialog or overlay that takes
    	// focus also pauses playback and recording.
    	if (hasFocus){
   	       if(mAudioThread != null)
    	        mAudioThread.ResumeSound();
    	       if(mAudioInThread != null)
                mAudioInThread.ResumeRecord();
    	} else {
    	       if(mAudioThread != null)
                mAudioThread.PauseSound();
    	       if(mAudioInThread != null)
                mAudioInThread.PauseRecord();
    	}

        if (hasFocus) {
        	setImmersive();
        }
        GameActivity.mHasFocus = hasFocus;
    }

    public static boolean IsMultiThread()
    {
        return true;
    }

    public static Activity GetActivity()
    {
        return myActivity;
    }

    public static Class<?> GetClass()
    {
        return GameActivity.class;
    }
    
    public static FrameLayout GetFrameLayout(){
    	// Reads from NativeBridge.mOwnerActivity and not from myActivity, so it depends on
    	// NativeBridge.init having run.
    	return NativeBridge.mOwnerActivity.framelayout;
    }
    
    public static boolean hasStorage() {
		String state = Environment.getExternalStorageState();

		// A read-only mount also counts as available storage.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return true;
		}
		return false;
	}

    private void setSustainedPerformanceMode() {
		// Sustained performance mode exists only from API level N, and it is enabled only when
		// PowerManager reports support.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			PowerManager manager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			if (manager.isSustainedPerformanceModeSupported()) {
				this.getWindow().setSustainedPerformanceMode(true);
				Log.d("krm_java", "setSustainedPerformanceMode enabled");
			}
		}
	}

	public static boolean IsForeground() {
		return mHasFocus;
	}
	
	public int handleNativeError(String msg, boolean close, boolean showIgnore) {
		if (!close)
			forceQuit();
		// Resets the result flags before the dialog is posted; the return value is 1 when lBreak
		// is set, 2 when lIgnoreAll is set, and 0 otherwise.
		lIgnoreAll = false;
		lBreak = false;
		final GameActivity activity = this;
		// The latch lets the calling thread block until the user presses Continue; the Quit button
		// and cancelling call forceQuit instead of counting down.
		final CountDownLatch sync = new CountDownLatch(1);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage(msg);
				if (showIgnore) {
					builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							sync.countDown();
						}
					});
				} else {
					builder.setPositiveButton("Quit", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							activity.forceQuit();
						}
					});
				}
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						activity.forceQuit();
					}
				});
				builder.show();
			}
		});
		// Blocks only after engine init; before that, the method returns at once while the dialog
		// is still showing.
		if (NativeBridge.mKarismaInitDone) {
			try {
				sync.await();
			} catch (InterruptedException ignored) {
			}
		}
		if (lBreak) return 1;
		if(lIgnoreAll) return 2;
		return 0;
	}
    
     // ************************************************************
     // ************************************************************
     // ***************      INPUT CALLBACKS   *********************
     // ************************************************************
     // ************************************************************
     
	private boolean 	mShowingExitPopup = false;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == OBB_DOWNLOADER_RESULT) {
        	// When the downloader returns, checkOBB checks the file again and relaunches the
        	// downloader while it is still missing. Once it exists, the engine is signalled and
        	// immersive mode is restored; the result then also goes to the IAP manager and
        	// listeners.
        	if (checkOBB()) {
        		nativeDataOk();
        		setImmersive();
        	}	
        } else if (REQUEST_APP_SETTINGS == requestCode) {
        	// Returns early, so the IAP manager and listeners never see the settings result. The
        	// permissions are checked again: still missing shows the dialog again, else the game goes on.
        	if (listDangerousPermission != null && !isGranted(listDangerousPermission.toArray(new String[0]))) {
        		onErrorPermissionDialog();
        	} else {
        		postPermissionsOK();
        	}
        	return;
        }
    	// Results other than the settings screen reach the IAP manager first and then every
    	// activity listener in list order.
    	mIAPManager.onActivityResult(requestCode, resultCode, data);
    	for (IActivityListener listener: KrmListeners.mActivityListeners){
    		listener.onActivityResult(requestCode, resultCode, data);
    }
    }
    
    public final void forceQuit(){
        if(mAudioThread != null)
             mAudioThread.PauseSound();
        if(mAudioInThread != null)
            mAudioInThread.PauseRecord();
        // Audio is paused and the IAP manager notified before finish(), which leads to onDestroy
        // and the process exit.
        mIAPManager.forceQuit();
        finish();
    }
    
    // ** INPUT **
    public Input mInputController;

    /**
     * Called when a key was pressed down; the event is first handed to the input controller,
     * which decides whether it is consumed, ignored or passed on to the default handling.
     * 
     * @param keyCode the value of the pressed key
     * @param event a description of the event with all associated data.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
		// Input returns a three-way result: ordinal 0 consumes the event (true), 2 passes it to
		// the default handling, and any other value reports it as not handled (false). For
		// example, an ordinal of 1 returns false without calling super.
		int ordinal = mInputController.onKeyDown(keyCode, event).ordinal();
		if (ordinal != 0) {
			if (ordinal != 2)
				return false;
			else
				return super.onKeyDown(keyCode, event);
		} else {
			return true;
		}
    }

    /**
     * @see #onKeyDown(int, KeyEvent)
     * 
     * @return true if the event was handled, false if it wasn't.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Uses the same ordinal mapping as onKeyDown.
		int ordinal = mInputController.onKeyUp(keyCode, event).ordinal();
		if (ordinal != 0) {
			if (ordinal != 2)
				return false;
			else
				return super.onKeyUp(keyCode, event);
		} else {
			return true;
		}
    }
    
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
    	// Uses the same ordinal mapping as onKeyDown.
    	int ordinal = mInputController.onKeyLongPress(keyCode, event).ordinal();
		if (ordinal != 0) {
			if (ordinal != 2)
				return false;
			else
				return super.onKeyLongPress(keyCode, event);
		} else {
			return true;
		}
    }
    
    @Override
    public void onBackPressed(){
    	// Super is not called, so the default back action that finishes the activity never runs;
    	// Input decides what happens, for example ShowPopupExitGame.
    	Input.onBackPressed();
    }
    
    // Sensor listener, forwarded to the input controller
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
	    mInputController.onAccuracyChanged(sensor, accuracy);
	}
    // Sensor listener, forwarded to the input controller
    @Override
    public void onSensorChanged(SensorEvent event) {
    	mInputController.onSensorChanged(event);
    }

    // Dispatched events
    // You'll usually return true from an event handler when you want to indicate that you have consumed the event (or your processing in some other way.)
    
    public static boolean verifyInstaller() {
        PackageManager pm = NativeBridge.mOwnerActivity.getApplicationContext()
                .getPackageManager();
        String installationSource = pm
                .getInstallerPackageName(NativeBridge.mOwnerActivity.getApplicationContext().getPackageName());

        // A null installer name gives false, and so does any installer whose package name does not
        // start with the given prefix.
        return (installationSource != null && installationSource
                .startsWith("com.android.vending"));

    }

	/**
     * Called when a touchscreen event is dispatched to the activity. This is first called, even before
     * the event is dispatched to the view currently having focus.
     * @param event the touch event
     * @return return true if the touch event is consumed, otherwise return false
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // Every touch goes to Input before any view sees it, and Input's boolean becomes the
        // result directly.
        return mInputController.dispatchTouchEvent(event);
    }

	/**
     * Called when a generic motion event was not handled by any of
     * the views inside of the activity, such as a trackball or joystick.
     * @param event the generic motion event
     * @return return true if the generic motion event is consumed, otherwise return false
     */
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
    	// Uses the same ordinal mapping as onKeyDown.
    	int ordinal = mInputController.dispatchGenericMotionEvent(event).ordinal();
		if (ordinal != 0) {
			if (ordinal != 2)
				return false;
			else
				return super.dispatchGenericMotionEvent(event);
		} else {
			return true;
		}
    }
    
    /**
     * ===== METHODS ADDED TO HANDLE DISPATCH EVENTS IN THE ENGINE ===== 
     */

	/**
	 * Passes a touch event to the registered touch listeners until one handles it.
	 * @param event
	 * @return true if the touch event is handled, otherwise return false
	 */
	public boolean dispatchTouchToListeners(MotionEvent event){
    	// Listeners are asked in list order and the first one to return true stops the loop; an
    	// empty list gives false.
    	for (ITouchListener listener: KrmListeners.mTouchListeners){
            	if (listener.dispatchTouchEvent(event)){
            		return true;
            	}
            }
     return false;
    }
		
	/**
	 * Passes a key down event to the registered key listeners until one handles it.
	 * @param keyCode
	 * @param event
	 * @return true if the key event is handled, otherwise return false
	 */
	public boolean dispatchKeyDownToListeners(int keyCode, KeyEvent event){
    	   // Same first-match-wins order as dispatchTouchToListeners.
    	   for (IKeyListener listener: KrmListeners.mKeyListeners){
           	if (listener.onKeyDown(keyCode, event)){
           		return true;
           	}
           }
    	   return false;
    }

    @SuppressWarnings("deprecation")
	@Override
	// Result of a permission request
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// If the permission were taken, check if is possible to continue.
		for (int i = 0; i < grantResults.length; i ++) {
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				// A denied permission from listDangerousPermission stops here with the settings
				// dialog, and postPermissionsOK is not reached; a waiting sync request gets false.
				if (listDangerousPermission.contains(permissions[i])) {
					REQUEST_PERMISSION_RESULT = -1;
					onErrorPermission();
					return;
				} else {
					REQUEST_PERMISSION_RESULT = -1;
				}
			} else {
				// A grant only upgrades 0 or 1 to 1, so any earlier denial in the same batch keeps
				// -1. For example, results [denied, granted] for permissions outside the list end
				// as -1, and the sync caller gets false.
				if (REQUEST_PERMISSION_RESULT == 0 || REQUEST_PERMISSION_RESULT == 1) {
					REQUEST_PERMISSION_RESULT = 1;
				}
			}
		}
        postPermissionsOK();
	}
	
	void postPermissionsOK() {
      	// checkOBB may start the downloader; the engine still learns that permissions are OK, but
      	// data readiness and immersive mode wait until the OBB exists.
      	boolean obbExists = checkOBB();
      	nativePermissionCheckedOk(true);
      	NativeBridge.permissionsChecked = true;
      	if (obbExists) {
          	nativeDataOk();
      		setImmersive();
      	}
	}
	
    /**
     * Implemented by the native engine; these supply the display size used in onWindowFocusChanged
     * and receive the permission and data readiness signals.
     */
    private static native int nativeGetDisplayHeight();
    private static native void nativeDataOk();
	private static native int nativeGetDisplayWidth();
    private static native void nativePermissionCheckedOk(boolean permissionsOk);
}
