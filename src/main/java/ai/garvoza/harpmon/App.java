package ai.garvoza.harpmon;

import android.app.Application;
import android.content.Context;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

/**
 * The application. Its context is what every ServerSP.getInstance caller passes.
 */
public class App extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // Logger prints only while Config.DEBUG is set.
        Logger.addLogAdapter(new AndroidLogAdapter() {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return Config.DEBUG;
            }
        });
    }

    public static Context getContext() {
        return context;
    }
}
