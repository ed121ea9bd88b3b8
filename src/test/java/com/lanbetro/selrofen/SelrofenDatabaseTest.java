package com.lanbetro.selrofen;

import static org.junit.Assert.*;

import android.app.Application;
import android.database.Cursor;

import com.lanbetro.SelrofenCore;
import com.lanbetro.db.MigrationHelper;
import com.lanbetro.helpers.SharedPreferencesHelper;
import com.lanbetro.interfaces.SelrofenMessageInterface;
import com.lanbetro.repository.ConvoRepository;
import com.selrofen.di.SelrofenCoreContext;
import com.selrofen.nativestub.Crypto;
import com.selrofen.nativestub.Crypto.NCipherKey;
import com.selrofen.nativestub.Model.NStorageKeys;
import com.selrofen.proto.MessageProto.MessageBody;
import com.selrofen.repository.SelrofenMessageRepository;
import com.selrofen.util.SelrofenAppClock;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// SelrofenDBAdapter loads the SQLCipher library through SystemWrapper; instrumented, that load is
// skipped as Robolectric skips the app's own System.loadLibrary calls.
@Config(instrumentedPackages = "com.selrofen.utils")
public class SelrofenDatabaseTest {

    private static final byte[] SALT = new byte[16];
    private Application app;
    private SelrofenDBAdapter adapter;
    private final List<SelrofenDBAdapter.DBMigrationEvent> events = new ArrayList<>();

    /** The core context the model classes reach: only the members this path uses. */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        adapter = new SelrofenDBAdapter(app);
        SelrofenAppClock clock = new SelrofenAppClock();
        SelrofenCore.coreContext = (SelrofenCoreContext) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{SelrofenCoreContext.class}, (p, m, a) -> {
                    switch (m.getName()) {
                        case "getContext": return app;
                        case "getDatabaseAdapter": return adapter;
                        case "getAppClock": return clock;
                        default: throw new UnsupportedOperationException(m.getName());
                    }
                });
        SharedPreferencesHelper.initialize("device-1", SALT);
        SelrofenCore.eventBus = EventBus.builder().build();
        SelrofenCore.eventBus.register(this);
    }

    @Subscribe
    public void onMigration(SelrofenDBAdapter.DBMigrationEvent event) {
        events.add(event);
    }

    @Test
    public void freshDatabaseMigratesStoresConvoAndRefusesWrongKey() throws Exception {
        String key = SelrofenDBKey.getKeyUsingCache(storageKeys());
        assertFalse(SelrofenDBAdapter.doesDBExist(app));
        assertTrue(adapter.initializeDB(key));
        assertTrue(SelrofenDBAdapter.doesDBExist(app));
        try (Cursor c = SelrofenDBAdapter.getDatabase().rawQuery("PRAGMA user_version", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(75, c.getInt(0));
        }
        // Opened by an earlier version (as after a downgrade) and then by this one again, its
        // tables still empty: the upgrade finds the columns the earlier steps added.
        SelrofenDBAdapter.SelrofenSQLiteOpenHelper older = new SelrofenDBAdapter.SelrofenSQLiteOpenHelper(
                app, "selrofen_db", 71, key.getBytes(StandardCharsets.UTF_8), null, null, true);
        older.getWritableDatabase();
        older.close();
        assertTrue(adapter.initializeDB(key));

        // A fresh schema needs no data migration. With every one flagged (as upgrades from old
        // versions flag them) all run in order, each clears its flag and adds 10 to the progress,
        // and a final 100 is always posted.
        assertFalse(MigrationHelper.needsMigration(app));
        for (Field f : MigrationHelper.class.getFields()) {
            if (f.getName().startsWith("KEY_MIGRATION_")) {
                MigrationHelper.markMigrationNeeded(app, (String) f.get(null), true);
            }
        }
        assertTrue(MigrationHelper.needsMigration(app));
        MigrationHelper.performMigrations(app);
        assertFalse(MigrationHelper.needsMigration(app));
        assertEquals(12, events.size());
        for (int i = 0; i < 11; i++) {
            assertEquals(10L * (i + 1), events.get(i).progress);
            assertEquals(i < 7, events.get(i).running);
        }
        assertEquals(100L, events.get(11).progress);

        SelrofenConvo convo = new SelrofenConvo();
        convo.setVGroupID("vg-1");
        convo.setRoomType(SelrofenConvo.RoomType.GROUP_CONVERSATION);
        convo.setName("Team");
        assertTrue(convo.save());
        // Moving a message to its conversation saves it.
        assertTrue(outbox("vg-1", "hello", 100).getID() > -1);
        assertTrue(outbox("vg-1", "world", 200).getID() > -1);
        assertTrue(outbox("vg-2", "elsewhere", 300).getID() > -1);

        // Loading a whole convo needs a signed-in user; its stored row is read back here.
        assertEquals("vg-1", SelrofenConvo.getVGroupIDForConvoID(convo.getID()));
        assertNull(SelrofenConvo.getVGroupIDForConvoID(convo.getID() + 1));
        try (Cursor c = SelrofenDBAdapter.getDatabase().query(SelrofenConvo.Schema.TABLE,
                new String[]{SelrofenConvo.Schema.KEY_name, SelrofenConvo.Schema.KEY_roomType}, "vGroupID = ?",
                new String[]{"vg-1"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Team", c.getString(0));
            assertEquals(SelrofenConvo.RoomType.GROUP_CONVERSATION, SelrofenConvo.RoomType.fromValue(c.getInt(1)));
        }
        List<SelrofenMessageInterface> messages = new SelrofenMessageRepository(new ConvoRepository())
                .getMessages("vg-1").toList().blockingGet();
        assertEquals(2, messages.size());
        // Newest first.
        assertEquals("world", messages.get(0).getCachedText());
        assertEquals("hello", MessageBody.parseFrom(messages.get(1).getMessagePayload()).getText().getText());

        assertFalse(adapter.initializeDB(SelrofenDBKey.getKeyUsingCache(storageKeys())));
        assertTrue(adapter.initializeDB(key));
        assertEquals("vg-1", SelrofenConvo.getVGroupIDForConvoID(convo.getID()));
    }

    /** A user's storage keys as the login keeps them cached; the database key derives from them. */
    private static byte[] storageKeys() {
        return new NStorageKeys(NCipherKey.random(Crypto.AES_GCM), NCipherKey.random(Crypto.AES_GCM)).serialize();
    }

    private static SelrofenOutbox outbox(String vGroupID, String text, long timestamp) {
        byte[] payload = MessageBody.newBuilder()
                .setText(MessageBody.Text.newBuilder().setText(text)).build().toByteArray();
        SelrofenOutbox m = new SelrofenOutbox(timestamp, "1000", "tmp-" + timestamp, 3600, 0, payload, null, "user-1", "app-1");
        m.setvGroupID(vGroupID);
        return m;
    }
}
