/*
 * Top-level catalog screen. Its fragment loads every Section ordered by num, lists each one as
 * "num. name", and a tap starts SectionContentActivity with that section's id, number, image URL
 * and name as extras.
 */
package ru.garsalin.parkpatriot.catalog;

import android.app.Fragment;
import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

import ru.garsalin.parkpatriot.NavigationActivity;
import ru.garsalin.parkpatriot.db.DbHelper;
import ru.garsalin.parkpatriot.model.Section;

/**
 * The exhibitor catalog: its sections by number; a tap opens the section's organizations.
 */
public class CatalogActivity extends NavigationActivity {

    @Override
    protected Fragment getFragment() {
        // A fresh fragment is returned on each onCreate, and NavigationActivity places it with
        // replace, so only one is ever shown.
        return new SectionsFragment();
    }

    public static class SectionsFragment extends ListFragment {
        private List<Section> mSections;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The query runs once per fragment instance, and mSections keeps the same order as the
            // rows shown.
            mSections = DbHelper.getInstance(getActivity()).getTableFor(Section.class)
                    .select(null, null, null, null, "num");
            String[] titles = new String[mSections.size()];
            for (int i = 0; i < titles.length; i++)
                titles[i] = mSections.get(i).num + ". " + mSections.get(i).name;
            setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles));
        }

        @Override
        public void onListItemClick(ListView listView, View view, int position, long id) {
            // The position indexes mSections, because the titles were built from it in the same
            // order.
            Section section = mSections.get(position);
            Intent intent = new Intent(getActivity(), SectionContentActivity.class);
            // Both values are passed as int extras, so the receiving activity must read them with
            // getIntExtra.
            intent.putExtra("sectionId", (int) section.id);
            intent.putExtra("sectionNum", (int) section.num);
            intent.putExtra("sectionImageUrl", section.imageurl);
            intent.putExtra("sectionTitle", section.name);
            startActivity(intent);
        }
    }
}
