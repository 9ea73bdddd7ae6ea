/*
 * Checks how IdStore reconciles the gid and uuid it keeps in two places: preferences and dot files
 * in the external storage root, which is mounted before each case. For the gid, preferences win
 * and a file value fills empty preferences. For the uuid, the file wins when its value is valid,
 * then a valid preference value, and otherwise a new uuid. Whichever value wins ends up in both
 * places.
 */
package com.fennono.mobile.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Environment;

import com.fennono.mobile.device.PrefStore;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IdStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void mountExternalStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void gidInPreferencesWinsOverTheFileAndAFileGidIsCopiedBack() throws Exception {
        // Neither place holds a gid yet, and getGid gives null rather than making one.
        assertNull(IdStore.getGid(context));

        writeFile(".gid_fennono", "file-gid");
        assertEquals("file-gid", IdStore.getGid(context));
        // The file's gid was copied into preferences.
        assertEquals("file-gid", PrefStore.getString(context, "fennono_gid"));

        PrefStore.putString(context, "fennono_gid", "pref-gid");
        assertEquals("pref-gid", IdStore.getGid(context));
        // The preference gid was also written over the file.
        assertEquals("pref-gid", readFile(".gid_fennono"));
    }

    @Test
    public void validUuidInTheFileWinsAndInvalidIdsAreReplaced() throws Exception {
        writeFile(".uuid_fennono", "file-uuid");
        PrefStore.putString(context, "fennono_uuid", "pref-uuid");
        assertEquals("file-uuid", IdStore.getUuid(context));
        assertEquals("file-uuid", PrefStore.getString(context, "fennono_uuid"));

        // '&' makes the file's uuid invalid, so the preference value wins and replaces it in the
        // file.
        writeFile(".uuid_fennono", "bad&uuid");
        PrefStore.putString(context, "fennono_uuid", "pref-uuid");
        assertEquals("pref-uuid", IdStore.getUuid(context));
        assertEquals("pref-uuid", readFile(".uuid_fennono"));

        // The file is empty and the preference has ','; with both invalid, a new uuid is made and
        // stored in both places.
        writeFile(".uuid_fennono", "");
        PrefStore.putString(context, "fennono_uuid", "bad,uuid");
        String uuid = IdStore.getUuid(context);
        assertFalse(uuid.isEmpty() || uuid.contains(",") || uuid.contains("&"));
        assertEquals(uuid, PrefStore.getString(context, "fennono_uuid"));
        assertEquals(uuid, readFile(".uuid_fennono"));
    }

    private static void writeFile(String name, String content) throws Exception {
        // Writes straight into the root that Robolectric's Environment reports for external
        // storage.
        FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), name));
        out.write(content.getBytes(StandardCharsets.UTF_8));
        out.close();
    }

    private static String readFile(String name) throws Exception {
        return new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), name).toPath()), StandardCharsets.UTF_8);
    }
}
