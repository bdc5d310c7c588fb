package com.zalvomex.businesscard.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.zalvomex.businesscard.view.home.MyCards;
import com.zalvomex.businesscard.view.home.Wallet;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Two-page pager. Position 0 is MyCards and position 1 is Wallet. getItem, getCount and
 * updateWallet all assume this order.
 */
public class CustomFragmentPagerAdapter extends FragmentPagerAdapter {

    private FragmentManager mFragmentManager;

    /** One slot per page, null until that page is instantiated, as pages may come in any order. */
    ArrayList<Fragment> fragmentList = new ArrayList<>(Arrays.asList(new Fragment[2]));

    public CustomFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
        mFragmentManager = fm;
    }

    @Override
    public Fragment getItem(int position) {
        // creating new instance of fragment
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = MyCards.newInstance();
                break;
            case 1:
                fragment = Wallet.newInstance();
                break;
        }
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object object = super.instantiateItem(container, position);
        if (object instanceof Fragment) {
            Fragment fragment = (Fragment) object;
            // Keeps fragmentList indexed by page position, so slot i holds the fragment last
            // attached for page i. A page that is instantiated again replaces its old entry
            // instead of adding a second one.
            if (fragmentList.size() >= position + 1 ) {
                fragmentList.remove(position);
            } fragmentList.add(position, fragment);
        } return object;
    }

    @Override
    public int getCount() {
        return 2;
    }

    /**
     * Page 1 must be a Wallet, or the cast throws. Before it is instantiated there is nothing to
     * refresh: the wallet loads when it starts.
     */
    public void updateWallet() {
        Wallet fragment = (Wallet) fragmentList.get(1);
        if (fragment != null) fragment.onRefresh();
    }
}
