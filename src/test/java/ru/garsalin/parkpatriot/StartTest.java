/*
 * Checks the launch path end to end. The application object must be the app's own class, and the
 * launcher intent must resolve to the park schema screen. That screen must show its title and a
 * tile view holding exactly its markers. The final render is written out as a PNG; GraphicsMode
 * NATIVE makes Robolectric draw real pixels, so the saved image shows actual rendering.
 */
package ru.garsalin.parkpatriot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.qozix.tileview.TileView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import ru.garsalin.parkpatriot.schema.SchemaActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Starts the app as Android does: ParkApplication, then the launcher activity. Saves the screen
 * it shows as target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestCase {

    @Test
    public void launcherShowsParkSchemaWithAdMarkers() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof ParkApplication);
        // The launch intent comes from the manifest through the package manager, so this asserts
        // the manifest's launcher entry, not only that the activity can start.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SchemaActivity.class.getName(), launch.getComponent().getClassName());

        Activity activity = Robolectric.buildActivity(SchemaActivity.class, launch).setup().get();
        waitFor(() -> true);
        assertEquals("Exhibition centre", activity.getTitle().toString());
        TileView tileView = activity.findViewById(R.id.tileView);
        // The ad markers of stands 1 and 2, and the callout of neither: ads open no callout.
        assertEquals(2, tileView.getChildCount());

        // Drawing the decor view captures the whole window, not just the tile view.
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // try-with-resources closes the stream even when compress fails. The target directory must
        // already exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
