/*
 * Shows a static bonus explanation page: it loads its layout, sets the header title, reports each
 * resume to the Umeng analytics agent, and closes when the header's back action fires.
 */
package cn.garrotro.quanjia.ui.careold;

import android.os.Bundle;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.widget.HeaderView;

import com.umeng.analytics.MobclickAgent;

/**
 * 关爱宝奖励说明
 * 
 */
public class BonusNoticeActivity extends BaseActivity implements HeaderView.HeaderViewListener{
	
	private HeaderView mHeaderView;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bonus_notice);
		initView();
	}

	private void initView(){
		mHeaderView = (HeaderView) findViewById(R.id.headview);
		mHeaderView.setTitleText("关爱宝奖励");
		mHeaderView.setHeaderViewListener(this);
		
		
	}
	
	//----------------------友盟统计---------------------------

	    @Override
	    protected void onResume() {
	       super.onResume();
	        MobclickAgent.onResume(this);
	    }
	//----------------------友盟统计---------------------------



	@Override
	public void moreClickListener() {
		
	}

	@Override
	public void pressBackListener() {
		// The header's back action simply finishes this activity, returning to whichever screen
		// opened it.
		this.finish();
	}
}
