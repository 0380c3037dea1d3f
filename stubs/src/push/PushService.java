package push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the push service, which can't be had here. Like the service when it registers the
 * device, it gives this install a client id (made once, then kept) and hands it to the app's
 * receiver by broadcast. Nothing is pushed.
 */
public class PushService {

	public static final String ACTION_CLIENT_ID = "push.action.CLIENT_ID";
	public static final String EXTRA_CLIENT_ID = "clientid";

	public static void start(Context context) {
		SharedPreferences sp = context.getSharedPreferences("PushService", Context.MODE_PRIVATE);
		String clientId = sp.getString(EXTRA_CLIENT_ID, null);
		if (clientId == null) {
			clientId = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(EXTRA_CLIENT_ID, clientId).commit();
		}
		Intent intent = new Intent(ACTION_CLIENT_ID);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_CLIENT_ID, clientId);
		context.sendBroadcast(intent);
	}
}
