/*
 * Checks how UserDataManager keeps remembered accounts in its SQLite database across process
 * restarts. reload() drops the SDK singletons through SdkState.reset() and builds the manager
 * again, so each reread goes to storage rather than memory. Tests save LoginInfo records, reload,
 * and check which account is current, the list order, removal and logout, and that the stored blob
 * holds neither the token nor the username as plain text.
 */
package com.obbedex.services.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.obbedex.services.SdkState;
import com.obbedex.services.data.bean.LoginInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RememberedAccountsTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Static settings are given before reload() builds the first manager of each test.
        UserDataManager.init(false, "1001", "key");
        reload();
    }

    /** Drops the singletons, as a new process start would. */
    private UserDataManager reload() throws Exception {
        SdkState.reset();
        return UserDataManager.getInstance(context);
    }

    /**
     * Every field derives from uid and token: uid 7 with "secret-token-7" gives username user7 and
     * game token game-secret-token-7, so read-backs can be checked against them.
     */
    private static LoginInfo login(int uid, String token) {
        LoginInfo info = new LoginInfo();
        info.setUid(uid);
        info.setUsername("user" + uid);
        info.setToken(token);
        info.setGameUid("g" + uid);
        info.setGameToken("game-" + token);
        info.setLogin(true);
        return info;
    }

    @Test
    public void savedLoginIsStoredEncryptedAndReadBackAsCurrentAfterReload() throws Exception {
        UserDataManager.getInstance().saveLoginInfo(login(7, "secret-token-7"));

        // The database file is opened directly and read-only, to see the stored bytes rather than
        // what the manager returns.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                context.getDatabasePath("mumu_sdk.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("select sdk_info from MUMU_SDK_1", null);
        assertTrue(c.moveToFirst());
        // ISO-8859-1 maps each byte to one char, so any blob becomes a string that can be searched
        // for the plain-text values.
        String raw = new String(c.getBlob(0), StandardCharsets.ISO_8859_1);
        c.close();
        db.close();
        assertFalse(raw.contains("secret-token-7"));
        assertFalse(raw.contains("user7"));

        // After reload the same values come back through the manager, so they were stored in a
        // recoverable form.
        UserDataManager manager = reload();
        LoginInfo current = manager.getLoginInfo();
        assertNotNull(current);
        assertEquals(7, current.getUid());
        assertEquals("secret-token-7", current.getToken());
        assertEquals(7, manager.getCurrentUserId());
        assertTrue(manager.isLoggedIn());
        // convert() carries the saved game token across as the game user token.
        assertEquals("game-secret-token-7", current.convert().getGameUserToken());
        List<LoginInfo> list = manager.getLoginInfos();
        assertEquals(1, list.size());
        assertEquals(7, list.get(0).getUid());
    }

    @Test
    public void newLoginBecomesCurrentAndSameUidReplacesItsEntry() throws Exception {
        UserDataManager manager = UserDataManager.getInstance();
        manager.saveLoginInfo(login(1, "t1"));
        manager.saveLoginInfo(login(2, "t2"));
        // uid 1 again with a new token: it replaces its entry rather than adding a third.
        manager.saveLoginInfo(login(1, "t1-new"));

        manager = reload();
        List<LoginInfo> list = manager.getLoginInfos();
        assertEquals(2, list.size());
        // The latest save is first in the list and current; uid 2 follows and is no longer the
        // prior login.
        assertEquals(1, list.get(0).getUid());
        assertEquals("t1-new", list.get(0).getToken());
        assertFalse(list.get(1).isPriorLogin());
        assertEquals(1, manager.getLoginInfo().getUid());
    }

    @Test
    public void removingTheCurrentAccountMakesTheNextCurrent() throws Exception {
        UserDataManager manager = UserDataManager.getInstance();
        manager.saveLoginInfo(login(1, "t1"));
        manager.saveLoginInfo(login(2, "t2"));

        // Removing the current uid 2 makes uid 1, the next listed, current.
        manager.removeAccount(manager.getLoginInfo());
        assertEquals(1, manager.getLoginInfo().getUid());
        // A new LoginInfo with uid 1 removes the entry, so removal does not need the stored object
        // itself.
        manager.removeAccount(login(1, "t1"));
        assertNull(manager.getLoginInfo());
        // The empty list survives a reload, so removals reach storage.
        assertTrue(reload().getLoginInfos().isEmpty());
    }

    @Test
    public void loggingOutKeepsTheAccountListedWithoutToken() throws Exception {
        UserDataManager manager = UserDataManager.getInstance();
        manager.saveLoginInfo(login(3, "t3"));
        // clearLoginInfo logs out while keeping the account listed.
        manager.clearLoginInfo(manager.getLoginInfo());

        manager = reload();
        assertFalse(manager.isLoggedIn());
        assertEquals(3, manager.getLoginInfos().get(0).getUid());
        // The account is still returned as the current login, only without a token.
        assertNull(manager.getLoginInfo().getToken());
    }
}
