/*
 * Shows family members from a list of FamilyItem as rows with a name, a health value and a head
 * picture, and turns taps on a row into actions. Taps on the phone and message icons go to the
 * adapter's own onClick, which reads the tapped FamilyItem from the view's tag and opens the
 * dialer or an SMS composer with the member's mobile number. A tap on the picture opens a dialog
 * for editing a display name of at most 15 characters. On confirm, the dialog sends the item and
 * the new name as a message to the Handler given through setHandler. updataFsname applies a name
 * to the matching item and refreshes the rows. clickfamily and inputView are shared by all
 * listeners and always refer to the most recent tap.
 */
package cn.garrotro.quanjia.adapter.careold;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.careold.FamilyItem;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FamilyListAdapter extends BaseAdapter implements View.OnClickListener
{

    private List<FamilyItem> familylist;
    /**
     * Set by every icon or picture tap; the rename dialog's confirm handler reads it, so it holds
     * whichever member was tapped last.
     */
    private FamilyItem clickfamily = null;
    private Context context;
    private DisplayImageOptions imageLoader_options;
    private ImageLoader mImageLoader;
    /**
     * The what value of the rename message sent to mHandler; the receiver has to match on this
     * same number.
     */
    private final int CHANGE_FAMILYNAME=111;
    /**
     * Stays null until setHandler is called; while it is null, a confirmed rename sends nothing.
     */
    private Handler mHandler=null;
    /**
     * The EditText of the most recently opened rename dialog. The text watcher and the confirm
     * button both read it through this field.
     */
    private EditText inputView = null;

    public FamilyListAdapter(Context context, List<FamilyItem> data)
    {
        this.context = context;
        this.familylist = data;
        mImageLoader = ImageLoader.getInstance();
        LayoutInflater.from(context);
        // Head pictures are cached in memory and on disk and decoded as RGB_565, with the default
        // head image shown while loading.
        imageLoader_options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.old_default_headimage)
                .build();
    }

    @Override
    public int getCount()
    {
        return familylist.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns null for every position; getView reads familylist directly instead.
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }
    
    /**
     * Scans for the first item whose memuseid matches, renames it and redraws once before
     * stopping. If no item matches, nothing changes and nothing is redrawn.
     */
    public void updataFsname( int memuseid,String name)
    {
    	int size=familylist.size();
    	for (int i = 0; i < size; i++) 
    	{
			FamilyItem fi=familylist.get(i);
			if (fi.getMemuseid()==memuseid) 
			{
				fi.setFsname(name);
				notifyDataSetChanged();
				break;
			}
		}
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;

        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.concernold_list_item, null);
            holder.textName = (TextView) convertView.findViewById(R.id.tv_shipname);
            holder.health_grade = (TextView) convertView.findViewById(R.id.health_grade);
            holder.mLogo = (ImageView) convertView.findViewById(R.id.img_family_icon);
            holder.image_phone = (ImageView) convertView.findViewById(R.id.image_phone);
            holder.image_email = (ImageView) convertView.findViewById(R.id.image_email);
            // The adapter itself handles both icons, registered once per inflated row. The tag set
            // on each bind tells onClick which member the row currently shows.
            holder.image_phone.setOnClickListener(this);
            holder.image_email.setOnClickListener(this);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        FamilyItem family = familylist.get(position);
        holder.textName.setTag(family);
        String name;
        // A non-empty fsname takes precedence over the nickname. Prefixing "" turns a null
        // nickname into the text "null".
        if (TextUtils.isEmpty(family.getFsname()))
        {
            name = "" + family.getNickName();
        }
        else
        {
            name = "" + family.getFsname();
        }
        holder.textName.setText(name);
        holder.health_grade.setText("" + family.getHealth());
        holder.mLogo.setTag(family);
        holder.image_phone.setTag(family);
        holder.image_email.setTag(family);
        // A new listener is attached on each bind. It reads the member from the view's tag, so a
        // recycled row acts on the member it currently shows.
        holder.mLogo.setOnClickListener(new myClickListener());

        String imgUrl = family.getMemheadpic();
        if (imgUrl == null || imgUrl.equals("") || !imgUrl.startsWith("http://"))
        {
            if (family.getSex() == 2)
            {
                holder.mLogo.setImageResource(R.drawable.mycenter_photo_woman);
            }
            else
            {
                holder.mLogo.setImageResource(R.drawable.mycenter_photo_man);
            }
        }
        else
        {
        	mImageLoader.displayImage(imgUrl, holder.mLogo, imageLoader_options);
        }
        return convertView;
    }

    public void setHandler(Handler handler) 
    {
    	mHandler=handler;
	}
    
    class ViewHolder
    {
        TextView textName;
        TextView health_grade;
        ImageView mLogo;
        ImageView image_phone;
        ImageView image_email;
    }

	@Override
    public void onClick(View v)
    {
        // Both icons carry the row's FamilyItem as their tag, set in getView.
        clickfamily = (FamilyItem) v.getTag();
        switch (v.getId())
        {
            case R.id.image_email:
                Intent smsIntent;
                smsIntent = new Intent(Intent.ACTION_VIEW);

                // 调起系统发短信
                Uri uri = Uri.parse("smsto:" + clickfamily.getMem_mobile());
                // ACTION_SENDTO with an smsto URI opens a messaging app addressed to the number;
                // the user still has to send the message.
                smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
                context.startActivity(smsIntent);
                break;
            case R.id.image_phone:
                Uri telUri = Uri.parse("tel:" + clickfamily.getMem_mobile());
                // ACTION_DIAL only fills in the dialer; the user places the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, telUri);
                context.startActivity(intent);
                break;

        }
    }

    class myClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            // Builds a single-line EditText prefilled with the member's current fsname and shows
            // it in a dialog with a confirm button.
            clickfamily = (FamilyItem) v.getTag();
            inputView = new EditText(context);
			inputView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
            inputView.setHint(R.string.nickname);
            inputView.setText(clickfamily.getFsname());
            // 昵称最多15个字符，超出部分截掉
            inputView.addTextChangedListener(new TextWatcher() {
	        
	        										
	        	@Override
	        	public void onTextChanged(CharSequence s, int start, int before,
	        			int count)
	        	{
	        		Editable editable = inputView.getText();
	        		// When text passes 15 characters, only the first 15 are kept and the cursor is
	        		// restored, clamped to the new length. For example, a 16th character typed at
	        		// the end leaves 15 characters with the cursor at 15. The setText call
	        		// re-enters this method, but the length is then 15, so no further cut happens.
	        		if (editable.length()>15) 
	        		{
						int selEndIndex = Selection.getSelectionEnd(editable);
						String newStr = editable.toString().substring(0,15);
						inputView.setText(newStr);
						// setText replaces the Editable, so it is fetched again before the
						// selection is placed on it.
						editable = inputView.getText();
						int newLen = editable.length();
						if (selEndIndex > newLen) 
						{
							selEndIndex = editable.length();
						}
						Selection.setSelection(editable, selEndIndex);
					}
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					
				}
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
            inputView.setSingleLine();
            new AlertDialog.Builder(context).setView(inputView)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            String input = inputView.getText().toString();
                            // Blank or whitespace-only input is ignored, but the message carries
                            // the untrimmed text under the key "name".
                            if (input != null && input.trim().length() > 0)
                            {
                                if (mHandler!=null) 
                                {
                                	Message msg=new Message();
                                	// The receiver gets the renamed member as obj, which is the
                                	// value of clickfamily at the moment confirm is pressed.
                                	msg.obj=clickfamily;
                                	msg.what=CHANGE_FAMILYNAME;
                                	Bundle bundle=new Bundle();
                                	bundle.putString("name", input);
                                	msg.setData(bundle);
                                	mHandler.sendMessage(msg);
								}
                            }
                        }

                    }).show();
        }

    }
}
