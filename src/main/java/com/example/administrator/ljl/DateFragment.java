/*
 * Data-center tab that hosts a ViewPager of child fragments, with two buttons acting as page tabs.
 * Button clicks and swipes both run resetImg and then highlight one button, so the backgrounds
 * stay in step with the selected page. The adapter reads the mFragments list directly, so the page
 * count is the list size, one page as built here.
 */
package com.example.administrator.ljl;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据中心
 *
 * */

public  class DateFragment  extends Fragment implements View.OnClickListener {
    private Button xingcheBut;
    private Button dataBut;
    private ViewPager dataPager;
    private List<Fragment> mFragments;
    private FragmentPagerAdapter mAdapter;
    public static DateFragment datefragmenthis;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.tab04, container, false);

        // Static reference set each time the view is created, so it points at the most recently
        // created instance.
        datefragmenthis=this;
        mFragments=new ArrayList<>();

        xingcheBut= (Button) v.findViewById(R.id.xingcheBut);
        dataBut= (Button) v.findViewById(R.id.dataBut);
        dataPager= (ViewPager) v.findViewById(R.id.view_pager);

        xingcheBut.setOnClickListener(this);
        dataBut.setOnClickListener(this);

        mFragments.add(new DateFragpag1());

        // Uses the child fragment manager because the pages are nested inside this fragment.
        mAdapter=new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }
        };
        dataPager.setAdapter(mAdapter);
        dataPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private int currentIndex;
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Clears both buttons and then highlights the one for the new page; any position other
            // than 0 or 1 leaves both cleared.
            @Override
            public void onPageSelected(int position) {
                resetImg();
                switch (position){
                    case 0:
                        xingcheBut.setBackgroundResource(R.mipmap.data_lo);
                        break;
                    case 1:
                        dataBut.setBackgroundResource(R.mipmap.data_ro);
                        break;
                }
                currentIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return v;
    }

    /**
     * Puts both buttons back on the data_lc and data_rc images, the state in which neither tab is
     * highlighted.
     */
    public void resetImg(){
        xingcheBut.setBackgroundResource(R.mipmap.data_lc);
        dataBut.setBackgroundResource(R.mipmap.data_rc);
    }

    /**
     * Highlights at once and then moves the pager. A move to a different page also fires
     * onPageSelected, which repeats the same highlight.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.xingcheBut:
                resetImg();
                xingcheBut.setBackgroundResource(R.mipmap.data_lo);
                dataPager.setCurrentItem(0);
                break;
            case R.id.dataBut:
                resetImg();
                dataBut.setBackgroundResource(R.mipmap.data_ro);
                dataPager.setCurrentItem(1);
                break;

        }
    }

}
