// Replacement for the OpenUDID library (no registry serves it): keeps one random id per install in the app's preferences.
package OpenUDID;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class OpenUDID_manager
{
	private static String	sOpenUDID;

	public static void sync(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
		sOpenUDID = prefs.getString("openudid", null);
		if (sOpenUDID == null)
		{
			sOpenUDID = UUID.randomUUID().toString();
			prefs.edit().putString("openudid", sOpenUDID).apply();
		}
	}

	public static boolean isInitialized()
	{
		return sOpenUDID != null;
	}

	public static String getOpenUDID()
	{
		return sOpenUDID;
	}
}
