// Stand-in for the push SDK, which is not served here and whose push service cannot be reached: it
// keeps the stopped state and the alias in the app's preferences and answers the alias callback; it
// delivers no pushes.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

public class JPushInterface {

    private static SharedPreferences state(Context context) {
        return context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
    }

    public static boolean isPushStopped(Context context) {
        return state(context).getBoolean("stopped", false);
    }

    public static void resumePush(Context context) {
        state(context).edit().putBoolean("stopped", false).commit();
    }

    public static void stopPush(Context context) {
        state(context).edit().putBoolean("stopped", true).commit();
    }

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        state(context).edit().putString("alias", alias).commit();
        callback.gotResult(0, alias, null);
    }
}
