/*
 * Shows one catalog section, with its header image and title at the top and a
 * SectionContentFragment below that lists the section's contents. Choosing an organization in that
 * list opens OrganizationPlaceActivity. The four section fields come from the launching Intent on
 * a fresh start and from the saved bundle after recreation. onSaveInstanceState writes them back
 * under the same keys, so the keys in both places must stay in step.
 */
package ru.garsalin.parkpatriot.catalog;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import ru.garsalin.parkpatriot.R;
import ru.garsalin.parkpatriot.organizations.OrganizationItem;
import ru.garsalin.parkpatriot.organizations.OrganizationPlaceActivity;
import ru.garsalin.parkpatriot.utils.AnalyticsManager;
import ru.garsalin.parkpatriot.utils.ImageLoader;

public class SectionContentActivity extends AppCompatActivity implements SectionContentFragment.OnFragmentInteractionListener {
    /**
     * These fields are filled in onCreate before any view uses them. A missing int extra defaults
     * to 0 and a missing string to null.
     */
    int sectionId;
    int sectionNum;
    String sectionImageUrl;
    String sectionTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null bundle means a fresh launch, so the Intent is the source. On recreation the saved
        // copy is used instead.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            sectionId = intent.getIntExtra("sectionId", 0);
            sectionNum = intent.getIntExtra("sectionNum", 0);
            sectionImageUrl = intent.getStringExtra("sectionImageUrl");
            sectionTitle = intent.getStringExtra("sectionTitle");
        }
        else {
            sectionId = savedInstanceState.getInt("sectionId", 0);
            sectionNum = savedInstanceState.getInt("sectionNum", 0);
            sectionImageUrl = savedInstanceState.getString("sectionImageUrl");
            sectionTitle = savedInstanceState.getString("sectionTitle");
        }

        setContentView(R.layout.layout_section_content);

        ImageView imageView = (ImageView)findViewById(R.id.imageSectionPreview);
        ImageLoader.load(sectionImageUrl, imageView);

        TextView textView = (TextView)findViewById(R.id.textHeader);
        textView.setText(sectionTitle);

        // The chosen layout variant decides the mode: the screen is two-pane only when its layout
        // contains a details_frag container, and the fragment is told which mode it is in.
        boolean isDualPane = findViewById(R.id.details_frag) != null;

        SectionContentFragment fragment = SectionContentFragment.newInstance(sectionId, isDualPane);

        // replace removes whatever fragment the framework restored into list_frag after
        // recreation, so the container never holds two lists.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.list_frag, fragment);
        transaction.commit();

        // This runs on every creation, including recreation after rotation, and each time sends
        // the section number as the event value.
        AnalyticsManager.sendEvent(this, R.string.catalog_category, R.string.action_section, sectionNum);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated, so the menu is empty but still allowed to show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read in onCreate.
        super.onSaveInstanceState(outState);
        outState.putString("sectionImageUrl", sectionImageUrl);
        outState.putString("sectionTitle", sectionTitle);
        outState.putInt("sectionId", sectionId);
        outState.putInt("sectionNum", sectionNum);
    }

    @Override
    public void onFragmentInteraction(OrganizationItem organization) {
        // Passing the organization as an Intent extra requires OrganizationItem to be Parcelable
        // or Serializable.
        Intent intent = new Intent(this, OrganizationPlaceActivity.class);
        intent.putExtra("organization", organization);
        startActivity(intent);
    }
}
