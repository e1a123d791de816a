/*
 * Bridges a game activity and a native library: init() records the activity, loads the library and
 * starts it with arguments taken from launch extras and a saved preferences file. The native side
 * then calls back through the static methods for sound, resizing, errors, clipboard, vibration,
 * notifications and app info, and Java calls UpdateJava each frame. All of these share the
 * activity stored by init, so init must run first. Render scale and vibration buffers are static
 * state shared between the two sides.
 */
package com.quanonia.application;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.StrictMode;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class NativeBridge {

    
    /**
     * Counts UpdateJava calls; it drives the delayed delivery of the notification payload.
     */
    private static int gTicks = 0;
    /**
     * Holds the "aJSONPayload" launch extra until UpdateJava delivers it, then goes back to null.
     */
    private static String mNotificationPayload = null;
    
    /**
     * Set once by the first init call and used by nearly every other method, so those calls need
     * init to have run.
     */
    public static GameActivity mOwnerActivity = null;
    
    /**
     * Created at the end of init and read by the vibration methods.
     */
    static VibrationData vData = null;
    
    public static float sRenderScaleFactor = 1.0f;
    public static volatile boolean sQueuedRenderScale;
    
    static boolean mKarismaInitDone;

    
    // enables StrictMode checks with log output
    public static void ActivateStrictMode()
    {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
    }
    /**
     * Builds a "Mail" chooser whose initial entries are explicit copies of targetIntent, one per
     * activity that handles the same action and MIME type and whose package is not in blackList.
     * Entries are sorted by visible label. For example, handlers labelled "Post" and "Inbox" show
     * as Inbox, then Post. If nothing is found or all handlers are excluded, it returns a plain
     * chooser for targetIntent.
     */
    static Intent  generateCustomChooserIntent(Intent targetIntent, String[] blackList){
        List<HashMap<String, String>> potentialMailApps = new ArrayList<HashMap<String, String>>();
        List<Intent> pureIntents = new ArrayList<Intent>();
        Intent emailIntent = new Intent(targetIntent.getAction());
        emailIntent.setType(targetIntent.getType());
        List<ResolveInfo> activitiesList = mOwnerActivity.getPackageManager().queryIntentActivities(emailIntent, 0);
        if(!activitiesList.isEmpty())
        {
            for(ResolveInfo rInfo : activitiesList)
            {
                // Activities with no activityInfo are skipped, as are packages named in blackList.
                if(rInfo.activityInfo != null && !Arrays.asList(blackList).contains(rInfo.activityInfo.packageName))
                {
                    HashMap<String, String> potentialApp = new HashMap<String, String>();
                    potentialApp.put("packageName", rInfo.activityInfo.packageName);
                    potentialApp.put("className", rInfo.activityInfo.name);
                    potentialApp.put("simpleName", String.valueOf(rInfo.activityInfo.loadLabel(mOwnerActivity.getPackageManager())));
                    potentialMailApps.add(potentialApp);
                }
            }
            if(!potentialMailApps.isEmpty())
            {
                Collections.sort(potentialMailApps, new Comparator<HashMap<String, String>>() {
                    @Override
                    public int compare(HashMap<String, String> s1, HashMap<String, String> s2) {
                        return s1.get("simpleName").compareTo(s2.get("simpleName"));
                    }
                });
                for(HashMap<String, String> app : potentialMailApps)
                {
                    // Each entry is a clone, so setting its package and class never changes
                    // targetIntent, which the chooser itself still uses.
                    Intent appIntent = (Intent) targetIntent.clone();
                    appIntent.setPackage(app.get("packageName"));
                    appIntent.setClassName(app.get("packageName"), app.get("className"));
                    pureIntents.add(appIntent);
                }
                Intent chooserIntent = Intent.createChooser(targetIntent, "Mail");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, pureIntents.toArray(new Parcelable[pureIntents.size()]));
                return chooserIntent;
            }
        }
        return Intent.createChooser(targetIntent, "Mail");
    }
    
    // copy missing or changed assets into the working folder
    private static void ConfigAssets()
    {
        try
        {
            AssetManager currentAssets = mOwnerActivity.getApplicationContext().getAssets();
            String[] currentAssetsArray = currentAssets.list("");
            byte[] buffer = new byte[64*1024];
            String workingFolder = getWorkingFolder();
            File dataDir = new File(workingFolder);
            boolean exist_pre_assets = dataDir.exists();
            boolean is_dir = dataDir.isDirectory();

            if (!exist_pre_assets || !is_dir) {
                // Only one directory level is created, so the working folder's parent must already
                // exist.
                dataDir.mkdir();
            }
            
            for(String resFile:currentAssetsArray)
            {
                // An entry that lists no children is treated as a file; top-level directories are
                // not copied.
                if ( currentAssets.list(resFile).length == 0 ) {
                    String keepFile = resFile;
                    // The suffix ".changed.mp3" is 12 characters long, so "theme.changed.mp3" is
                    // written as "theme".
                    if(resFile.endsWith(".changed.mp3"))
                        keepFile = resFile.substring(0,resFile.length()-12);

                    AssetFileDescriptor descriptor = currentAssets.openFd(resFile);
                    File outFile = new File(workingFolder, keepFile);
                    // The size check uses the asset's length from the descriptor. A file already
                    // copied with the same length is left alone even if its content differs.
                    if ( !outFile.exists() || (outFile.length()!=descriptor.getLength())) {
                        InputStream stream = currentAssets.open(resFile, AssetManager.ACCESS_STREAMING);
                        OutputStream output = new FileOutputStream(outFile);
                        int read = 0;
                        while ((read = stream.read(buffer, 0, 64*1024)) > 0)
                            output.write(buffer, 0, read);

                        output.close();
                        stream.close();
                    }
                }
            }
        } catch (IOException e) {
        }
    }
    // init native system
    public static void init(GameActivity activity) {
        try
        {

            if (mOwnerActivity == null) {
                mOwnerActivity = activity;

                System.loadLibrary("brutalblade".toLowerCase());

                String files[] = mOwnerActivity.fileList();
                
                Bundle bundle = mOwnerActivity.getIntent().getExtras();
                
                ArrayList<String> argList = new ArrayList<String>();
                
                if(bundle != null)
                {
                    Set<String> keys = bundle.keySet();
                    Iterator<String> it = keys.iterator();
                
                    while (it.hasNext()) {
                        String key = it.next();
                        Object value = bundle.get(key);
                        
                        if(value != null)
                        {
                            // The notification payload is kept aside for UpdateJava; every other
                            // non-null extra becomes two arguments, the key and then its value as
                            // a string.
                            if(key.compareTo("aJSONPayload") == 0)
                                mNotificationPayload = value.toString();
                            else
                            {
                                argList.add(key);
                                argList.add(value.toString());
                            }
                        }
                    }
                }
                for(String file:files)
                {
                    // Lines of the saved command-line file are joined with no separator and then
                    // split on single spaces. So "-a 1" and "-b" give "-a", "1-b", and a double
                    // space gives an empty argument.
                    if(file.compareTo("commandlineeditor.prefs")==0)
                    {
                        FileInputStream stream = mOwnerActivity.openFileInput("commandlineeditor.prefs");
                        BufferedReader reader = new BufferedReader( new InputStreamReader(stream) );
                        String line = "";
                        String total = "";
                        while ( ( line = reader.readLine() ) != null ) {
                            total += line;
                        }
                        
                        argList.addAll(Arrays.asList(total.split("[ ]")));
                        
                        reader.close();
                    }
                }

                nativeInit(argList.toArray(new String[]{}));
                // Vibration state is created only after nativeInit returns, so the vibration
                // methods depend on init having finished.
                vData = new VibrationData(mOwnerActivity);
            }
        }
        catch(Error | Exception ex)
        {
        }

    }

    public static String GetLibName()
    {
        return "libbrutalblade.so";
    }

    // showing the application log is not supported
    public static boolean ShowApplicationLog()
    {
        return false;
    }

    // return work directory of application
    private static String getWorkingFolder()
    {
        return nativeGetWorkingFolder();
    }

    // pass sound output samples to the native side
    static void updateSound(short[] samples, int size) {
        if (size > samples.length) {
            nativeUpdateSound(samples, samples.length);
        } else {
            nativeUpdateSound(samples, size);
        }
    }

    // pass sound input samples to the native side
    static void updateSoundIn(final byte[] samples, int size) {
        if (size > samples.length) {
            nativeUpdateSoundIn(samples, samples.length);
        } else {
            nativeUpdateSoundIn(samples, size);
        }
    }

    // resizing window callback
    static public void resize(int width, int height) {
        nativeResize(width, height);
    }
    
    /**
     * Reports the failure, forces the app to quit, and then returns the handler's result to the
     * native caller.
     */
    public static int onNativeAssertFailed(String message) {
        int result = mOwnerActivity.handleNativeError(message, false, true);
        mOwnerActivity.forceQuit();
        return result;
    }

    /**
     * Reports the message and then throws, so Java code running the native call is aborted as
     * well.
     */
    public static void onNativeException(String message) throws RuntimeException{
        mOwnerActivity.handleNativeError(message, false, false);

        throw new RuntimeException(message);
    }

    /**
     * Unlike the two handlers above, this one neither quits nor throws; the second argument is
     * true here.
     */
    public static void onRaiseError(String msg) {
        mOwnerActivity.handleNativeError(msg,true,false);
    }
    
    // integrity code
    public static String GetApplicationIntegrityCode() {
        String sClassesDex = FileSystemUtils.GetAPKEntryCRC("classes.dex");
        String sLibFile = "";
        for(String supportedAbi : Build.SUPPORTED_ABIS)
        {
            sLibFile = FileSystemUtils.GetAPKEntryCRC("lib/" + supportedAbi + "/" + GetLibName());
            if(!sLibFile.isEmpty())
                break;
        }

        if(!sLibFile.isEmpty() && !sClassesDex.isEmpty()) {
            return sLibFile + "-" + sClassesDex;
        }
        if(sLibFile.isEmpty() && !sClassesDex.isEmpty()) {
            return "NULL_LIB_SO";
        }
        if(!sLibFile.isEmpty() && sClassesDex.isEmpty()) {
            return "NULL_CLASSES_DEX";
        }
        return "NULL_LIB_SO-NULL_CLASSES_DEX";
    }
    
    // application package name
    public static String GetBundleId() {
        return mOwnerActivity.getApplicationContext().getPackageName();
    }
    
    /**
     * Returns the "installed-textures" metadata value, or an empty string when it is absent.
     */
    public static String GetInstalledTextures() {
        String textures = GameActivity.GetMetaData("installed-textures");
        if (textures != null) {
            return textures;
        }
        return "";
    }
    
    // application version
    public static String GetVersionNumber() {
        try {
            return mOwnerActivity.getPackageManager().getPackageInfo(mOwnerActivity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Used as the version when the package lookup fails.
        return "1.0";
    }
    
    public static void ToastMsg(String error) {
        Toast.makeText(mOwnerActivity, error, Toast.LENGTH_SHORT).show();
    }
    
    // frame update callback
    public static void UpdateJava() {
        mOwnerActivity.mIAPManager.onDrawFrame();
        
        if (mNotificationPayload != null && gTicks == 256) {
            KrmListeners.SendPushReceiverResult(mNotificationPayload);
            gTicks = 0;
            mNotificationPayload = null;
        }
        
        gTicks++;
    }
    
    public static native void nativeEndKarisma();
    
    public static native void nativeSendLogParams(boolean result);
    
    public static native String nativeTranslate(String str);
    
    public static native int nativeURLCallback(int mode,String dataString, long payInfoLocalId);

    private static native void nativeInit(String[] params);
    private static native void nativeResize(int width, int height);
    
    private static native void nativeUpdateSound(short[] soundBufferArray, int size);
    private static native void nativeUpdateSoundIn(byte[] chunk, int size);

    private static native String nativeGetWorkingFolder();

    static boolean permissionsChecked;
    
    static void KarismaInitDone()
    {
        mKarismaInitDone = true;
    }
    
    /**
     * Returns the text of the first clip item, or an empty string when there is no clipboard, no
     * clip, no items, or no text.
     */
    public static String ReadFromClipboard()
    {
        if(GameActivity.mClipboard != null)
        {
            ClipData mData = GameActivity.mClipboard.getPrimaryClip();
            if (mData != null && mData.getItemCount()>0)
            {
                ClipData.Item item = mData.getItemAt(0);
                CharSequence text = item.getText();
                if (text != null)
                    return text.toString();
            }
        }
        return "";
    }
    
    /**
     * Stores the text as a plain clip and then, on the UI thread, shows a toast and opens a text
     * share for the same string. It returns true before that UI work runs, and false only when no
     * clipboard is available.
     */
    public static boolean SetCopyToClipboard(final String aString) {
        if(GameActivity.mClipboard != null)
        {
            ClipData clip = ClipData.newPlainText("label", aString);
            GameActivity.mClipboard.setPrimaryClip(clip);
            GameActivity.GetActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, aString);
                    sendIntent.setType("text/plain");
                    Toast.makeText(mOwnerActivity, "Copied to clipboard", Toast.LENGTH_SHORT).show();
                    GameActivity.GetActivity().startActivity(sendIntent);
                }
            });
            return true;
        }
        return false;
    }
    
    public static void SetRenderScale(float scale)
    {
        // The flag, set after the scale, tells the consumer that a new scale is waiting to be applied.
        sRenderScaleFactor = scale;
        // A write to a volatile field makes all writes before it visible to a thread that later
        // reads it as true, so the new scale is visible by then.
        sQueuedRenderScale = true;
    }
    
    // guest registration callback
    public static native void GuestRegistComplete(int serverErr, String guest_Id);
    
    public static void ShowPopupExitGame() {
        mOwnerActivity.ShowPopupExitGame();
    }
    
    @SuppressLint("NewApi")
    public static boolean HasAmplitudeVibration() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            return vData.vibrator!=null && vData.vibrator.hasAmplitudeControl();
        
        return false;
    }

    // vibration
    @SuppressLint("NewApi")
    public static int PlayVibration(final String waveBase16, final int step_time, final float ampl_modifier) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && vData.vibrator!=null && vData.vibrator.hasAmplitudeControl()) {
            String waveval = waveBase16.toUpperCase();
            int lenv = waveval.length();
            
            // The buffers only grow. A shorter pattern reuses the larger arrays, whose extra slots
            // were cleared to zero after the last effect.
            if(lenv > vData.currentSize)
                vData.SetNewSize(lenv);
            
            for(int i = 0; i < lenv; i++)
            {
                int val = "0123456789ABCDEF".indexOf(waveval.charAt(i));
                vData.amplitudes[i] = Math.round(255.0f * ((float)(val + 1)/16.0f) * ampl_modifier);
                vData.timing[i] = step_time;
            }
            VibrationEffect effect = VibrationEffect.createWaveform(vData.timing, vData.amplitudes, -1);
            vData.vibrator.vibrate(effect);
            
            int ret = step_time*lenv;
            // Zeroes the buffers after the effect has been built, so leftover steps from a longer
            // pattern do not carry into the next call.
            vData.ResetVibrationEffect();
           return ret;
        }

        return 0;
    }
    
    /**
     * Returns the fixed-id channel, creating it first when needed, and returns null below API 26.
     * An existing channel named "ANDROID CHANNEL" is deleted and recreated with the app name as
     * its title.
     */
    public static NotificationChannel CreateNotificationChannel()
    {
        NotificationChannel mChannel = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+
            NotificationManager mNotificationManager =
                    (NotificationManager) mOwnerActivity.getSystemService(Context.NOTIFICATION_SERVICE);
            mChannel = mNotificationManager.getNotificationChannel("com.quanonia.heroes");
            if(mChannel != null)
            {
                if(mChannel.getName().toString().compareTo("ANDROID CHANNEL")==0)
                {
                    mNotificationManager.deleteNotificationChannel(mChannel.getId());
                    mChannel = null;
                }
            }

            if(mChannel == null) {
                CharSequence name = mOwnerActivity.getResources().getString(com.quanonia.karisma.R.string.APP_NAME);
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                mChannel = new NotificationChannel("com.quanonia.heroes", name, importance);
                mChannel.enableLights(true);
                mChannel.enableVibration(true);
                mChannel.setLockscreenVisibility(2);
                mChannel.setShowBadge(true);
                mNotificationManager.createNotificationChannel(mChannel);
            }
        }
        return mChannel;
    }

    public static void ExitApplication() {
        mOwnerActivity.forceQuit();
    }
    
    /**
     * Reusable vibration waveform buffers, 124 steps to start with, plus the system vibrator taken
     * from the given context.
     */
    static class VibrationData {
        int currentSize = 124;
        int[] amplitudes;
        long[] timing;
        Vibrator vibrator;
        VibrationData(Context parent)
        {
            vibrator = (Vibrator) parent.getSystemService(Context.VIBRATOR_SERVICE);
            amplitudes = new int[currentSize];
            timing = new long[currentSize];
        }
        
        /**
         * Clears values without reallocating, so the arrays keep their current length.
         */
        private void ResetVibrationEffect()
        {
            Arrays.fill(amplitudes, 0);
            Arrays.fill(timing, 0);
        }
        
        /**
         * Replaces both arrays at the new length; the old contents are discarded.
         */
        private void SetNewSize(int newSize)
        {
            amplitudes = new int[newSize];
            timing = new long[newSize];
            currentSize = newSize;
        }
    }

    static final Object glMutex = new Object();
}
