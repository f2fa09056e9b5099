/*
 * Hosts a two-page message center. A FragmentPagerAdapter serves the MessageOfMy fragment at
 * position 0 and MessageOfSystem at position 1; both are created once in onCreate and kept in
 * fields. The two tab TextViews switch pages on click, and each page change comes back through
 * onPageSelected into selectTab, so the tab highlight and the page stay in step whichever side
 * starts the change. The back key, whether from the hardware or from the header's back button via
 * pressBackListener, is routed to whichever fragment is on screen.
 */
package cn.garrotro.quanjia.ui.message;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.ui.BaseFragmentActivity;
import cn.garrotro.quanjia.widget.HeaderView;

/**
 * 消息中心: two tabs, my messages (MessageOfMy) and system messages (MessageOfSystem). Back is
 * handed to the shown tab, which returns to HomePage.
 */
public class MessageActivity extends BaseFragmentActivity implements HeaderView.HeaderViewListener {

    private ViewPager vp_message;
    private TextView tv_message_my, tv_message_system;
    private MessageOfMy messageOfMy;
    private MessageOfSystem messageOfSystem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sysmessage2);
        HeaderView headerView = (HeaderView) findViewById(R.id.headview);
        headerView.setTitleText("消息中心");
        headerView.setHeaderViewListener(this);

        messageOfMy = MessageOfMy.newInstance();
        messageOfSystem = MessageOfSystem.newInstance();
        vp_message = (ViewPager) findViewById(R.id.vp_message);
        vp_message.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 maps to the system tab; getCount keeps positions to 0
                // and 1.
                return position == 0 ? messageOfMy : messageOfSystem;
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        tv_message_my = (TextView) findViewById(R.id.tv_message_my);
        tv_message_system = (TextView) findViewById(R.id.tv_message_system);
        View.OnClickListener tabListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any view other than tv_message_system selects page 0. The highlight is not
                // changed here but by onPageSelected.
                vp_message.setCurrentItem(v == tv_message_system ? 1 : 0);
            }
        };
        tv_message_my.setOnClickListener(tabListener);
        tv_message_system.setOnClickListener(tabListener);
        vp_message.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // ViewPager does not call onPageSelected for the initial page, so the first tab is
        // highlighted by hand.
        selectTab(0);
    }

    private void selectTab(int position) {
        // Positions 0 and 1 select exactly one tab; any other position would clear both.
        tv_message_my.setSelected(position == 0);
        tv_message_system.setSelected(position == 1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only back is handed on: MessageOfSystem.onKeyDown calls itself for any other key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The fragment's onKeyDown result is returned as whether the event was consumed. The
            // superclass sees the back key only if it is routed there by a fragment.
            return vp_message.getCurrentItem() == 1 ? messageOfSystem.onKeyDown(keyCode, event)
                    : messageOfMy.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void pressBackListener() {
        // A made-up ACTION_DOWN back event goes through onKeyDown, so the header back button
        // behaves like the hardware key.
        onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Override
    public void moreClickListener() {
    }
}
