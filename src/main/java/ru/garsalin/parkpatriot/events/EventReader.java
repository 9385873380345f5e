/*
 * Singleton that reads the favourite business events from the local database and sends their ids
 * to the service in one GET request, using the visitor's auth key. The reply or error is only
 * logged.
 */
package ru.garsalin.parkpatriot.events;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

import ru.garsalin.parkpatriot.db.DbHelper;
import ru.garsalin.parkpatriot.model.BusinessEventFavorite;
import ru.garsalin.parkpatriot.net.ServiceClient;
import ru.garsalin.parkpatriot.utils.Callback;

/**
 * Hands the visitor's favourite events over to the service.
 */
public class EventReader {
    private static EventReader sInstance;

    private final Context mContext;

    public static synchronized EventReader getInstance(Context context) {
        if (sInstance == null)
            sInstance = new EventReader(context.getApplicationContext());
        return sInstance;
    }

    private EventReader(Context context) {
        mContext = context;
    }

    /**
     * Sends the ids of the business events flagged favourite, comma separated, for the visitor of
     * the key.
     */
    public void sendFavEvents(String authKey) {
        // The flag is matched as the string "1". Ordering by businessEventId gives a stable id
        // order in the request.
        List<BusinessEventFavorite> favorites = DbHelper.getInstance(mContext).getTableFor(BusinessEventFavorite.class)
                .select("favorite = ?", new String[] {"1"}, null, null, "businessEventId");
        List<String> ids = new ArrayList<>();
        for (BusinessEventFavorite favorite : favorites)
            ids.add(String.valueOf(favorite.businessEventId));

        // Only the auth key is URL-encoded; the ids are numbers joined with commas, for example
        // "4,9,12". With no favourites, the request ends in "events=" with an empty value.
        ServiceClient.getJson("visitors/favorites?authKey=" + Uri.encode(authKey) + "&events=" + TextUtils.join(",", ids),
                new Callback<JsonNode>() {
                    @Override
                    public void onSuccess(JsonNode result) {
                        // Success is only logged; nothing in the local data changes.
                        Log.i("EventReader", "Favourite events sent: " + result);
                    }

                    @Override
                    public void onError(Throwable exception) {
                        // A failure is logged and not retried, so the favourites are sent again
                        // only on the next call.
                        Log.e("EventReader", "Cannot send favourite events", exception);
                    }
                });
    }
}
