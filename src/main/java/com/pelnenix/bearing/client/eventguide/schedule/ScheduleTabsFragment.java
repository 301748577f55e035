/*
 * Shows a tabbed schedule screen: a ViewPager whose pages come from SchedulePagerAdapter, a tab
 * strip linked to that pager, and a floating action button that appears only on page 1 and passes
 * clicks to the current page when it implements AddEventListener. onCreateView builds the adapter
 * and picks the first page from saved state, from a tab-title argument, or page 0. Between onStart
 * and onStop a content observer watches invitation data, recounts new invitations on a background
 * task and writes the number onto a badge on the invitations tab. Theme updates recolor the tab
 * strip and that badge.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.attendees.AttendeeManager;
import com.pelnenix.bearing.client.eventguide.controller.theme.ThemeUpdateableFragment;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.eventguide.myschedule.InvitationsManager;
import com.pelnenix.bearing.client.eventguide.myschedule.fragment.AddEventListener;
import com.pelnenix.bearing.client.eventguide.myschedule.fragment.InvitationsFragment;
import com.pelnenix.bearing.client.global.controller.AViewController;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.EventAttendee;
import com.pelnenix.bearing.client.model.OpenedEvent;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.view.StyledFloatingActionButton;
import com.pelnenix.view.StyledTabLayout;
import com.pelnenix.view.util.StyleManager;
import com.readystatesoftware.viewbadger.BadgeView;

public class ScheduleTabsFragment extends ThemeUpdateableFragment {
	private static final String TAG = ScheduleTabsFragment.class.getSimpleName();
	public ViewPager pager;
	public StyledTabLayout tabLayout;
	public StyledFloatingActionButton fab;
	private SchedulePagerAdapter pagerAdapter;
	/**
	 * Stays null until initBadger finds an invitations tab; while null,
	 * updateNotificationsBadgeCount does nothing and updateTabs retries the setup.
	 */
	BadgeView notificationBadger;
	/**
	 * Created on the first registration and reused by later start/stop cycles.
	 */
	private ContentObserver contentObserver;
	
	
	public static class SchedulePagerAdapter extends FragmentPagerAdapter {
		/**
		 * Computed once, when the adapter is built, by initCount. Page counts: 1 with no personal
		 * schedule, 2 with the schedule only, 3 when the appointments feature is also on. Page 2
		 * therefore exists only in the last case.
		 */
		private int count = initCount();
		private Bundle args;
		private Fragment currentFragment;
		
		public SchedulePagerAdapter(FragmentManager fm, Bundle args) {
			super(fm);
			this.args = args;
		}
		
		private int initCount() {
			int count = 1;
			OpenedEvent event = new OpenedEvent();
			boolean hasSchedule = event.isMyScheduleEnabled();
			// Appointments count only when the personal schedule is also enabled, so a count of 2
			// always means the schedule list plus the personal schedule.
			boolean hasAppointments = event.isMyScheduleEnabled() && event.isFeatureEnabled(Event.Feature.ATTENDEE_APPOINTMENTS);

			if (hasSchedule) count++;
			if (hasAppointments) count++;

			return count;
		}
		
		public Fragment getCurrentFragment(){
			return this.currentFragment;
		}
		
		/**
		 * Returning POSITION_NONE makes the pager treat every page as stale when the data set
		 * changes, so each page fragment is rebuilt.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public Fragment getItem(int position) {
			// Each call builds a new argument bundle. Only page 0 receives the filter string from
			// this adapter's arguments, and only the invitations page is flagged with
			// from_schedule.
			Bundle args = new Bundle();
			Fragment frag;
			if (position == 0) {
				frag = new ScheduleListFragment();
				if (this.args != null) {
					args.putString("filterQueryString", this.args.getString("filterQueryString"));
				}
			} else if (position == 1) {
				frag = new MyScheduleListFragment();
			} else {
				frag = new InvitationsFragment();
				args.putBoolean("from_schedule", true);
			}
			
			frag.setArguments(args);
			return frag;
		}

		/**
		 * Records the fragment the pager has made primary, so the FAB click handler can reach the
		 * visible page.
		 */
		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			if (object != null && this.getCurrentFragment() != object){
				this.currentFragment = ((Fragment)object);
			}
			super.setPrimaryItem(container, position, object);
		}
		
		@Override
		public int getCount() {
			return count;
		}
		
		/**
		 * Compares the titles of the existing pages, ignoring case. With a count of 2, the
		 * invitations title is never matched, and POSITION_NONE comes back.
		 */
		public int getTabPositionFromTitle(String title) {
			for (int i = 0; i < getCount(); i++) {
				if (title.equalsIgnoreCase(getPageTitle(i).toString())) {
					return i;
				}
			}
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String title;
			switch (position) {
				case 0:
					title = ApplicationDelegate.getContext().getString(com.pelnenix.bearing.R.string.schedule_schedule_tab_title);
					break;

				case 1:
					title = ApplicationDelegate.getContext().getString(com.pelnenix.bearing.R.string.schedule_my_schedule_tab_title);
					break;

				// Every position above 1 falls through to the invitations title, the same as
				// getItem and getNxUrl.
				default:
					title = ApplicationDelegate.getContext().getString(com.pelnenix.bearing.R.string.schedule_invitations_tab_title);
			}

			return title;
		}

		/**
		 * This URI is written into the activity intent's data when its page is selected.
		 */
		public String getNxUrl(int position) {
			String url;
			switch (position) {
				case 0:
					url = "nx://activities";
					break;

				case 1:
					url = "nx://mySchedule";
					break;

				default:
					url = "nx://invitations";
			}
			return url;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			                 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_schedule_tabs_fragment, container, false);
		pager = (ViewPager) view.findViewById(R.id.pager);
		// With at most three pages, a limit of 2 keeps all of them attached, so lookups by
		// fragment tag can still find pages that are not on screen.
		pager.setOffscreenPageLimit(2);
		tabLayout = (StyledTabLayout) view.findViewById(android.R.id.tabhost);

		fab = (StyledFloatingActionButton) view.findViewById(R.id.list_floating_action_button);
		fab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (pagerAdapter != null && pagerAdapter.getCurrentFragment() instanceof AddEventListener){
					((AddEventListener)pagerAdapter.getCurrentFragment()).addEvent();
				}
			}

		});
		
		// initTabs runs updateTabs, which creates the badge, so the count update that follows has
		// a badge to fill.
		initTabs(savedInstanceState);
		updateNotificationsBadgeCount();
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The observer is registered only while the fragment is started; onStop removes it.
		registerBroadcastReceiver();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		unregisterBroadcastReceiver();
	}
	
	/**
	 * Holds the page index captured when the view is destroyed. onSaveInstanceState uses it only
	 * when pager is null.
	 */
	int tabForSaveInstanceState= PagerAdapter.POSITION_NONE;
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(pager != null){
			tabForSaveInstanceState = pager.getCurrentItem();	
		}
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(pager != null){
			// Saved as an int under "tab". initTabs reads this key as an int from saved state, but
			// as a title string from the arguments.
			outState.putInt("tab", pager.getCurrentItem());
		}else if(tabForSaveInstanceState != PagerAdapter.POSITION_NONE){
			outState.putInt("tab", tabForSaveInstanceState);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// FragmentPagerAdapter tags its child fragments "android:switcher:<pager id>:<item
			// id>". Here the item id comes from the current position, so only the visible page
			// gets the successful result.
			Fragment frag = this.getChildFragmentManager().findFragmentByTag(String.format("android:switcher:%d:%d", pager.getId(), pagerAdapter.getItemId(pager.getCurrentItem())));
			if (frag != null) {
				frag.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	private void initTabs(Bundle savedInstanceState) {
		pagerAdapter = new SchedulePagerAdapter(getChildFragmentManager(), getArguments());

		pager.setAdapter(pagerAdapter);
		final int currentSelectedTab;
		if (savedInstanceState != null) {
			// getInt returns 0 when the key is missing, so the first page is used.
			currentSelectedTab = savedInstanceState.getInt("tab");
		} else if (this.getArguments() != null) {
			// the "tab" argument holds a tab title, not a position
			int tab = PagerAdapter.POSITION_NONE;
			String tabString = this.getArguments().getString("tab");
			if (tabString != null) {
				tab = pagerAdapter.getTabPositionFromTitle(tabString);
				
				// A title that matches no page, for example the invitations title when only two
				// pages exist, falls back to page 0.
				if (tab == PagerAdapter.POSITION_NONE) {
					tab = 0;
				} 
			} else {
				tab = 0;
			}
			currentSelectedTab = tab;
		} else {
			currentSelectedTab = 0;
		}
		
		// Uses the same FAB rule as the page listener below: visible only on page 1.
		if (currentSelectedTab == 1) {
			fab.show();
		} else {
			fab.hide();
		}
		pager.setCurrentItem(currentSelectedTab);
		ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				getActivity().setTitle(pagerAdapter.getPageTitle(position));  
				// The lookup uses the pager's current item rather than the callback position, then
				// resolves the fragment through the adapter's tag scheme.
				Fragment frag = getChildFragmentManager().findFragmentByTag(String.format("android:switcher:%d:%d", pager.getId(), pagerAdapter.getItemId(pager.getCurrentItem())));

				if (frag instanceof BaseScheduleFragment) {
					((BaseScheduleFragment)frag).onPageSelected();
				}
				
				if (frag instanceof InvitationsFragment) {
					((InvitationsFragment)frag).logPageViewedMetrics();
				}
				
				if (frag instanceof BaseScheduleFragment || frag instanceof InvitationsFragment) {
					int tabId = pager.getCurrentItem();
					Intent i = frag.getActivity().getIntent();
					i.setData(Uri.parse(pagerAdapter.getNxUrl(position)));
					frag.getActivity().setIntent(i);

				}
				
				switch (position) {
					case 0:
						fab.hide();
						break;
					case 1:
						fab.show();
						break;
					default:
						fab.hide();
						break;
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				// The FAB is hidden while the user drags or the pager settles. When scrolling
				// stops, it is shown again only if page 1 is current.
				switch (state) {
				case ViewPager.SCROLL_STATE_IDLE:
					if (pager.getCurrentItem() == 1) {
						fab.show();
					} else {
						fab.hide();
					}
					break;
				case ViewPager.SCROLL_STATE_DRAGGING:
				case ViewPager.SCROLL_STATE_SETTLING:
					fab.hide();
					break;
				}
			}
		};
		
		// so if we have rotated we show the current selected tab name and not initial tab name
		getActivity().setTitle(pagerAdapter.getPageTitle(pager.getCurrentItem()));  
		
		// The listener is added after setCurrentItem, so the first selection does not reach
		// onPageSelected, which is why the title is set by hand above.
		pager.addOnPageChangeListener(pageChangeListener); 
		// This builds the tabs from the adapter's page titles. It must run before updateTabs,
		// because initBadger looks the invitations tab up by position.
		tabLayout.setupWithViewPager(pager);
		tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

		updateTabs();
	}
	
	private void registerBroadcastReceiver() {
		if (contentObserver == null) {
			contentObserver = new ContentObserver(null) {
				@Override
				public void onChange(boolean selfChange, Uri uri) {
					super.onChange(selfChange, uri);
					updateNotificationsBadgeCount();
				}
			};
		}
		// refresh the badge count when invitations change
		Event event = ActiveEventHelper.getActiveEvent(this);
		// Two URIs are watched: the invitations list and the schedule-item-invitees entity. Each
		// is registered only if it has an authority. Passing false means only changes to these
		// exact URIs are reported.
		Uri uri = EventContentProvider.buildListUri(event, "invitations").build();
		Uri scheduleItemInviteesUri = EventContentProvider.buildEntityUri(event, "schedule-item-invitees").build();
		if (uri.getAuthority() != null) {
			getActivity().getContentResolver().registerContentObserver(uri, false, contentObserver);
		}
		if (scheduleItemInviteesUri.getAuthority() != null) {
			getActivity().getContentResolver().registerContentObserver(scheduleItemInviteesUri, false, contentObserver);
		}
	}

	/**
	 * The count is fetched on a background thread and applied on the main thread. A count of 0
	 * hides the badge; a count of 3 shows the text "3".
	 */
	public void updateNotificationsBadgeCount() {
		if (notificationBadger != null) {
			new AsyncTask<Void, Void, Integer>() {

				@Override
				protected Integer doInBackground(Void... params) {
					EventAttendee invitee = AttendeeManager.getSelectedAttendee();
					return InvitationsManager.getInstance().getInboxNewCount(invitee);
				}

				@Override
				protected void onPostExecute(Integer notificationsCount) {
					if (notificationsCount == 0) {
						notificationBadger.hide();
					} else {
						notificationBadger.setText(notificationsCount.toString());
						notificationBadger.show();
					}
				}

			}.execute();	
		}
	}

    @Override
    protected void updateTheme() {
        // A theme change re-runs the tab coloring, which also either builds the badge or recolors
        // it.
        updateTabs();
    }

	private void unregisterBroadcastReceiver() {
		getActivity().getContentResolver().unregisterContentObserver(contentObserver);
	}
	
	protected void updateTabs() {
        // The activity is cast to AViewController for its action bar colors. Unselected tab text
        // uses the title color at 70% alpha.
        int backgroundColor = ((AViewController)getActivity()).getActionBarBackgroundColor();
        int titleColor = ((AViewController)getActivity()).getActionBarTitleColor();

		if (tabLayout != null) {
            tabLayout.setTabTextColors(StyleManager.applyAlpha(titleColor, 0.7f), titleColor);
			tabLayout.setBackgroundColor(backgroundColor);
			tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.list_section_header_base));

			// The first successful call builds the badge. Later calls only recolor the existing
			// badge text.
			if (notificationBadger == null) {
				initBadger(titleColor, StyleManager.applyAlpha(titleColor, 0.7f));
			} else {
				updateTabThemeWithBadge(titleColor, StyleManager.applyAlpha(titleColor, 0.7f));
			}
		}
		
	}
	
	/**
	 * Returns false when the adapter has no invitations page, so notificationBadger stays null.
	 * Otherwise the tab gets a custom title view with selected and unselected colors, and that
	 * view is wrapped in a BadgeView.
	 */
	private boolean initBadger(int active, int inactive) {
		boolean result = false;
		if (pagerAdapter != null) {
			TabLayout.Tab tab = null;
			int tabPosition = PagerAdapter.POSITION_NONE;
			tabPosition = pagerAdapter.getTabPositionFromTitle(getString(com.pelnenix.bearing.R.string.schedule_invitations_tab_title));
			if (tabPosition != PagerAdapter.POSITION_NONE) {
				tab = tabLayout.getTabAt(tabPosition);
			}
			if (tab != null) {
				TextView text = (TextView)LayoutInflater.from(getActivity()).inflate(R.layout.element_tab, tabLayout, false);
				text.setText(getString(com.pelnenix.bearing.R.string.schedule_invitations_tab_title));
				int[][] states = new int[][] {
					    new int[]{ android.R.attr.state_selected}, // selected
					    new int[]{-android.R.attr.state_selected}, // not selected
				};
				int[] colors = new int[] {
					    active,
						inactive
				};
				ColorStateList list = new ColorStateList(states, colors);
				text.setTextColor(list);
				tab.setCustomView(text);

				// After this call, the title text is placed inside the badge's parent view.
				// Setting that parent as the tab's custom view keeps both the title and the badge
				// inside the tab.
				notificationBadger = new BadgeView(getActivity(), text, true);
				notificationBadger.setBadgeMargin(15);
				notificationBadger.setBadgeBackgroundColor(getResources().getColor(R.color.badge_count_bg));
				notificationBadger.setTextColor(getResources().getColor(R.color.badge_count_text));

				View tabClick = (View) notificationBadger.getParent();
				tab.setCustomView(tabClick);

				// setting default selected state for incoming notification
				if (pager != null && pager.getCurrentItem() == tabPosition) {
					((View)notificationBadger.getParent()).setSelected(true);
				}

				// If the invitations tab is already current, its container is marked selected so
				// the text starts in the active color.
				result = true;
			}
		}
		return result;
	}

	private boolean updateTabThemeWithBadge(int active, int inactive) {
		boolean result = false;
		if (notificationBadger != null) {
			// The badge's target is the title TextView built in initBadger. Recoloring it updates
			// the tab text without rebuilding the badge.
			TextView textView = (TextView) notificationBadger.getTarget();

			int[][] states = new int[][]{
					new int[]{android.R.attr.state_selected}, // selected
					new int[]{-android.R.attr.state_selected}, // not selected
			};
			int[] colors = new int[]{
					active,
					inactive
			};
			ColorStateList list = new ColorStateList(states, colors);
			textView.setTextColor(list);

			result = true;
		}
		return result;
	}
}
