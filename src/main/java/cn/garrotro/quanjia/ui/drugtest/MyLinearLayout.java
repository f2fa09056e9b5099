/*
 * A tappable layout tile that opens EventWebViewActivity on a survey page picked by a disease id.
 * The extras "http" and "title" carry the page address and the tile's title. It is its own click
 * listener from every constructor. setDisease should be called first; otherwise a tap sends id 0
 * and a null title.
 */
package cn.garrotro.quanjia.ui.drugtest;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.garrotro.quanjia.ui.EventWebViewActivity;
import cn.garrotro.quanjia.util.StringUtil;

public class MyLinearLayout extends LinearLayout  implements View.OnClickListener{

	private String baseurl ="http://mjk.example/disease/diseaseSurveyInit.action?";
	private String title;
	private Context context;
	private int diseaseId;
	
	public MyLinearLayout(Context context) {
		super(context);
		this.context=context;
		setOnClickListener(this);
	}
	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		setOnClickListener(this);
	}
	public MyLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
		setOnClickListener(this);
	}
	public void setDisease(int diseaseId,String title){
		this.diseaseId=diseaseId;
		this.title=title;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(context, EventWebViewActivity.class);
		String url = baseurl + "diseaseId="+diseaseId;
		if (!StringUtil.isEmpty(url)) {
			if (url.startsWith("http://")) {
				intent.putExtra("http", url);
			} else {
				intent.putExtra("http", "http://" + url);
			}
		}
		intent.putExtra("title", title);
		context.startActivity(intent);

	}

}
