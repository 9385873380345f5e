/*
 * Shows three transport tabs in a TabHost whose tab bodies are empty placeholder views, while the
 * visible screen is a fragment swapped inside the realtabcontent container. Each tab tag ("tab1"
 * to "tab3") is also its fragment's tag, so the change listener finds fragments by tag, detaches
 * all of them and attaches or adds only the selected one. The selected index lives in a static
 * field and in the saved-state bundle, and onCreate selects tab "tab" + (index + 1). The traffic
 * tab and its fragment are created only when the CPU ABI name starts with "arm".
 */
package ru.garsalin.parkpatriot.transport;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import ru.garsalin.parkpatriot.NavigationActivity;
import ru.garsalin.parkpatriot.R;

/*
* Класс-контейнер фрагментов 
*/
public class TransportActivity extends NavigationActivity {

	/**
	 * Bundle key under which onSaveInstanceState stores the tab index and onCreate reads it back.
	 */
	private static final String SAVE_TAB_NUMBER = "save_tab_number";
	
	/**
	 * Selected tab index: 0 for tab1, 1 for tab2, 2 for tab3; being static, it outlives one
	 * activity instance, so a new instance opens on the last tab chosen.
	 */
	private static int mCurrentTab = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The container is found in the layout set up by super.onCreate, so this must follow that
		// call.
		FrameLayout view = ((FrameLayout) findViewById(R.id.container));
		getLayoutInflater().inflate(R.layout.activity_transport, view, true);	
		//Находим TabHost
		TabHost tabHost = (TabHost) findViewById(R.id.tabHost_transport);
		// setup() must run before tabs are added when the TabHost is found by id rather than
		// through a TabActivity.
		tabHost.setup();

		//Вкладка с фрагметом PublicTransportFragment
		TabHost.TabSpec tSpec = tabHost.newTabSpec("tab1");
		tSpec.setIndicator(createIndicatorView(tabHost,getResources().getString(R.string.public_transport),R.drawable.ic_white_bus));
		// The tab body is an empty view; the real content is the fragment shown in realtabcontent.
		tSpec.setContent(new DummyTabContent(this));
		tabHost.addTab(tSpec);

		//Вкладка с фрагметом TrafficJamsFragment
		if(Build.CPU_ABI.startsWith("arm")) {
			tSpec = tabHost.newTabSpec("tab2");
			tSpec.setIndicator(createIndicatorView(tabHost,getResources().getString(R.string.traffic_jams),R.drawable.ic_white_car));
			tSpec.setContent(new DummyTabContent(this));
			tabHost.addTab(tSpec);
		}

		//Вкладка с фрагметом ForumBusFragment
		tSpec = tabHost.newTabSpec("tab3");	
		tSpec.setIndicator(createIndicatorView(tabHost,getResources().getString(R.string.bus),R.drawable.ic_white_star));
		tSpec.setContent(new DummyTabContent(this));
		tabHost.addTab(tSpec);

		//Добавление фрагментов в общий контейнер вкладок
		// A recreated activity gets its tab fragments back from the fragment manager.
		if (savedInstanceState == null) {
			FragmentManager fm = getFragmentManager();
			PublicTransportFragment ptf = new PublicTransportFragment();
			fm.beginTransaction().add(R.id.realtabcontent,ptf,"tab1").commit();

			ForumBusFragment fbf = new ForumBusFragment();

			if(Build.CPU_ABI.startsWith("arm")) {
				TrafficJamsFragment tjf = new TrafficJamsFragment();
				fm.beginTransaction().add(R.id.realtabcontent,tjf,"tab2").commit();
				// Only the fragment matching the stored index stays attached; for example,
				// mCurrentTab 1 detaches ptf and fbf and shows tjf.
				if(mCurrentTab == 0)
					fm.beginTransaction().detach(tjf).detach(fbf).attach(ptf).commit();
				else if(mCurrentTab == 1)
					fm.beginTransaction().detach(ptf).detach(fbf).attach(tjf).commit();					
				else 
					fm.beginTransaction().detach(ptf).detach(tjf).attach(fbf).commit();
			
			} else {
				if(mCurrentTab == 0)
					fm.beginTransaction().detach(fbf).attach(ptf).commit();
				else 
					fm.beginTransaction().detach(ptf).attach(fbf).commit();
			}
		}
		
		//Прослушиватель переключения вкладок
		TabHost.OnTabChangeListener listener = new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				FragmentManager fm = getFragmentManager();
				// Fragments are looked up under the same tags as the tabs, so the tab id selects
				// its fragment directly.
				PublicTransportFragment f1 =(PublicTransportFragment) fm.findFragmentByTag("tab1");
				TrafficJamsFragment f2 =(TrafficJamsFragment) fm.findFragmentByTag("tab2");
				ForumBusFragment f3 =(ForumBusFragment) fm.findFragmentByTag("tab3");

				FragmentTransaction ft = fm.beginTransaction();

				// Every fragment that exists is detached first; one not yet added comes back null
				// and is skipped.
				if(f1!=null)
					ft.detach(f1);
				if(f2!=null)
					ft.detach(f2);
				if(f3!=null)
					ft.detach(f3);

				if (tabId.equalsIgnoreCase("tab1")) {
					// A fragment not yet in the manager is created and added under its tab tag, so
					// later switches find and reattach it.
					if(f1==null) 					
						ft.add(R.id.realtabcontent,new PublicTransportFragment(),"tab1");
					else
						ft.attach(f1);
					mCurrentTab = 0;
				} else if (tabId.equalsIgnoreCase("tab2")) {
					if(f2==null)
						ft.add(R.id.realtabcontent, new TrafficJamsFragment(),"tab2");
					else
						ft.attach(f2);
					mCurrentTab = 1;
				} else if (tabId.equalsIgnoreCase("tab3")) {
					if(f3==null)
						ft.add(R.id.realtabcontent, new ForumBusFragment(),"tab3");
					else
						ft.attach(f3);
					mCurrentTab = 2;
				}
				
				// One commit applies the detaches and the single attach or add together.
				ft.commit();
			}
		};

		// The listener is registered before the current tab is chosen below, so that selection can
		// run it.
		tabHost.setOnTabChangedListener(listener);
		
		// A saved index overrides the static one, with 0 when the key is absent.
		if(savedInstanceState != null)
			mCurrentTab = savedInstanceState.getInt(SAVE_TAB_NUMBER, 0);
		
		//Установка текущего состояния панели вкладок
		tabHost.setCurrentTabByTag("tab" + (mCurrentTab + 1));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_transport, menu);
		return true;
	}

	/**
	 * Контент вкладки TabHost, который ничего не делает
	 */
	public class DummyTabContent implements TabHost.TabContentFactory {
		private Context mContext;

		public DummyTabContent(Context context) {
			mContext = context;
		}

		@Override
		public View createTabContent(String tag) {
			return new View(mContext);
		}
	}

	private View createIndicatorView(TabHost tabHost,String text,int resId) {
		// The tab widget is passed only for layout parameters; false leaves attaching the
		// indicator to the TabHost.
		View tabIndicator = LayoutInflater.from(this).inflate(R.layout.layout_image_tab_indicator, tabHost.getTabWidget(), false);
		TextView textView = (TextView)tabIndicator.findViewById(R.id.textView);
		ImageView imageView = (ImageView)tabIndicator.findViewById(R.id.imageView);
		textView.setText(text);
		imageView.setImageDrawable(getResources().getDrawable(resId));
		return tabIndicator;
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState){
		super.onSaveInstanceState(savedInstanceState);
		// Stores the index so onCreate can reselect the tab after the activity is recreated.
		savedInstanceState.putInt(SAVE_TAB_NUMBER,mCurrentTab);
	}
}
