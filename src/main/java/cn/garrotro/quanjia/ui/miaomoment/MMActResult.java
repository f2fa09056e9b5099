/*
 * Shows the full result list that the search screen passes in its intent, as either circles or
 * articles depending on the "type" extra. onCreate reads the type, initView wires the row click
 * handler, and initData binds the matching adapter and copies the "data" extra into the backing
 * lists. Tapping a row opens a detail screen with an H5 URL built from that row's id, and the
 * header's back action closes the screen.
 */
package cn.garrotro.quanjia.ui.miaomoment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.adapter.miaomoment.MM_adapter_article;
import cn.garrotro.quanjia.adapter.miaomoment.MM_adapter_circle;
import cn.garrotro.quanjia.bean.MomentBean;
import cn.garrotro.quanjia.bean.TopicListBean;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.widget.HeaderView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MMActResult extends BaseActivity implements HeaderView.HeaderViewListener,View.OnClickListener{
    private HeaderView headview;
    private ListView lv;
    private int type;//1：圈子，2：话题
    private MM_adapter_article adapterArticle;
    private MM_adapter_circle adapterCircle;
    private List<Map<String,Object>> data = new ArrayList<>();
    private List<MomentBean> moment_list = new ArrayList<>();//妙圈圈子搜索结果得到在集合
    private List<TopicListBean> topic_list = new ArrayList<>();//妙圈文章，话题搜索结果的集合
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mm_act_result);
        type = getIntent().getIntExtra("type",1);
        initView();
        initData();
    }

    private void initView() {
        headview = (HeaderView) findViewById(R.id.headview);
        headview.setHeaderViewListener(this);
        lv = (ListView) findViewById(R.id.lv);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes moment_list directly, which lines up with the rows because
                // the circle adapter is built over that same list.
                if(type==1){
                    Intent intent = new Intent(MMActResult.this,MomentDetailActivity.class);
                    intent.putExtra("url", URLs.H5_HOST+"miaoCircle/circleDetails.html?circle_id="+moment_list.get(position).getCircle_id());
                    intent.putExtra("cid",moment_list.get(position).getCircle_id());
                    startActivity(intent);
                }
                else if(type == 2){
                    // The position indexes topic_list for the same reason: the article adapter
                    // wraps that list.
                    Intent intent = new Intent(MMActResult.this,MiaoMomentTopicDetailActivity.class);
                    intent.putExtra("content_id",topic_list.get(position).getArticle_id());
                    intent.putExtra("url",URLs.H5_HOST+"miaoCircle/articleDetails.html?article_id="+topic_list.get(position).getArticle_id());
                    startActivity(intent);
                }

            }
        });

    }

    /**
     * The "type" extra is read again here with a default of 0, so if it is absent neither adapter
     * is attached.
     */
    private void initData() {
        adapterCircle = new MM_adapter_circle(this,moment_list);
        adapterArticle = new MM_adapter_article(this,topic_list);
        // Both adapters are built, but only the one matching the type is set on the list, so only
        // its list is ever shown.
        if(1==getIntent().getIntExtra("type",0)){
            headview.setTitleText("圈子结果");
            lv.setAdapter(adapterCircle);
        }
        else if(2==getIntent().getIntExtra("type",0)){
            headview.setTitleText("话题结果");
            lv.setAdapter(adapterArticle);
        }
        // The lists are cleared first so that the intent's data replaces what was there instead of
        // being appended to it.
        moment_list.clear();
        // Both lists are filled from the same "data" extra; only the one behind the attached
        // adapter is displayed.
        moment_list.addAll((List<MomentBean>)getIntent().getSerializableExtra("data"));
        topic_list.clear();
        topic_list.addAll((List<TopicListBean>)getIntent().getSerializableExtra("data"));
        // Notifying is needed because the lists were filled after the adapters had already been
        // created over them.
        adapterCircle.notifyDataSetChanged();
        adapterArticle.notifyDataSetChanged();

    }

    @Override
    public void pressBackListener() {
        finish();
    }

    /**
     * This handler and onClick are left empty; they only satisfy the implemented interfaces.
     */
    @Override
    public void moreClickListener() {

    }

    @Override
    public void onClick(View v) {

    }
}
