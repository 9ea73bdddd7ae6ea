/*
 * Stores device identifiers in app preferences. The gid and uuid are also mirrored into hidden
 * files at the external storage root, so a value can be restored from whichever copy survives. The
 * two resolve conflicts in opposite directions: preferences win for the gid, while the file wins
 * for the uuid. The other ids live only in preferences. File errors are swallowed, so any file
 * read or write may silently do nothing.
 */
package com.fennono.mobile.internal;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.fennono.mobile.config.AgentConfig;
import com.fennono.mobile.device.PrefStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.UUID;

public class IdStore {


    public static String getGid(Context mContext) {
        String gid = PrefStore.getString(mContext, "fennono_gid");
        String file_gid = readExternalFile(".gid_fennono");
        if (!TextUtils.isEmpty(gid)) {
            // Preferences win: a missing or different file copy is overwritten with the preference
            // value.
            if (TextUtils.isEmpty(file_gid) || !gid.equals(file_gid)) {
                writeExternalFile(".gid_fennono", gid);
            }
            return gid;
        } else if (!TextUtils.isEmpty(file_gid)) {
            // Empty preferences are restored from the file copy; null comes back only when both
            // copies are empty.
            PrefStore.putString(mContext, "fennono_gid", file_gid);
            return file_gid;
        }
        return null;
    }

    public static void saveGid(Context mContext, String gid) {
        PrefStore.putString(mContext, "fennono_gid", gid);
        writeExternalFile(".gid_fennono", gid);
    }

    public static String getUuid(Context mContext) {
        String uuid = PrefStore.getString(mContext, "fennono_uuid");
        String file_uuid = readExternalFile(".uuid_fennono");
        //路径sdcard/.uuid_fennono有uuid直接取用!!! 覆盖共享池中的uuid
        if (isValidId(file_uuid)) {
            // Preferences are updated only when they already hold a different value. When they are
            // empty, the file value is returned without being copied back.
            if (!TextUtils.isEmpty(uuid) && !uuid.equals(file_uuid)) {
                PrefStore.putString(mContext, "fennono_uuid", file_uuid);
            }
            return file_uuid;
        } else if (isValidId(uuid)) {
            // The file holds no valid id (missing, empty, or containing '&' or ','), so the
            // preference copy is written out to it.
            writeExternalFile(".uuid_fennono", uuid);
            return uuid;
        } else {
            // Neither copy is valid, so a new id is written to both stores.
            String new_uuid = generateUuid();
            PrefStore.putString(mContext, "fennono_uuid", new_uuid);
            writeExternalFile(".uuid_fennono", new_uuid);
            return new_uuid;
        }
    }

    public static String getMac(Context mContext) {
        String mac = PrefStore.getString(mContext, "br_mac");
        // An empty stored value is reported as null.
        if (!TextUtils.isEmpty(mac)) {
            return mac;
        }
        return null;
    }

    public static void saveMac(Context mContext, String mac) {
        PrefStore.putString(mContext, "br_mac", mac);
    }

    public static String getApiUuid(Context mContext) {
        String apiUuid = PrefStore.getString(mContext, "br_api_uuid");
        if (TextUtils.isEmpty(apiUuid)) {
            // Created once and kept. If the app code is null at that moment, the text "null" is
            // stored as the prefix for good.
            apiUuid = AgentConfig.getInstance().getAppCode() + "_" + generateUuid();
            PrefStore.putString(mContext, "br_api_uuid", apiUuid);
        }
        return apiUuid;
    }

    public static void saveTokenId(Context mContext, String tokenId) {
        PrefStore.putString(mContext, "fennono_tokenid", tokenId);
    }

    public static String getTokenId(Context mContext) {
        return PrefStore.getString(mContext, "fennono_tokenid");
    }

    private static void writeExternalFile(String fileName, String fileContent) {
        try {
            String status = Environment.getExternalStorageState();
            // Writes only when storage is mounted, and overwrites the file rather than appending.
            if (status.equals(Environment.MEDIA_MOUNTED)) {
                File external_root = Environment.getExternalStorageDirectory();
                File path = new File(external_root, fileName);
                FileOutputStream fos = new FileOutputStream(path);
                try {
                    fos.write(fileContent.getBytes("UTF-8"));
                } finally {
                    fos.close();
                }
            }
        } catch (Exception e) {

        }
    }

    private static String readExternalFile(String fileName) {
        String stringResult = null;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            String status = Environment.getExternalStorageState();
            if (status.equals(Environment.MEDIA_MOUNTED)) {
                File external_root = Environment.getExternalStorageDirectory();
                File path = new File(external_root, fileName);
                if (path.exists()) {
                    BufferedReader reader = new BufferedReader(new FileReader(path));
                    String line = null;
                    try {
                        while ((line = reader.readLine()) != null) {
                            // Lines are joined with no separator, so a multi-line file reads as
                            // one string. An existing empty file yields "" rather than null.
                            stringBuilder.append(line);
                        }
                    } finally {
                        reader.close();
                    }
                    stringResult = stringBuilder.toString();
                }
            }
        } catch (Exception e) {
            return null;
        }
        return stringResult;
    }

    private static String generateUuid() {
        String uuid = UUID.randomUUID().toString();
        if (isValidId(uuid)) {
            return uuid;
        } else {
            // Retries until the id is valid; a UUID's text has only hex digits and hyphens, so the
            // first one always passes.
            return generateUuid();
        }
    }

    private static boolean isValidId(String id) {
        return !TextUtils.isEmpty(id) && !id.contains("&") && !id.contains(",");
    }

}
