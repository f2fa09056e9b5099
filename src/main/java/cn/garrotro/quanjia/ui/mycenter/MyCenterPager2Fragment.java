/*
 * Shows a grid of services taken from a JSON object's "services" array, each cell showing a name
 * and an image, and opens MiaoServiceDetailActivity with the cell's url when it is tapped. The
 * array travels as text in the fragment arguments. The constructor writes it there, and
 * onCreateView parses it back into the services field, which the adapter and the click handler
 * both read.
 */
package cn.garrotro.quanjia.ui.mycenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.ui.miaomoment.MiaoServiceDetailActivity;
import cn.garrotro.quanjia.util.sports.MyImageLoader;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Second page of My Center: the user's services from the health data ("services": name, image,
 * url) in a grid; a tap opens the service page.
 */
public class MyCenterPager2Fragment extends Fragment {

    private MyCenterActivity ctx;
    private JSONArray services;

    /**
     * The empty constructor is the one the system uses when it recreates the fragment; the
     * arguments set by the other constructor come back with it.
     */
    public MyCenterPager2Fragment() {
    }

    /** The services go into the arguments, so a fragment that the system recreates keeps them. */
    public MyCenterPager2Fragment(MyCenterActivity ctx, JSONObject json) {
        // A null object or a missing "services" key stores "[]", so the grid then starts empty.
        JSONArray services = json == null ? null : json.optJSONArray("services");
        Bundle args = new Bundle();
        // Stored as JSON text because a Bundle cannot hold a JSONArray directly.
        args.putString("services", services == null ? "[]" : services.toString());
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ctx = (MyCenterActivity) getActivity();
        try {
            // Text that does not parse yields an empty array, so the grid shows no cells instead
            // of failing.
            services = new JSONArray(getArguments().getString("services"));
        } catch (JSONException e) {
            services = new JSONArray();
        }
        View view = inflater.inflate(R.layout.fragment_my_center_pager2, null);
        // One loader serves the whole grid and is shared by every cell's image load.
        final ImageLoader imageLoader = MyImageLoader.createImgLoader(ctx, null);
        GridView gridView = (GridView) view.findViewById(R.id.gv_mycenter_services);
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return services.length();
            }

            @Override
            public Object getItem(int position) {
                return services.optJSONObject(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell is reused, and only its text and image are replaced.
                if (convertView == null) {
                    convertView = LayoutInflater.from(ctx).inflate(R.layout.mycenter_page2_gridview_item, null);
                }
                JSONObject service = services.optJSONObject(position);
                ((TextView) convertView.findViewById(R.id.tv_service_name)).setText(service.optString("name"));
                imageLoader.displayImage(service.optString("image"),
                        (ImageView) convertView.findViewById(R.id.iv_service_icon));
                return convertView;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(ctx, MiaoServiceDetailActivity.class);
                // The url is read from the same array position the grid cell was built from.
                intent.putExtra("url", services.optJSONObject(position).optString("url"));
                startActivity(intent);
            }
        });
        return view;
    }
}
