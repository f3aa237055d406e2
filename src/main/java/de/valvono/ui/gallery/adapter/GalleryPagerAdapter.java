/*
 * Supplies the pager with one GalleryImageFragment per gallery image and takes the page count from
 * the shared ImageGalleryService. Fragments it creates are cached in a sparse array keyed by
 * position, so other fragments can reach a neighbour through getFragment. destroyItem drops the
 * entry, so getFragment returns null for a torn-down page and the next getItem call builds a new
 * fragment.
 */
package de.valvono.ui.gallery.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import de.valvono.ui.imagegallery.service.ImageGalleryService;
import de.valvono.ui.imagegallery.ui.GalleryImageFragment;

public class GalleryPagerAdapter extends FragmentStatePagerAdapter {
    private SparseArray<Fragment> fragments;

    public GalleryPagerAdapter(FragmentManager fm) {
        super(fm);
        fragments = new SparseArray<Fragment>();
    }

    @Override
    public int getCount() {
        return ImageGalleryService.getInstance().getImageCount();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        if (fragments.get(position) == null) {
            GalleryImageFragment newFragment = new GalleryImageFragment();
            // The position is set before the fragment is returned because its view creation reads
            // the service lists at that index.
            newFragment.setPosition(position);
            fragments.put(position, newFragment);
            fragment = newFragment;
        } else {
            fragment = fragments.get(position);
        }
        return fragment;
    }

    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }
}
