// Stand-in for the account sync server client (not available): it only logs the request.
package ru.sollenix.gymapplib.sync;

import android.content.Context;

import ru.sollenix.gymapplib.utils.Log;

public class SyncClient {
    public static void sync(Context context) {
        Log.d("SyncClient", "sync requested");
    }
}
