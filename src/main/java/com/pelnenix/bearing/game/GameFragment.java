/*
 * Builds the game screen from a layout that holds a pager and a tab strip. The pager's adapter
 * serves two fixed pages, the rules and the leaderboard, and uses each page's title as its tab
 * label. The tab strip is bound to the pager once the adapter is set. Each time the fragment
 * resumes, it shows or hides the sign-in view according to the current sign-in state.
 */
package com.pelnenix.bearing.game;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.account.AuthenticationHelper;

/**
 * The game screen: a tab each for the rules and the leaderboard, and, while signed out, a prompt to sign in
 * (its button calls GameActivity.logIn(View)).
 */
public class GameFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.game_fragment_layout, container, false);
        final BaseGameFragment[] pages = {new RulesFragment(), new LeaderboardFragment()};
        ViewPager pager = (ViewPager) view.findViewById(R.id.game_pager);
        // Uses the child fragment manager because the pages live inside this fragment.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return pages[position].getTitle();
            }
        });
        ((TabLayout) view.findViewById(R.id.game_tabs)).setupWithViewPager(pager);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so returning after signing in hides the prompt.
        getView().findViewById(R.id.game_sign_in).setVisibility(AuthenticationHelper.isAuthenticated() ? View.GONE : View.VISIBLE);
    }
}
