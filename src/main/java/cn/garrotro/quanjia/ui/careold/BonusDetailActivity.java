/*
 * Shows a list of bonus payouts parsed from a JSON string passed in the bonusData extra. initData
 * reads the data array, maps each entry's income_time and bonus to the keys time and sum, and
 * hands the list to BonusDetailAdapter for the ListView. initView must run first so that the
 * ListView exists.
 */
package cn.garrotro.quanjia.ui.careold;

import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.adapter.careold.BonusDetailAdapter;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.widget.HeaderView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关爱宝奖励的奖金明细
 */
public class BonusDetailActivity extends BaseActivity implements HeaderView.HeaderViewListener{
	
	private HeaderView mHeaderView;
	private ListView bonus_list;

	private BonusDetailAdapter adapter;
	//需要加载的数据集合
	private ArrayList<HashMap<String, String>> mList=new ArrayList<HashMap<String,String>>();
	
	public static final int GETGUANAIBAOBONUS=11;
	private String cardNo="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bonus_detail);
		initView();
		initData();
	}

	private void initView(){
		mHeaderView = (HeaderView) findViewById(R.id.headview);
		mHeaderView.setTitleText("奖金明细");
		mHeaderView.setHeaderViewListener(this);
		
		bonus_list   = (ListView) findViewById(R.id.bonus_list);
	}
	public void initData(){
		String  bonusData      = getIntent().getStringExtra("bonusData");
		Log.i("test", "bonusData===="+bonusData);
		// A malformed JSON string is caught and only logged, and the adapter is still attached
		// with whatever entries were read before the failure.
		try {
			// A missing data array or an empty array gives an empty list.
			JSONArray array = new  JSONObject(bonusData).optJSONArray("data");
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				HashMap<String, String> map = new HashMap<String, String>();
				// optString gives an empty string for a missing field, so an entry without
				// income_time or bonus still appears, with a blank cell.
				map.put("time", obj.optString("income_time"));	
				map.put("sum", obj.optString("bonus"));					
				mList.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The adapter is built after parsing, so it receives the complete list and needs no later
		// refresh.
		adapter = new BonusDetailAdapter(this, mList);
		bonus_list.setAdapter(adapter);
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
		this.finish();
	}
}
