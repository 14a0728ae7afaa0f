package uk.co.drararex.sharehelper;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Opens the Android share sheet from Unity, using Unity's current activity.
 */
public class ShareHelper {

    public static final String UNITY_GAMEOBJECT_NAME = "MinimizePluginsEventHandler";

	private Activity mActivity = null;
	private Class<?>	mUnityPlayerClass;
	private Field		mUnityPlayerActivityField;
	
	/* Singleton implementation */
	private static ShareHelper sInstance;

	/* Debug log */
	private static final String TAG = ShareHelper.class.getSimpleName();
	
	/**
	 * Creates an instance reference to the UnityPlayer class and Activity field for reflection and connecting to the activity
	 */
    public ShareHelper()
    {
    	/* Locate the UnityPlayer class and its activity field */
        try
        {
        	mUnityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
            mUnityPlayerActivityField = mUnityPlayerClass.getField("currentActivity");
        } catch (ClassNotFoundException e) {
        	Log.e(TAG, "Error: We could not find the UnityPlayer class: " + e.getMessage());
        } catch (NoSuchFieldException e) {
        	Log.e(TAG, "Error: We could not find currentActivity field: " + e.getMessage());
        } catch (Exception e) {
    		Log.e(TAG, "Error: " + e.getMessage());
        }

		/* Get Activity from Unity */
		if(mUnityPlayerActivityField != null)
		{
			try{
				// Read again by showSystemShareDialog, so an activity that Unity replaced is not used.
				// On failure mActivity stays null.
				mActivity = (Activity) mUnityPlayerActivityField.get(mUnityPlayerClass);
			} catch (Exception e) {
				Log.e(TAG, "Error: We could not get the Activity from Unity");
			}
		}
    }
	
	/**
	 * Returns instance of singleton class
	 */
	public static ShareHelper getInstance()
	{
		// Not synchronized; the public constructor also allows instances outside this singleton.
		if(sInstance == null)
		{
			sInstance = new ShareHelper();
		}
		return sInstance;
	}		

	/**
	 * Opens the system chooser to share a plain text message.
	 */
	public void showSystemShareDialog(final String dialogTitle, final String shareMessage)
	{
		if(mUnityPlayerActivityField != null)
		{
			try{
				mActivity = (Activity) mUnityPlayerActivityField.get(mUnityPlayerClass);
			} catch (Exception e) {
				Log.e(TAG, "Error: We could not get the Activity from Unity");
			}
		}
		// Throws NullPointerException when the activity could not be obtained.
		mActivity.runOnUiThread(new Runnable() {
			public void run()
			{
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
				// text/plain with EXTRA_TEXT lets any app that accepts shared text appear in the
				// chooser, titled by dialogTitle.
				sendIntent.setType("text/plain");
				mActivity.startActivity(Intent.createChooser(sendIntent, dialogTitle));
			}
		});
	}
	
}
