/*
 * Shows a fixed, read-only list of twelve shuttle bus routes, with one row per route giving its
 * number, dates, hours, destination and full route text. The fragment reads the device language
 * code once in onCreate. onCreateView then inflates the layout and attaches the inner adapter. For
 * each row, the adapter picks the English array entry when that code is "en" and the Russian entry
 * otherwise. All ten text arrays are parallel: index i in each one describes the same route.
 */
package ru.garsalin.parkpatriot.transport;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Locale;

import ru.garsalin.parkpatriot.R;

public class ForumBusFragment extends Fragment {

    /**
     * Row count the adapter reports. Every array below is read at row positions 0 to 11, so each
     * must hold at least this many entries, or getView throws ArrayIndexOutOfBoundsException. To
     * add a route, add one entry at the same index in all ten arrays and raise this value.
     */
    private final static int ROUTES_COUNT = 12;

    /**
     * Russian route labels, in the same index order as every other array. An embedded \n moves a
     * note onto a second line of the same TextView, as at index 4 and index 11.
     */
    private final static String[] Numbers = new String[]{
            "№1",
            "№2",
            "№3",
            "№4",
            "№5\nпо спецпропускам",
            "№6",
            "№7",
            "№8",
            "№9",
            "№10",
            "№11",
            "№12\n(резервный)",
    };
    /**
     * Russian operating date ranges, one per route index.
     */
    private final static String[] Dates = new String[]{
            "с 10.06 по 20.06",
            "с 10.06 по 20.06",
            "с 16.06 по 19.06",
            "с 16.06 по 19.06",
            "с 15.06 по 19.06",
            "с 16.06 по 19.06",
            "с 17.06 по 19.06",
            "с 17.06 по 19.06",
            "с 16.06 по 19.06",
            "с 16.06 по 19.06",
            "с 16.06 по 19.06",
            "с 17.06 по 19.06",
    };
    /**
     * Russian daily service hours. Index 10 splits into separate outbound and return windows over
     * four lines, so that row is taller than the others.
     */
    private final static String[] Times = new String[]{
            "08.30-19.30",
            "08.30-19.30",
            "09.30-18.30",
            "11.00-17.00",
            "09.00-19.30",
            "09.00-19.00",
            "09.00-19.00",
            "10.00-17.00",
            "09.00-19.30",
            "09.30-18.30",
            "Из Москвы:\n08.00-15:00\nВ Москву:\n16.00-19.30",
            "08.30-19.00",
    };
    /**
     * Russian destination text shown for each route.
     */
    private final static String[] Appointments = new String[]{
            "Выставочная экспозиция КВЦ «ПАТРИОТ» (Зал регистрации)",
            "Выставочная экспозиция КВЦ «ПАТРИОТ» (Зал регистрации)",
            "Выставочная экспозиция КВЦ «ПАТРИОТ» (Зал регистрации)",
            "Авиационный демонстрационный кластер (АЭРОДРОМ  «КУБИНКА»)",
            "Павильон ВПК (с ограниченным доступом)",
            "Зона военно-прикладных видов спорта",
            "Выставочная экспозиция КВЦ «ПАТРИОТ» (Зал регистрации)",
            "Войсковое стрельбище полигона «Алабино»",
            "Выставочная экспозиция КВЦ «ПАТРИОТ» (Зал регистрации)",
            "Прибытие на парковку \u04201 для дальнейшего трансфера на КВЦ «ПАТРИОТ»",
            "Выставочная экспозиция КВЦ «ПАТРИОТ» (Зал регистрации)",
            "Выставочная экспозиция КВЦ «ПАТРИОТ» (Зал регистрации)",
    };
    /**
     * Russian full route text. Where a route has an outbound and a return leg, a semicolon plus \n
     * places each leg on its own line.
     */
    private final static String[] Routes = new String[]{
            "парковка P4 – вход «ЗАПАД 1» КВЦ «ПАТРИОТ»;\nвыход «СЕВЕР 2» КВЦ «ПАТРИОТ» - парковка P4",
            "парковка P3 – вход «ЗАПАД 1» КВЦ «ПАТРИОТ»;\nвыход «СЕВЕР 2» КВЦ «ПАТРИОТ» - парковка P3",
            "парковка P1 – Сухопутный демонстрационный кластер – Водный демонстрационный кластер - вход ЗАПАД 1 КВЦ «ПАТРИОТ»;\nВЫХОД «СЕВЕР 2» КВЦ «ПАТРИОТ» - Водный демонстрационный кластер - Сухопутный демонстрационный кластер - парковка P1",
            "выход ЗАПАД 3 КВЦ «ПАТРИОТ» - парковка P7 (авиационный демонстрационный кластер аэродром «Кубинка»);\nпарковка P7 (авиационный демонстрационный кластер аэродром «Кубинка») - вход ЗАПАД 1 КВЦ «ПАТРИОТ»",
            "выход «ЮГ 2» КВЦ «ПАТРИОТ» - павильон «ВПК» - выход «ЮГ 2» КВЦ «ПАТРИОТ»",
            "выход «ЮГ 2» КВЦ «ПАТРИОТ» - Зона военно-прикладных видов спорта - выход «ЮГ 2» КВЦ «ПАТРИОТ»",
            "ж/д платформа «ПАТРИОТ» - вход «ЗАПАД 1» КВЦ «ПАТРИОТ»;\nвыход «ЮГ 2» КВЦ «ПАТРИОТ» - ж/д платформа «ПАТРИОТ»",
            "Сухопутный демонстрационный кластер - Войсковое стрельбище - Сухопутный демонстрационный кластер",
            "Ж/д станция «Кубинка 1» - вход «ЗАПАД 1» КВЦ «ПАТРИОТ»;\nпарковка \u04205 КВЦ «ПАТРИОТ» - Ж/д станция «Кубинка 1»",
            "Ж/д станция «Селятино» - парковка \u04201 (полигон «Алабино») - Ж/д станция «Селятино»",
            "Москва, метро «Парк Победы» - вход «ЗАПАД 1» КВЦ «ПАТРИОТ»;\nпарковка \u04205 КВЦ «ПАТРИОТ» - Москва, метро «Парк Победы»",
            "парковка \u04206 (Танковый музей) -  вход «ЗАПАД 1» КВЦ «ПАТРИОТ»;\nпарковка \u04205 КВЦ «ПАТРИОТ» - парковка \u04206 (Танковый музей)",
    };

    /**
     * English labels, used only when the captured language code equals "en" exactly. Any other
     * language, including a null-free but different code, falls back to the Russian arrays. These
     * must stay index-aligned with their Russian counterparts.
     */
    private final static String[] Numbers_En = new String[]{
            "#1",
            "#2",
            "#3",
            "#4",
            "#5\nspecial passes only",
            "#6",
            "#7",
            "#8",
            "#9",
            "#10",
            "#11",
            "#12\n(backup)",
    };

    private final static String[] Dates_En = new String[]{
            "from 10.06 to 20.06",
            "from 10.06 to 20.06",
            "from 16.06 to 19.06",
            "from 16.06 to 19.06",
            "from 15.06 to 19.06",
            "from 16.06 to 19.06",
            "from 17.06 to 19.06",
            "from 17.06 to 19.06",
            "from 16.06 to 19.06",
            "from 16.06 to 19.06",
            "from 16.06 to 19.06",
            "from 17.06 to 19.06",
    };

    private final static String[] Times_En = new String[]{
            "08.30-19.30",
            "08.30-19.30",
            "09.30-18.30",
            "11.00-17.00",
            "09.00-19.30",
            "09.00-19.00",
            "09.00-19.00",
            "10.00-17.00",
            "09.00-19.30",
            "09.30-18.30",
            "From Moscow:\n08.00-15:00\nTo Moscow:\n16.00-19.30",
            "08.30-19.00",
    };

    private final static String[] Appointments_En = new String[]{
            "Exhibiton exposition of Patriot Exhibition and Convention Centre (Registration hall)",
            "Exhibiton exposition of Patriot Exhibition and Convention Centre (Registration hall)",
            "Exhibiton exposition of Patriot Exhibition and Convention Centre (Registration hall)",
            "Aviation demonstration cluster (Kubinka air base)",
            "Pavilion of military industrial sector (with restricted access)",
            "Area of applied military sports",
            "Exhibiton exposition of Patriot Exhibition and Convention Centre (Registration hall)",
            "Firing range of Alabino military training grounds",
            "Exhibiton exposition of Patriot Exhibition and Convention Centre (Registration hall)",
            "Arrival at parking \u04201\u00a0for further transfer to Patriot Exhibition and Convention Centre",
            "Exhibiton exposition of Patriot Exhibition and Convention Centre (Registration hall)",
            "Exhibiton exposition of Patriot Exhibition and Convention Centre (Registration hall)",
    };

    private final static String[] Routes_En = new String[]{
            "parking\u00a0P4 –\u00a0entrance \"WEST 1\"\u00a0Patriot ECC;\nexit\u00a0\"NORTH 2\" Patriot ECC\u00a0- parking\u00a0P4",
            "parking\u00a0P3 –\u00a0entrance \"WEST 1\" Patriot ECC;\nexit\u00a0\"NORTH 2\" Patriot ECC\u00a0- parking\u00a0P3",
            "parking\u00a0P1 – Land demonstration cluster – Water demonstration cluster - entrance \"WEST 1\" Patriot ECC;\nexit\u00a0\"NORTH 2\" Patriot ECC\u00a0- Water demonstration cluster - Land demonstration cluster -\u00a0parking\u00a0P1",
            "exit\u00a0\"WEST 3\" Patriot ECC\u00a0- parking\u00a0P7 (aviation demonstration cluster Kubinka air base);\nparking\u00a0P7 (aviation demonstration cluster Kubinka air base) - entrance\u00a0\"WEST 1\" Patriot ECC\u00a0",
            "exit \"SOUTH 2\"\u00a0Patriot ECC - pavilion MIC\u00a0- exit \"SOUTH 2\" Patriot ECC\u00a0",
            "exit \"SOUTH 2\" Patriot ECC - Area of applied military sports - exit \"SOUTH 2\"\u00a0Patriot ECC",
            "Patriot railway platform\u00a0- entrance \"WEST 1\"\u00a0Patriot ECC;\nexit \"SOUTH 2\"\u00a0Patriot ECC - Patriot railway platform",
            "Land demonstration cluster\u00a0-\u00a0Firing range\u00a0-Land demonstration cluster",
            "Kubinka 1 railway station\u00a0- entrance \"WEST 1\"\u00a0Patriot ECC;\nparking\u00a0\u04205\u00a0Patriot ECC - Kubinka 1 railway station",
            "Selyatino railway station\u00a0\u00a0- parking\u00a0\u04201\u00a0(Alabino military training grounds) - Selyatino railway station",
            "Moscow,\u00a0Park Pobedy metro station -\u00a0entrance \"WEST 1\" \u00a0Patriot ECC;\nparking\u00a0\u04205\u00a0Patriot ECC - Moscow,\u00a0Park Pobedy metro station",
            "parking\u00a0\u04206 (Tank museum)\u00a0-\u00a0entrance \"WEST 1\"\u00a0Patriot ECC;\nparking\u00a0\u04205\u00a0Patriot ECC - parking\u00a0\u04206 (Tank museum)",
    };


    /**
     * Language code of the default locale at the time this fragment instance was created. It is
     * not refreshed during the instance's life, so a language change shows up only once the
     * fragment is created again.
     */
    private String mCurLang;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here because onCreate runs before onCreateView, which guarantees mCurLang is
        // non-null by the time the adapter's getView first compares it with "en".
        mCurLang = Locale.getDefault().getLanguage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself. Attaching it here as well would add it twice.
        View view = inflater.inflate(R.layout.fragment_forum_bus, container, false);

        ListView listView = (ListView) view.findViewById(R.id.listView);
        // getActivity supplies the context for the adapter's inflater. It is non-null here because
        // onCreateView runs only while the fragment is attached.
        ForumsBusAdapter adapter = new ForumsBusAdapter(getActivity());
        listView.setAdapter(adapter);
        // Clearing the item listener, together with the disabled, clickless rows set up in
        // getView, leaves the list for display only.
        listView.setOnItemClickListener(null);

        return view;
    }

    /**
     * Only delegates to the superclass. The same is true of onDetach, so neither method holds any
     * state for this fragment.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Serves ROUTES_COUNT rows built from the static arrays. It reuses recycled row views through
     * a holder stored in each view's tag.
     */
    private class ForumsBusAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;

        public ForumsBusAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return ROUTES_COUNT;
        }

        /**
         * No item object exists, because getView reads the arrays by position directly. Callers
         * must therefore use the position or id rather than this value.
         */
        public Object getItem(int position) {
            return null;
        }

        /**
         * The position doubles as the item id, which stays stable because the list never changes.
         */
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            RoutesRowHolder holder;

            // With no recycled view, the row layout is inflated and its five TextViews are looked
            // up once and cached in the tag. A recycled view reuses that cache and skips
            // findViewById.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.layout_forum_bus_item, parent, false);
                holder = new RoutesRowHolder();
                holder.textNumber = (TextView) convertView.findViewById(R.id.textNumber);
                holder.textDates = (TextView) convertView.findViewById(R.id.textDates);
                holder.textTimes = (TextView) convertView.findViewById(R.id.textTimes);
                holder.textAppointment = (TextView) convertView.findViewById(R.id.textAppointment);
                holder.textRoute = (TextView) convertView.findViewById(R.id.textFullRoute);
                convertView.setTag(holder);
            } else {
                holder = (RoutesRowHolder) convertView.getTag();
            }

            // Every field is set on each call, because a recycled view still shows whichever row
            // it displayed last. Skipping a field would leave stale text from another route.
            holder.textNumber.setText(mCurLang.equals("en") ? Numbers_En[position] : Numbers[position]);
            holder.textDates.setText(mCurLang.equals("en") ? Dates_En[position] : Dates[position]);
            holder.textTimes.setText(mCurLang.equals("en") ? Times_En[position] : Times[position]);
            holder.textAppointment.setText(mCurLang.equals("en") ? Appointments_En[position] : Appointments[position]);
            holder.textRoute.setText(mCurLang.equals("en") ? Routes_En[position] : Routes[position]);

            // Rows alternate backgrounds: positions 0, 2, 4 use the even selector and 1, 3, 5 the
            // odd one. The background is set on every call because a recycled view may have served
            // a row of the other parity.
            convertView.setBackgroundResource((position % 2 == 0) ? R.drawable.listview_selector_even : R.drawable.listview_selector_odd);
            // Disabling the row and removing its click listener make a touch on a row do nothing,
            // in line with the null item listener set in onCreateView.
            convertView.setEnabled(false);
            convertView.setOnClickListener(null);

            return convertView;
        }

        /**
         * Caches the five TextViews of one inflated row. It is stored in that row's tag so a
         * recycled row can be filled without new lookups.
         */
        private class RoutesRowHolder {
            private TextView textNumber;
            private TextView textDates;
            private TextView textTimes;
            private TextView textAppointment;
            private TextView textRoute;
        }
    }
}
