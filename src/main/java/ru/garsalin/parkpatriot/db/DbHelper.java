/*
 * Single SQLiteOpenHelper for park.db. It builds one Table per model class, caches it, and hands
 * it out through getTableFor. On first creation, onCreate issues each table's CREATE TABLE and
 * then fills every table from the JSON asset, converting each row through Jackson into its model
 * class. Tables are created lazily and shared, so every caller of getInstance sees the same Table
 * objects.
 */
package ru.garsalin.parkpatriot.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

import ru.garsalin.parkpatriot.model.*;
import ru.garsalin.parkpatriot.utils.JsonDateDeserializer;

/**
 * The local database: one table per @TableRef model, filled from the shipped data file when it is
 * created.
 */
public class DbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "park.db";
    private static final int DB_VERSION = 1;
    /**
     * JSON object with one array of rows per table name; dates are epoch seconds.
     */
    private static final String DATA_FILE = "data.json";

    /**
     * Tables are created, and then filled, in this order.
     */
    private static final Class<?>[] MODELS = {
            Countrie.class, Organization.class, Person.class, Group.class, Map.class, MapsPoint.class,
            MapsBound.class, Place.class, GroupsPlace.class, PlacesOrganization.class, Ad.class,
            Section.class, SectionsPlace.class, OrganizationsSection.class, Media.class,
            ru.garsalin.parkpatriot.model.Object.class, ObjectsMedia.class, Tag.class, TagsObject.class,
            Online.class, Event.class, EventsPlace.class, EventsOrganization.class, EventsPerson.class,
            EventFavorite.class, BusinessSection.class, BusinessSectionsPerson.class, BusinessEvent.class,
            EventsBusinesssection.class, PersonBusinessEvent.class, BusinessEventFavorite.class,
            Meeting.class, MeetingsPerson.class, MeetingRequest.class, SchemaSearch.class,
    };

    private static DbHelper sInstance;

    private final Context mContext;
    /**
     * Cache keyed by model class, so each Table is built by reflection only once and then reused.
     */
    private final java.util.Map<Class<?>, Table<?>> mTables = new HashMap<>();

    /**
     * The context is used on the first call only; later calls may pass null.
     */
    public static synchronized DbHelper getInstance(Context context) {
        if (sInstance == null)
            sInstance = new DbHelper(context.getApplicationContext());
        return sInstance;
    }

    private DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends Entity> Table<T> getTableFor(Class<T> cls) {
        Table<T> table = (Table<T>) mTables.get(cls);
        if (table == null) {
            table = new Table<>(this, cls);
            mTables.put(cls, table);
        }
        return table;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate only when the database file is new, and inside a
        // transaction, so an exception below undoes the created tables too.
        for (Class<?> model : MODELS)
            db.execSQL(getTableFor((Class<Entity>) model).getCreateSql());

        ObjectMapper mapper = new ObjectMapper();
        SimpleModule module = new SimpleModule();
        // Dates in the data file go through JsonDateDeserializer instead of Jackson's default
        // handling of Date.
        module.addDeserializer(Date.class, new JsonDateDeserializer());
        mapper.registerModule(module);
        try {
            JsonNode data = mapper.readTree(mContext.getAssets().open(DATA_FILE));
            for (Class<?> model : MODELS) {
                Table<Entity> table = getTableFor((Class<Entity>) model);
                // The JSON key is the table name from @TableRef, not the class name. A table with
                // no array in the file is left empty.
                JsonNode rows = data.get(table.getName());
                if (rows == null)
                    continue;
                // With CONFLICT_ABORT, a row that breaks a constraint fails rather than replacing
                // or skipping an earlier row.
                for (JsonNode row : rows)
                    table.insert(db, (Entity) mapper.treeToValue(row, model), SQLiteDatabase.CONFLICT_ABORT);
            }
        } catch (IOException e) {
            // A missing or unreadable asset is rethrown unchecked, so database creation fails
            // instead of leaving empty tables.
            throw new IllegalStateException("Cannot read " + DATA_FILE, e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
