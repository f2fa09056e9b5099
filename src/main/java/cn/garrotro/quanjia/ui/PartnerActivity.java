/*
 * Shows a fixed grid of partner entries, each a logo and a title. The adapter reads both from two
 * parallel arrays kept in this activity, and the header's back action closes the screen.
 */
package cn.garrotro.quanjia.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.widget.HeaderView;

//合作伙伴
public class PartnerActivity extends BaseActivity implements
		HeaderView.HeaderViewListener {
	private HeaderView headview;
	private GridView gv;
	private PartnerAdapter adapter;
	/**
	 * titles and images are matched by index, and getCount uses titles.length, so both arrays must
	 * keep the same length and order. A title added without its drawable would make getView throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private String[] titles ={"自测用药","掌控糖尿病","就医160","康康血压","血压管家","Eban","春雨医生","东方脉搏"};
	private int[] images ={R.drawable.pic_ziceyongyao,R.drawable.pic_zhangkongtangniaobing,R.drawable.pic_jiuyi,R.drawable.pic_kangkangxueya,R.drawable.pic_xueyaguanjia,R.drawable.pic_eban,R.drawable.pic_chunyuyisheng,R.drawable.pic_dongfangmaibo};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.partner_activity_layout);
		headview= (HeaderView) findViewById(R.id.headview);
		headview.setHeaderViewListener(this);
		headview.setTitleText("合作伙伴");
		gv = (GridView) findViewById(R.id.gv);
		adapter = new PartnerAdapter(this);
		gv.setAdapter(adapter);
		
	}

	@Override
	public void moreClickListener() {
	}

	@Override
	public void pressBackListener() {
		this.finish();
	}
	class PartnerAdapter extends BaseAdapter{
		private Context context;
		private LayoutInflater inflater;
		
		public PartnerAdapter(Context context) {
			this.context=context;
			inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Object getItem(int position) {
			// No item object is exposed; getView reads the two arrays directly by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view=inflater.inflate(R.layout.partner_item_layout, null);
			ImageView iv=(ImageView) view.findViewById(R.id.partner_iv);
			TextView tv=(TextView)view.findViewById(R.id.tv_title);
			iv.setBackgroundResource(images[position]);
			tv.setText(titles[position]);
			return view;
		}
		
	}

}
