/*
 * A TextView with density-scaled padding and the park's white and black colors that shows a title
 * and can fade in.
 */
package ru.garsalin.parkpatriot.schema;

import android.content.Context;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import ru.garsalin.parkpatriot.R;

/**
 * The bubble shown above a schema marker, with the marker's title.
 */
public class SchemaCallout extends TextView {

    public SchemaCallout(Context context) {
        super(context);
        // The padding is 8 dp in pixels, truncated toward zero; for example, 16 at density 2.0.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setBackgroundColor(context.getResources().getColor(R.color.Park_White));
        setTextColor(context.getResources().getColor(R.color.Park_Black));
    }

    public void setTitle(String title) {
        setText(title);
    }

    public void transitionIn() {
        startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
    }
}
