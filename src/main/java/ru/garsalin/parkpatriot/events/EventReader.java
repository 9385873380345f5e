package ru.garsalin.parkpatriot.events;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

import ru.garsalin.parkpatriot.db.DbHelper;
import ru.garsalin.parkpatriot.model.EventFavorite;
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
     * Sends the ids of the events marked favourite, comma separated, for the visitor of the key.
     */
    public void sendFavEvents(String authKey) {
        List<EventFavorite> favorites = DbHelper.getInstance(mContext).getTableFor(EventFavorite.class)
                .select("favorite = ?", new String[] {"1"}, null, null, "eventid");
        List<String> ids = new ArrayList<>();
        for (EventFavorite favorite : favorites)
            ids.add(String.valueOf(favorite.eventid));

        ServiceClient.getJson("visitors/favorites?authKey=" + Uri.encode(authKey) + "&events=" + TextUtils.join(",", ids),
                new Callback<JsonNode>() {
                    @Override
                    public void onSuccess(JsonNode result) {
                        Log.i("EventReader", "Favourite events sent: " + result);
                    }

                    @Override
                    public void onError(Throwable exception) {
                        Log.e("EventReader", "Cannot send favourite events", exception);
                    }
                });
    }
}
