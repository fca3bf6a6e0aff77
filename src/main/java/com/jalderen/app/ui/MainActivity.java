/*
 * Hosts a paged main screen whose layout depends on the "type" extra of the launching intent. When
 * it is 0, four fragments fill the pager and a visible footer tab bar drives it: taps call
 * changeStyle and move the pager, and swipes update the footer through MyOnPageChangeListener. Any
 * other value yields a single ranking page and a hidden footer. The footer's add button opens
 * CreateMotifActivity for a result. The static type and isLogin fields record the launch mode, and
 * the back key must be pressed twice within two seconds to exit.
 */
package com.jalderen.app.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.jalderen.app.R;
import com.jalderen.app.adapter.MainViewPagerAdapter;
import com.jalderen.app.common.UIHelper;

import java.util.ArrayList;

public class MainActivity extends FragmentActivity implements View.OnClickListener {

    private ViewPager mPager = null;// 页卡内容
    private ArrayList<Fragment> fragmentList = null;// Fragment集合
    private int currentIndex = 0;

    private View btnRank, btnMy, btnAttend, btnSet, btnAdd, headView = null, footView = null;// 主頁button
    private TextView tvRank, tvMy, tvAttend, tvSet, tvAdd, txRank, txMy, txAttend, txSet;// foot控件
    /**
     * Read from the launching intent's "type" extra, defaulting to -1; only the value 0 enables
     * the footer and the four-page layout.
     */
    private int loginType = -1;// 登录过来类型
    /**
     * Static, so it holds the launch extra of the most recently created instance, not the page
     * currently shown.
     */
    public static volatile int type = -1;// 当前页面
    /**
     * True only when the launch extra was 0; reset on every creation in initView.
     */
    public static boolean isLogin = false;

    Typeface iconfont = null;

    MotifRankFragment rankFragment = null;
    MyMotifFragment motifFragment = null;
    AttendFragment attendFragment = null;
    SettingFragment setFragment = null;

    private FragmentManager fragmentManager = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // initView must run first, because initViewPager branches on loginType, which initView
        // sets.
        initView();
        initViewPager();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView() {
        loginType = getIntent().getIntExtra("type", -1);
        type = loginType;
        // The footer's tv* views show icon glyphs from this font, while the tx* views are plain
        // labels.
        iconfont = Typeface.createFromAsset(getAssets(), "iconfont/icomoon.ttf");
        footView = findViewById(R.id.main_foot_linear);
        btnRank = footView.findViewById(R.id.main_foot_rank);
        btnMy = footView.findViewById(R.id.main_foot_motif);
        btnAttend = footView.findViewById(R.id.main_foot_attend);
        btnSet = footView.findViewById(R.id.main_foot_set);
        btnAdd = footView.findViewById(R.id.main_foot_add);
        tvRank = (TextView) footView.findViewById(R.id.foot_tv_rank);
        tvMy = (TextView) footView.findViewById(R.id.foot_tv_my);
        tvAttend = (TextView) footView.findViewById(R.id.foot_tv_attend);
        tvSet = (TextView) footView.findViewById(R.id.foot_tv_set);
        tvAdd = (TextView) footView.findViewById(R.id.foot_tv_add);
        txRank = (TextView) footView.findViewById(R.id.foot_txt_rank);
        txMy = (TextView) footView.findViewById(R.id.foot_txt_my);
        txAttend = (TextView) footView.findViewById(R.id.foot_txt_attend);
        txSet = (TextView) footView.findViewById(R.id.foot_txt_set);

        tvRank.setTypeface(iconfont);
        tvMy.setTypeface(iconfont);
        tvAttend.setTypeface(iconfont);
        tvSet.setTypeface(iconfont);
        tvAdd.setTypeface(iconfont);

        btnRank.setOnClickListener(this);
        btnMy.setOnClickListener(this);
        btnAttend.setOnClickListener(this);
        btnSet.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        // Highlighting tab 0 here matches the pager's start page 0, which initViewPager sets
        // later.
        if (loginType != 0) {
            footView.setVisibility(View.GONE);
            isLogin = false;
        } else {
            footView.setVisibility(View.VISIBLE);
            isLogin = true;
            changeStyle(0);
        }

    }

    public void initImage() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);
        // Back from the create screen the footer lights the page shown again.
        changeStyle(mPager.getCurrentItem());
        // A result code of 100 from the create screen switches to page 1, which is MyMotifFragment
        // in the four-page layout.
        if (resultCode == 100) {
            mPager.setCurrentItem(1);
        }

    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        mPager = (ViewPager) findViewById(R.id.main_viewpager);
        fragmentList = new ArrayList<Fragment>();
        // List order fixes the page indexes: 0 rank, 1 my motifs, 2 attend, 3 settings, matching
        // the ids in onClick and the indexes in changeStyle.
        if (loginType == 0) {
            rankFragment = new MotifRankFragment();
            motifFragment = new MyMotifFragment();
            attendFragment = new AttendFragment();
            setFragment = new SettingFragment();
            fragmentList.add(rankFragment);
            fragmentList.add(motifFragment);
            fragmentList.add(attendFragment);
            fragmentList.add(setFragment);
            // The listener is only attached in the four-page layout; the single-page layout has no
            // footer to keep in step.
            mPager.setOnPageChangeListener(new MyOnPageChangeListener());
        } else {
            rankFragment = new MotifRankFragment();
            fragmentList.add(rankFragment);
        }
        // A limit of 4 exceeds the at most three pages off screen, so all pages stay alive instead
        // of being recreated on swipe.
        mPager.setOffscreenPageLimit(4);
        mPager.setAdapter(new MainViewPagerAdapter(getSupportFragmentManager(), fragmentList));
        mPager.setCurrentItem(0);
    }

    @Override
    protected void onDestroy() {
        if (mPager != null) {
            // The adapter holding fragmentList is detached from the pager, and the field is
            // cleared before the activity is torn down.
            mPager.setAdapter(null);
            mPager = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
        case R.id.main_foot_rank:
            changeStyle(0);
            mPager.setCurrentItem(0);
            break;
        case R.id.main_foot_motif:
            changeStyle(1);
            mPager.setCurrentItem(1);
            break;
        case R.id.main_foot_attend:
            changeStyle(2);
            mPager.setCurrentItem(2);
            break;
        case R.id.main_foot_set:
            changeStyle(3);
            mPager.setCurrentItem(3);
            break;
        // Index 4 lights only the add icon, since that tab has no label view; request code 100
        // goes with the launch, while onActivityResult checks the result code.
        case R.id.main_foot_add:
            changeStyle(4);
            intent = new Intent(MainActivity.this, CreateMotifActivity.class);
            startActivityForResult(intent, 100);
            break;
        default:
            break;
        }

    }

    /** * 点击主界面主题文字监听器 */
    public class txListener implements View.OnClickListener {
        private int index = 0;

        public txListener(int i) {
            this.index = i;
        }

        @Override
        public void onClick(View v) {
            mPager.setCurrentItem(index);
        }
    }

    /**
     * Fragment页面改变事件监听器
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // Keeps the footer in step with swipes, not only with footer taps.
            changeStyle(arg0);
        }

    }

    /**
     * Serves pages straight from the shared fragmentList, so its count always equals that list's
     * size.
     */
    public class MyViewPagerAdapter extends FragmentPagerAdapter {

        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int arg0) {
            return fragmentList.get(arg0);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

    }

    /*------------------------动态改变checkbox样式--------------------------*/
    public void changeStyle(int type) {
        int light = getResources().getColor(R.color.white);
        int normal = getResources().getColor(R.color.main_foot_txt);
        // 改变选中图标
        tvRank.setTextColor((type == 0) ? light : normal);
        txRank.setTextColor((type == 0) ? light : normal);
        tvMy.setTextColor((type == 1) ? light : normal);
        txMy.setTextColor((type == 1) ? light : normal);
        tvAttend.setTextColor((type == 2) ? light : normal);
        txAttend.setTextColor((type == 2) ? light : normal);
        tvSet.setTextColor((type == 3) ? light : normal);
        txSet.setTextColor((type == 3) ? light : normal);
        tvAdd.setTextColor((type == 4) ? light : normal);
    }

    // 返回两次退出程序
    private long exitTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // After a press at t, a second press at t+1500 gives 1500, which is not above 2000, so
            // the app finishes and exits. A press at t+2500 shows the toast again and restarts the
            // window.
            if ((System.currentTimeMillis() - exitTime) > 2000) // System.currentTimeMillis()无论何时调用，肯定大于2000
            {
                UIHelper.ToastMessage(MainActivity.this, R.string.back_info);
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            // Consuming the key keeps the default back handling from finishing the activity on the
            // first press.
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;

    }

    public static interface MyListener {
        String getStatue();
    }
}
