/*
 * Hosts a native game engine inside an Android activity. onCreate reads an encoded config from
 * manifest metadata, loads optional managers by class name through reflection and sends the
 * screen-size class to native code. onStart adds a JNexusSurfaceView, and the RenderListener
 * callbacks here clear the GL buffers. The first onDrawFrame initializes native code; later frames
 * run the native loop, pass queued key events and report keyguard changes. CallExtension maps a
 * command name and string parameter to analytics, in-app purchase, ad, popup, keyboard, share, URL
 * or mail handling. Lifecycle callbacks pass paused and stopped state to native code.
 */
package com.allatia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class JNexusInterface extends Activity implements RenderListener {
	
	static
	{
		// The native methods declared below only bind once this library is loaded, and the static
		// initializer loads it before any instance exists.
		System.loadLibrary("native-activity");
	}

	/**
	 * These are filled by instantiateClass and stay null when their class can't be loaded or
	 * built, which is why analyticsManager and tapjoyManager are null-checked before each use.
	 */
	private ExtensionHandler analyticsManager;
	private ExtensionHandler tapjoyManager;
	private ExtensionHandler zubhiumManager;
	private ExtensionHandler crittercismManager;

	/**
	 * Chosen in onCreate. The ad commands in CallExtension are only tested while this is non-null.
	 */
	private AdManager adManager;
	
	//native
	private native static void setassetmanager(AssetManager manager);
	private native static void androidinit(JNexusInterface activity, int width, int height);
	private native static void androidsetpath(String AbsolutePath);
	private native static boolean androidnativeloop(JNexusInterface activity);
	private native static int androidkeyinput(int key_code, int event_id);
	private native static int androidcharinput(int key_code, int char_code);
	private native static void setpaused(boolean paused);
	private native static void setstopped(boolean stopped);
	private native static void userpresent(boolean user_present);
	private native static void androidsetscreentype(int ScreenType);
	
	// layout
	private ViewGroup rootLayout;

	/**
	 * Created once in onStart. SwapBuffers, onPause, onResume and setKeyboardVisible all
	 * dereference it, so they depend on onStart having run first.
	 */
	JNexusSurfaceView surfaceView;
	/**
	 * Last lock state sent to native code; userpresent is called only when the polled state
	 * differs from this.
	 */
	private boolean keyguardLocked = false;

	private AssetManager assetManager;
	/**
	 * Cleared once the native loop reports it is finished; every later onDrawFrame then returns at
	 * once.
	 */
	private boolean running = true;
	/**
	 * False until the first onDrawFrame, which calls androidinit instead of running the loop.
	 */
	private boolean nativeInitialized = false;
	/**
	 * The defaults are only used if a frame draws before onSurfaceChanged; the current size is
	 * what androidinit receives.
	 */
	private int screenWidth = 800;
	private int screenHeight = 480;
	/**
	 * Tracked visibility, so toggleSoftInput is only sent when the keyboard is believed hidden and
	 * a hide is only sent when it is believed shown.
	 */
	private boolean softKeyboardShown = false;
	
	/**
	 * Stays null until loadConfig succeeds, so readConfig then returns "" for every key.
	 */
	private Hashtable configValues;
	/**
	 * onKeyDown appends to this list and onDrawFrame removes from it; onCreate wraps it in a
	 * synchronized list.
	 */
	private List pendingKeyEvents;
	/**
	 * Set by onKeyDown and cleared at the end of each initialized frame; while it is set, that
	 * frame skips draining the queue.
	 */
	private boolean keyInputPending;
	
	/**
	 * Builds an object through the no-argument constructor. It returns null when the class is
	 * absent or construction throws, so an optional manager is simply missing rather than failing
	 * startup.
	 */
	public static Object instantiateClass(String className)
	{
		Object result = null;
		try
		{
			@SuppressWarnings("unchecked")
			Class managerClass = Class.forName(className);
			result = managerClass.newInstance();
		} catch (ClassNotFoundException e)
		{
			
		}
		catch (Exception e) {}
		return result;
	}
	
	// UTILITY

	private void loadConfig()
	{
		// Reads the manifest value "com.allatia.config", rotates its letters, Base64-decodes it,
		// and splits it into ';'-separated key=value entries. If anything fails, configValues
		// stays null and every readConfig call returns "".
		try {
			ComponentName _this = getComponentName();
			PackageManager packageManager = getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo( _this.getPackageName(), PackageManager.GET_META_DATA );
			Bundle aBundle = applicationInfo.metaData;
			String encoded = (String) aBundle.get("com.allatia.config");
			
			// ROT 13 MOTHERFUCKER!
		
			StringBuilder rotated = new StringBuilder();
			for (int i=0; i<encoded.length(); i++)
			{
				int c = encoded.charAt(i);
				
				// Each ASCII letter is moved 13 places within its own case, and applying this
				// twice restores the input. Digits, '+', '/', '=' and every other character are
				// copied unchanged.
				if (c >= 97 && c <= 109) // 'a' to 'm' 
				{
					rotated.append((char)(c+13));
				}
				else if (c >= 110 && c <= 122)
				{
					rotated.append((char)(c-13));
				}
				else if (c >= 65 && c <= 77)
				{
					rotated.append((char)(c+13));
				}
				else if (c >= 78 && c <= 90)
				{
					rotated.append((char)(c-13));
				}
				else
				{
					rotated.append((char)(c));
				}
			}
			encoded = rotated.toString();
		
			byte[] dec = android.util.Base64.decode(encoded, android.util.Base64.DEFAULT);
			// Uses the platform default charset for the decoded bytes.
			String text = new String(dec);
	
			String[] lines = text.split(";");
			
			configValues = new Hashtable();
	
			for(String line : lines)
			{
				try {

					// Line breaks are stripped so that entries may be written across lines.
					line = line.replace("\n", "");
					line = line.replace("\r", "");
					// Example: "a=1;b=2" gives {a=1, b=2}. A line with no '=' throws at key[1] and
					// only that line is skipped. In "a=1=2" only "1" is kept.
					String[] key = line.split("=");
					configValues.put(key[0], key[1]);
				}
				catch (Exception e) { }
			}	
		}
		catch (Exception e) { }
	}
	
	/**
	 * Logs device details through CallExtension once per install. A boolean in private preferences
	 * records that it has been done.
	 */
	private void logDeviceInfoOnce(int width, int height)
	{
		SharedPreferences preferences = getSharedPreferences("tentonslogging", Context.MODE_PRIVATE);
		boolean logged = preferences.getBoolean("logsystempropertiesonce", false);
		
		if (!logged)
		{
			// Produces a string such as
			// "DEVICE_INFO_ONCE,Resolution,800x480,Model,...,API_LEVEL,...". Its first field
			// becomes the event name and the rest form key/value pairs if the analytics handler
			// splits on commas.
			String message = "DEVICE_INFO_ONCE" + 
							",Resolution," + width + "x" +  height +
							",Model," + Build.MODEL +
							",API_LEVEL," + Build.VERSION.SDK_INT;

			CallExtension(this, "LogEvent", message);
			
			// The flag is committed even when no analytics manager exists and CallExtension
			// returned "0", so the attempt is never repeated.
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("logsystempropertiesonce", true);
			editor.commit();
		}
	}
	
	private void setKeyboardVisible(boolean show)
	{
		InputMethodManager mgr = null;
		if(getSystemService(INPUT_METHOD_SERVICE) != null)
		{
			mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		}
			
		if(mgr != null)
		{
			try
			{
				if(show && softKeyboardShown != true)
				{
					mgr.toggleSoftInput(0,0);
				}else if(!show && softKeyboardShown != false)
						{
							// Hiding needs the surface's window token.
							mgr.hideSoftInputFromWindow(surfaceView.getWindowToken(), 0);
						}
			}catch (Exception exc)
			{
			}
		}
		
		// The new state is recorded even when no InputMethodManager was available or the call
		// threw.
		softKeyboardShown = show;	
	}
	
	/**
	 * Tries the first manager class and then the second, keeping the first that can be built. Once
	 * socialManager is set, later calls make no change.
	 */
	private void initSocialManager()
	{
		if (socialManager == null)
		{
			socialManager = (NameProvider)instantiateClass("com.allatia.OpenfeintManager");
			if (socialManager != null)
			{
				readConfig("openfeint.productkey");
				readConfig("openfeint.secretkey");
				readConfig("openfeint.gamename");
				readIntConfig("openfeint.appid");	
			}
		}
		
		if (socialManager == null)
		{
			socialManager = (NameProvider)instantiateClass("com.allatia.OppoManager");
			if (socialManager != null)
			{
				readConfig("oppo.productkey");
				readConfig("oppo.secretkey");
				readConfig("oppo.gamename");
				readIntConfig("oppo.appid");			
			}
		}
	}
	
	private String readMetaData(String name)
	{
		String result = "";
		try {
			ComponentName _this = getComponentName();
			PackageManager packageManager = getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo( _this.getPackageName(), PackageManager.GET_META_DATA );
			Bundle aBundle = applicationInfo.metaData;
			// A missing metadata bundle or key makes this throw, and the method returns "".
			result = aBundle.get(name).toString();
		}
		catch (Exception e) { }
		return result;
		
	}
	
	public final String readConfig(String name)
	{
		String result = "";
		try
		{
			// Returns "" when the config was never loaded or the key is absent.
			result = configValues.get(name).toString();
		}
		catch (Exception e)
		{
		}
		return result;
	}
	
	private int readIntConfig(String name)
	{
		int result = 0;
		try
		{
			// Returns 0 for a missing key or text that isn't an integer.
			result = Integer.parseInt(this.readConfig(name));
		}
		catch (Exception e)
		{
		}
		return result;
	}

	private boolean readBooleanConfig(String name)
	{
		boolean result = false;
		try
		{
			// parseBoolean is true only for "true" in any letter case, so a missing key gives
			// false.
			result = Boolean.parseBoolean(this.readConfig(name));
		}
		catch (Exception e)
		{
		}
		return result;
	}
	
	NameProvider socialManager;
	
	/**
	 * Branches are tested in order. A matched command that doesn't return, such as ANDROID_POPUP,
	 * continues to the trailing checks and ends with "0". LogEvent goes to the analytics manager
	 * only when one exists; otherwise it falls through and also returns "0".
	 */
	public String CallExtension(Object caller, String strName, final String param)
	{
		String result = "0";

		if (strName.compareTo("LogEvent") == 0 && analyticsManager != null)
		{
			result = analyticsManager.CallExtension(this, strName, param);
			return result;
		}
		else if (strName.compareTo("ANDROID_POPUP") == 0)
		{
			try {
				String[] strings = param.split(";");
				// Example: "x;Hello" shows "Hello" through PopupRunnable on the UI thread. A param
				// with no ';' throws at strings[1] and is ignored.
				runOnUiThread(new PopupRunnable(this, strings[1]));
			}
			catch (Exception e)
			{
			}
		}
		else if(strName.compareTo("BeginKeyboardInput") == 0)
		{
			setKeyboardVisible(true);
			return "OK";
		}
		else if(strName.compareTo("EndKeyboardInput") == 0)
		{
			setKeyboardVisible(false);
			return "OK";
		}
		else if (strName.compareTo("GameCenter") == 0)
		{
			initSocialManager();
			// Returns the manager's label, or "0" when neither social manager class could be
			// built.
			result = socialManager == null ? "0" : socialManager.getLabel();
			return result;
		}
		else if (tapjoyManager != null && (strName.compareTo("IAP_RequestItemData") == 0 ||
												strName.compareTo("IAP_IsAvailable") == 0 ||
												strName.compareTo("IAP_IsOffersSupported") == 0 ||
												strName.compareTo("IAP_OpenOffers") == 0 ||
												strName.compareTo("IAP_PurchaseItem") == 0))
		{
			result = tapjoyManager.CallExtension(this, strName, param);
			return result;
		}
		else if (adManager != null)
		{
			if(strName.compareTo("ADS_USER_DISPLAYING_FULLSCREEN") == 0)
			{
				return adManager.isUserDisplayingFullscreen() ? "YES" : "NO";
			}
			else if (strName.compareTo("ADS_REQUEST_AD") == 0)
			{
				return Integer.toString(adManager.requestAd());
			}
			else if (strName.compareTo("ADS_IS_AD_FULLSCREEN") == 0)
			{
				try
				{
					// The parse acts as a check: a non-numeric param returns "0" instead of an
					// answer.
					Integer.parseInt(param);
					return adManager.isAdFullscreen() ? "YES" : "NO";
				}
				catch (Exception e)
				{
					return result;
				}
			}
			else if(strName.compareTo("ADS_IS_ADVIEW_ANIMATING") == 0)
			{
				try
				{
					Integer.parseInt(param);
					return adManager.isAdViewAnimating() ? "YES" : "NO";
				}
				catch (Exception e)
				{
					return result;
				}
			}
			else if(strName.compareTo("ADS_IS_AD_READY") == 0)
			{
				try
				{
					Integer.parseInt(param);
					// Unlike the other ad queries, this one answers "OK" rather than "YES", and
					// "NO" when the param is invalid.
					return adManager.isAdReady() ? "OK" : "NO";
				}
				catch (Exception e)
				{
				}
				
				return "NO";
			}
			else if(strName.compareTo("ADS_REQUEST_NEW_AD") == 0)
			{
				Integer.parseInt(param);
				return "0";
			}
			else if(strName.compareTo("ADS_SET_AD_POSITION") == 0)
			{
				String[] strings = param.split(",");

				if(strings.length == 2)
				{
					 Integer.parseInt(strings[0]);
				}
				
				if(strings.length == 3)
				{
					 Integer.parseInt(strings[0]);
					 Float.parseFloat(strings[1]);
					 Float.parseFloat(strings[2]);
				}
				
				return "OK";
			}
			else if(strName.compareTo("ADS_SHOW_AD") == 0)
			{
				Integer.parseInt(param);
				return adManager.showAd() ? "OK" : "0";
			}
			else if(strName.compareTo("ADS_DISMISS_AD") == 0)
			{
				return adManager.dismissAd() ? "OK" : "0";
			}	
		}
		if (strName.compareTo("Share") == 0)
		{
			try
			{
				// Expects "chooserTitle;subject;text". A missing field throws and the share is
				// dropped.
				String[] strings = param.split(";");
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(android.content.Intent.EXTRA_SUBJECT, strings[1]);
				intent.putExtra(android.content.Intent.EXTRA_TEXT, strings[2]);
				startActivity(Intent.createChooser(intent, strings[0]));
			}
			catch (Exception e)
			{
				
			}
		} 
		else if (strName.compareTo("OpenURL") == 0)
		{
			try {
				Uri uri = Uri.parse(param);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				// "OK" is returned only when startActivity doesn't throw; otherwise control falls
				// through to "0".
				return "OK";
			}
			catch (Exception e)
			{
			}
		}
		else if (strName.compareTo("ComposeMail") == 0)
		{
			// Example: "mailto:a@b?subject=Hi&body=Text" gives to "a@b", subject "Hi" and body
			// "Text". The to field is filled only when the scheme is "mailto". The method still
			// returns "0" after opening the chooser.
			String[] details = param.split(":");
			
			if (details.length < 2)
			{
				return "0";
			}
		
			String to = "";
			
			if (details[0].toLowerCase().compareTo("mailto") == 0)
			{
				to = param.substring(param.indexOf(':') + 1, param.indexOf('?'));
			}
		
			String subjectTag = "subject=";
			String bodyTag = "body=";

			String subject = param.substring(param.indexOf(subjectTag) + subjectTag.length(), param.indexOf('&'));
			String body =  param.substring(param.indexOf(bodyTag) + bodyTag.length());
		
			final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("text/html");
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			// A body containing "<html>" is converted with Html.fromHtml so that formatting is
			// kept.
			if (body.contains("<html>"))
				emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
			else
				emailIntent.putExtra(Intent.EXTRA_TEXT, body);

			final Intent chooser = Intent.createChooser(emailIntent, "Choose your email program");
			
			if (chooser != null)	
				startActivity(chooser);
		}
		else if (strName.compareTo("NEXUS_END") == 0)
		{
			// Ends the process at once, so no further lifecycle callbacks run.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		
		result = "0";
		return result;
	}
	
	public void SwapBuffers()
	{
		// The static paused flag prevents swapping while the activity is paused.
		if (!activityPaused)
		{
			surfaceView.swapBuffers();
		}
	}
	
	/* RENDERER CALLBACK */
	@Override
	public final void onSurfaceCreated(GL10 gl) {
		if (gl != null)
		{
			gl.glColorMask(true, true, true, true);
			gl.glClearColor(0f, 0f, 0f, 1f);
			gl.glClearDepthf(1);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		}
	}

	@Override
	public final void onSurfaceChanged(GL10 gl, int width, int height) {

		screenWidth = width;
		screenHeight = height;

		// The larger dimension goes first, so the log reads as landscape whatever the orientation;
		// screenWidth and screenHeight keep the real values.
		if (width > height)
		{
			logDeviceInfoOnce(width, height);
		}
		else
		{
			logDeviceInfoOnce(height, width);
		}
		
		if (gl != null)
		{
			gl.glColorMask(true, true, true, true);
			gl.glClearColor(0f, 0f, 0f, 1f);
			gl.glClearDepthf(1);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		}
	}
	
	private long framesThisSecond; // reset.every.second!
	private long lastFpsTime;
	private long currentTime;
	
	@Override
	public final void onDrawFrame(GL10 gl) {
		
		if (!running)
		{
			return;
		}
		
		currentTime = SystemClock.elapsedRealtime();
        // Resets the counter when 1000 ms or more have passed. The first frame always resets,
        // because lastFpsTime starts at 0.
        if (currentTime - lastFpsTime >= 1000) {
            framesThisSecond = 0;
            lastFpsTime = currentTime;
        }
        
		KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		// Polled on every frame; native code is told the user is present when the lock goes away
		// and absent when it comes back.
		boolean locked = km.inKeyguardRestrictedInputMode();
		if (keyguardLocked != locked)
		{
			keyguardLocked = locked;
			userpresent(!locked);
		}

		if (gl != null)
		{
			gl.glColorMask(true, true, true, true);
			gl.glClearColor(0f, 0f, 0f, 1f);
			gl.glClearDepthf(1);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		}

		if (nativeInitialized)
		{		
			// Once the loop returns false, running stops all further frames and ExitRunnable is
			// posted to the UI thread.
			if (!androidnativeloop(this))
			{
				running = false;
				runOnUiThread(new ExitRunnable(this));
			}

			// Each queued event is sent as key event id 2, followed by its char input. After a key
			// down this waits one frame, so the immediate id-1 call made in onKeyDown reaches
			// native code first.
			while (pendingKeyEvents.size() > 0 && !keyInputPending)
			{
				KeyEvent ev = (KeyEvent) pendingKeyEvents.get(0);
				
				androidkeyinput(ev.getKeyCode(), 2);
				androidcharinput(ev.getUnicodeChar(), ev.getKeyCode());
				
				pendingKeyEvents.remove(0);
			}
			
			keyInputPending = false;
		}
		else
		{
			// The first frame only initializes native code with the current size; the native loop
			// starts on the next frame.
			androidinit(this, screenWidth, screenHeight);
			nativeInitialized = true;
		}
		
		framesThisSecond++;
	}
	
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
	    // Mirrors the default Activity dispatch: the window gets the first chance, then
	    // KeyEvent.dispatch calls this activity's onKeyDown or onKeyUp.
	    onUserInteraction();
	    Window win = getWindow();
	    if (win.superDispatchKeyEvent(event)) {
	        return true;
	    }
	    View decor = win.getDecorView();
	    return event.dispatch(this, decor != null
	            ? decor.getKeyDispatcherState() : null, this);
    }
	

	/* Activity callback */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		String appPath = getFilesDir().getAbsolutePath();
		// The files path is sent to native code before anything else runs.
		androidsetpath(appPath);
		
		pendingKeyEvents = Collections.synchronizedList(new ArrayList());
		keyInputPending = false;
		
		// Must run before readBooleanConfig, readIntConfig and initSocialManager below, because
		// they read configValues.
		loadConfig();
		
		Object objLicensing= instantiateClass("com.allatia.Licensing");
		
		crittercismManager = (ExtensionHandler)instantiateClass("com.allatia.CrittercismManager");
		zubhiumManager = (ExtensionHandler)instantiateClass("com.allatia.ZubhiumManager");
		
		
		final ExtensionHandler appscribeManager = (ExtensionHandler)instantiateClass("com.allatia.AppscribeManager");
		
		// When this manager exists and its answer isn't exactly "TRUE", the process is ended
		// before super.onCreate runs.
		if (appscribeManager != null)
		{
			String result = appscribeManager.CallExtension(null, "", "");
		
			if ((result.compareTo("TRUE") == 0) == false)
			{
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
		
		super.onCreate(savedInstanceState);

		// Fullscreen and layout flags are set before setContentView.
		getWindow().setFlags(
				LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);
				      
		getWindow().addFlags(LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		getWindow().addFlags(LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		
		analyticsManager = (ExtensionHandler)instantiateClass("com.allatia.FlurryManager");

		rootLayout = new RelativeLayout(this);
		setContentView(rootLayout);
		
		tapjoyManager = (ExtensionHandler)instantiateClass("com.allatia.TapjoyManager");

		try { if (readBooleanConfig("apprater.enabled")) { AppRater.appLaunched(this,
				readIntConfig("apprater.daysuntilprompt"),
				readIntConfig("apprater.launchesuntilprompt"));
		} }
		catch (Exception e) { }
		
		 initSocialManager();

		// The first ad manager class is tried only when its application id metadata is non-empty;
		// otherwise, or if it can't be built, the second class is tried.
		if (readMetaData("com.mobclix.APPLICATION_ID").length() > 0 && adManager == null)
		{
			try {
				adManager = (AdManager)instantiateClass("com.allatia.MobclixAdManager");
			}
			catch (Exception e)
			{
				adManager = null;
			}
		}

		if (adManager == null) {
			try {
				adManager = (AdManager)instantiateClass("com.allatia.CaseeAdManager");	
			}
			catch (Exception e)
			{
				adManager = null;
			}
		}
		

		
		// Maps the screen size class to 4 for xlarge, 3 for large, 2 for normal, 1 for small and 0
		// for anything else.
		int tempConfig = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		
		int screenType;
		
		if (tempConfig == Configuration.SCREENLAYOUT_SIZE_XLARGE)
		{
			screenType = 4;
		}
		else if (tempConfig == Configuration.SCREENLAYOUT_SIZE_LARGE)
		{
			screenType = 3;
		}
		else if (tempConfig == Configuration.SCREENLAYOUT_SIZE_NORMAL)
		{
			screenType = 2;
		}
		else if (tempConfig == Configuration.SCREENLAYOUT_SIZE_SMALL)
		{
			screenType = 1;
		}
		else
		{
			screenType = 0;
		}
		
		androidsetscreentype(screenType);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Static, so its value is shared by every instance and persists as long as the class stays
	 * loaded.
	 */
	private static boolean activityPaused = false;
	
	/**
	 * onpause callback
	 */
	@Override
	protected void onPause() {
		// Native code is told it is paused before the layout is hidden and the GL view is paused.
		activityPaused = true;
		setpaused(true);
		
		rootLayout.setVisibility(View.GONE);
		surfaceView.onPause();
		super.onPause();
		rootLayout.clearFocus();
	}

	/**
	 * onresume callback
	 */
	@Override
	protected void onResume() {
		// Undoes onPause in the opposite order, marking the app as unpaused before the view
		// resumes.
		activityPaused = false;
		setpaused(false);
		
		super.onResume();
		rootLayout.setVisibility(View.VISIBLE);
		surfaceView.onResume();
	}

	/**
	 * onstart callback
	 */
	@Override
	public void onStart() {
		setstopped(false);
		super.onStart();
		
		// Built only on the first start, so a restart reuses the existing view instead of adding a
		// second one.
		if (surfaceView == null)
		{
			surfaceView = new JNexusSurfaceView(this);
			surfaceView.requestFocus();
			surfaceView.setWillNotDraw(false);
			surfaceView.setVisibility(View.VISIBLE);
			surfaceView.setKeepScreenOn(false);
			rootLayout.addView(surfaceView);
		}
		
		if (analyticsManager != null)
		{
			// onAttach runs on every start, and onStop's onDetach ends the session each time.
			analyticsManager.onAttach(this);
		}
		
		assetManager = getAssets();
		// The asset manager is sent to native code again on every start.
		setassetmanager(assetManager);
	}

	/**
	 * onstop callback
	 */
	@Override
	public void onStop() {
		setstopped(true);
		super.onStop();
		if (analyticsManager != null)
		{
			analyticsManager.onDetach(this);
		}
		
		if (tapjoyManager != null)
		{
			tapjoyManager.onDetach(this);
		}
	}

	
	/* DIALOG STUFF */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
		switch (id) {
		case 1:
			dialog = (new AlertDialog.Builder(this)).setTitle("NEXUS WARNING")
					.setMessage(args.getString("Message")).create();
			break;
		case 2: {
			String DebugInfoString = "onCreateDialog(" + id + ")";

			if (args.getString("Dialog_type").compareTo("LicenseFailed") == 0) {
				dialog = (new AlertDialog.Builder(this).setTitle("License verification failed")
						.setMessage("This copy did not pass the license verification. Would you like to purchase this game?"))
						.setPositiveButton("Buy now", new	BuyNowListener(this))
						.setNegativeButton("Quit",	new QuitListener(this))
						.setOnCancelListener(new CancelKillListener(this))
						.create();
			} else {
				dialog = super.onCreateDialog(id, args);
			}
		}
			break;
		case 3:
			dialog = (new AlertDialog.Builder(this).setTitle("").setMessage(""))
					.setPositiveButton("Yes", new YesListener(this))
					.setNegativeButton("No", new NoListener(this))
					.setOnCancelListener(new DismissListener(this)).create();
			break;
		default:
			dialog = super.onCreateDialog(id, args);
		
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		switch (id) {
		case 1:
			dialog.setTitle("NEXUS WARNING");

			AlertDialog alertDialog = (AlertDialog) dialog;
			alertDialog.setMessage(args.getString("Message"));
			break;
		case 3:
			dialog.setTitle(args.getString("Title"));

			AlertDialog alertDialog2 = (AlertDialog) dialog;
			alertDialog2.setMessage(args.getString("Question"));
			break;
		default:
			break;
		}
	}

	/* INPUT HANDLERS */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Set before the native call so that the frame loop holds off draining the queue until
		// this event has been added.
		keyInputPending = true;
		
		boolean handled;
		
		// The key counts as handled only when native code returns 1. The event is queued either
		// way, for the later id-2 and char delivery.
		handled = androidkeyinput(keyCode, 1) == 1;
		
		pendingKeyEvents.add(event);
		
		return handled;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		// Always false, so key-up events go to default handling and are never passed to native
		// code here.
		return false;
	}
}
