/*
 * Loads, once per process, the list of schema images described by the "schema/info" asset and
 * indexes every Map database row by id and by group name. getInstance builds the single instance
 * on first use with the given Context; later calls ignore their context and return the same
 * object. getSchema finds a schema by name with a linear scan.
 */
package ru.garsalin.parkpatriot.schema;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.garsalin.parkpatriot.db.DbHelper;
import ru.garsalin.parkpatriot.db.Table;

public class Schemas {

    public static class Schema implements Serializable {

        public String name;
        public String ext;
        public int width;
        public int height;
        /**
         * The remaining numbers on the asset line, in file order.
         */
        public int scales[];
    }

    private static Schemas mInstance;

    private List<Schema> mSchemas;
    private Map<Integer, ru.garsalin.parkpatriot.model.Map> mMapsById;
    private Map<String, ru.garsalin.parkpatriot.model.Map> mMapsByName;

    public static Schemas getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new Schemas(context);
        }
        return mInstance;
    }

    private Schemas(Context context) {
        mSchemas = new ArrayList<Schema>();
        try {
            InputStream is = context.getAssets().open("schema/info");
            BufferedReader in = new BufferedReader(new InputStreamReader(is));

            // Each line: name ext width height scale1 scale2 ...
            String line;
            while ((line = in.readLine()) != null) {
                // A line like "kvc png 2000 1000 1 2" gives width 2000, height 1000 and scales [1,
                // 2]; each line needs at least four space-separated fields.
                String[] data = line.split(" ");

                Schema schema = new Schema();
                schema.name = data[0];
                schema.ext = data[1];
                schema.width = Integer.parseInt(data[2]);
                schema.height = Integer.parseInt(data[3]);
                schema.scales = new int[data.length - 4];

                for (int i = 0; i < schema.scales.length; i++) {
                    schema.scales[i] = Integer.parseInt(data[i + 4]);
                }

                mSchemas.add(schema);
            }
            in.close();
        } catch (IOException e) {
            // A read failure keeps the schemas parsed so far, and the maps are still loaded below.
            e.printStackTrace();
        }

        DbHelper db = DbHelper.getInstance(context);
        Table<ru.garsalin.parkpatriot.model.Map> mapsTable = db.getTableFor(ru.garsalin.parkpatriot.model.Map.class);
        List<ru.garsalin.parkpatriot.model.Map> maps = mapsTable.select();
        mMapsById = new HashMap<Integer, ru.garsalin.parkpatriot.model.Map>();
        mMapsByName = new HashMap<String, ru.garsalin.parkpatriot.model.Map>();
        for (ru.garsalin.parkpatriot.model.Map map : maps) {
            mMapsById.put(map.id, map);
            // If two rows share a group name, the later row wins in the by-name index.
            mMapsByName.put(map.groupname, map);
        }
    }

    public List<Schema> getSchemas() {
        return mSchemas;
    }

    public Map<Integer, ru.garsalin.parkpatriot.model.Map> getMapsById() {
        return mMapsById;
    }

    public Map<String, ru.garsalin.parkpatriot.model.Map> getMapsByName() {
        return mMapsByName;
    }

    public Schema getSchema(String name) {
        for (Schema schema : mSchemas) {
            if (schema.name.equals(name))
                return schema;
        }
        // Null for an unknown name; SchemaActivity then shows an error or ignores the tap.
        return null;
    }
}
