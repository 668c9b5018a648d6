package support;

import com.obrelin.base.common.BaseConstance;
import com.weltazo.constant.EncodeConfig;
import com.weltazo.database.helper.GameDataDatabaseHelper;
import com.weltazo.tool.Gamer;

import org.robolectric.RuntimeEnvironment;

/**
 * The data SDK keeps its state in statics, made once per process (one GamerCenter per app id, the
 * sender, the database helper, the location cache). Robolectric runs every test in the same
 * process, so a test that inits the data SDK calls reset() first, as a fresh start of the app.
 */
public final class DataSdk {
    public static void reset() throws Exception {
        Gamer.gamerCenterMap = null;
        Gamer.gamerCenter = null;
        Gamer.gameAppId = null;
        Gamer.fxToken = null;
        Gamer.isWaitMode = false;
        Gamer.userDeviceID = null;
        BaseConstance.gamerCenter = null;
        EncodeConfig.encoding = 1;
        EncodeConfig.serverTimeOffset = 0;
        clear("com.weltazo.tool.SendDataPool", "instance", null);
        clear("com.weltazo.tool.SendDataPool", "lastReadyTime", 0L);
        clear("com.weltazo.tool.LocationManager", "instance", null);
        clear("com.weltazo.tool.CrashHandler", "instance", null);
        GameDataDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).close();
    }

    private static void clear(String type, String name, Object value) throws Exception {
        java.lang.reflect.Field field = Class.forName(type).getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
