/*
 * Shows topic posts held in one JSON array, read from the "artArr" key of the constructor's data,
 * and lets callers merge later pages into it by fs_art_id. Each bind inflates a new row and loads
 * the poster's avatar and up to three thumbnails through the bitmap manager. It then shows a badge
 * for each set flag and wires each thumbnail to open a full-size viewer at the tapped picture.
 */
package cn.garrotro.quanjia.adapter.ipartment;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.common.BitmapManager;
import cn.garrotro.quanjia.common.StringUtils;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.ui.doctorconsultation.ImageShower;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicListAdapter extends BaseAdapter {
    private Context context;
    private JSONArray array;
    private JSONObject json;
    private BitmapManager bmpManager;

    /**
     * View ids of the three thumbnail slots; their order is the index used both to fill pictures
     * and to tell the viewer which picture was tapped.
     */
    private int[] ids = { R.id.topic_iv_pic1, R.id.topic_iv_pic2, R.id.topic_iv_pic3};

    public TopicListAdapter(Context mContext, JSONObject data){
        context = mContext;
        bmpManager = new BitmapManager(
                BitmapFactory.decodeResource(
                        context.getResources(),
                        R.drawable.pic1));
        json = data;
        array = json.optJSONArray("artArr");
    }

    @Override
    public int getCount() {
        return array.length();
    }

    @Override
    public JSONObject getItem(int position) {
        return array.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        // Items without fs_art_id get id 0, so contains treats all such items as the same post.
        return getItem(position).optLong("fs_art_id", 0);
    }

    /**
     * Merges a page of posts: a post whose fs_art_id matches an existing item overwrites it at
     * that index, and any other post is appended. For example, with ids 5 and 7 held, adding 7 and
     * 9 replaces index 1 and appends 9 at index 2.
     */
    public void addData(JSONArray jsonArray){
        try{
            for(int i=0;i<jsonArray.length();i++){
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                int index = contains(jsonObject.optInt("fs_art_id"));
                if(index != -1 ){
                    array.put(index, jsonObject);
                }else {
                    array.put(jsonObject);
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Linear scan over the current items that returns the first index whose id equals the given
     * one, or -1 when none match; each call costs one pass over the list.
     */
    public int contains(long id){
        int index = -1;
        for(int i=0;i<getCount();i++){
            if(getItemId(i) == id){
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        JSONObject object = getItem(position);
        // The convertView is not reused, so each row starts from the layout's defaults and
        // visibilities set below never carry over between posts.
        View row = LayoutInflater.from(context).inflate(R.layout.topic_item, parent, false);

        String url = object.optString("fs_headpic");
        if(!StringUtils.isEmpty(url) && url.startsWith("http://")){
            ImageView ivLogo = (ImageView) row.findViewById(R.id.topic_iv_fslogo);
            bmpManager.loadBitmap(url, ivLogo);
        }

        JSONArray picArray = object.optJSONArray("picArr");
        for(int i=0;i<picArray.length() && i<ids.length;i++){
            url = picArray.optJSONObject(i).optString("file_path");
            if(!StringUtils.isEmpty(url) && url.startsWith("http://")){
                ImageView ivLogo = (ImageView)row.findViewById(ids[i]);
                bmpManager.loadBitmap(url, ivLogo);
                ivLogo.setVisibility(View.VISIBLE);
                ivLogo.setTag(picArray);
                ivLogo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JSONArray array = (JSONArray)v.getTag();
                        List<String> strings = new ArrayList<String>();
                        for(int j=0;j<array.length() && j<ids.length;j++){
                            String url = array.optJSONObject(j).optString("file_readme");
                            // Viewer URLs come from file_readme: a missing or non-http value
                            // becomes the host root, and a _100. size marker becomes _550., so
                            // x_100.jpg opens as x_550.jpg.
                            if(StringUtils.isEmpty(url)|| !url.startsWith("http://")){
                                url = "http://" + URLs.HOST;
                            }
                            if(url.contains("_100.")){
                                strings.add(url.replace("_100.", "_550."));
                            }else{
                                strings.add(url);
                            }
                        }
                        Intent intent= new Intent(context, ImageShower.class);
                        intent.putStringArrayListExtra("images", (ArrayList<String>)strings);
                        // The tapped slot's position in ids becomes the start index; for the
                        // second thumbnail that is 1.
                        for(int j=0;j<ids.length;j++){
                            if(v.getId() == ids[j]){
                                intent.putExtra("position", j);
                                break;
                            }
                        }
                        context.startActivity(intent);
                    }
                });
            }
        }

        // Each flag shows its badge when present and nonzero; a missing flag defaults to 0 and
        // leaves the badge as laid out.
        if(object.optInt("is_hot", 0) != 0){
            row.findViewById(R.id.topic_tv_hot).setVisibility(View.VISIBLE);
        }
        if(object.optInt("is_jing", 0) != 0){
            row.findViewById(R.id.topic_tv_essence).setVisibility(View.VISIBLE);
        }
        if(object.optInt("is_top", 0) != 0){
            row.findViewById(R.id.topic_tv_top).setVisibility(View.VISIBLE);
        }
        if(object.optInt("is_new", 0) != 0){
            row.findViewById(R.id.topic_tv_new).setVisibility(View.VISIBLE);
        }

        ((TextView) row.findViewById(R.id.topic_tv_title))
                .setText(object.optString("title", "话题"));
        ((TextView) row.findViewById(R.id.topic_tv_intro))
                .setText(object.optString("content"));
        ((TextView) row.findViewById(R.id.topic_tv_fsname))
                .setText(object.optString("fs_name"));
        ((TextView) row.findViewById(R.id.topic_tv_time))
                .setText(object.optString("time_str"));
        ((TextView) row.findViewById(R.id.topic_tv_comment))
                .setText(object.optString("comment_num"));
        LinearLayout llFs = (LinearLayout) row.findViewById(R.id.topic_ll_fs);
        llFs.setTag(object.optInt("fs_id"));
        llFs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // The row tag holds fs_type as an int, 0 when the key is absent.
        row.setTag(object.optInt("fs_type"));

        return row;
    }
}
