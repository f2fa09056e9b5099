/*
 * Binds one message per list row and forwards accept or reject taps to a listener the host
 * registers. The constructor passes the list to the base adapter and keeps the same list
 * reference, so setViewData indexes the rows the base adapter holds. For types 100 and 103,
 * setViewData attaches a ClickEvent to each visible button. The ClickEvent captures the row
 * position and an action code, and reports both to mListener when tapped.
 */
package cn.garrotro.quanjia.adapter.message;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.adapter.slimming.MyBaseAdapter;
import cn.garrotro.quanjia.adapter.slimming.MyViewHolder;
import cn.garrotro.quanjia.bean.message.Message3;

import java.util.Iterator;
import java.util.List;

/**
 * 消息列表
 */
public class MessageListAdapter extends MyBaseAdapter<Message3.DataEntity>{
    private Context context;
    /**
     * The same list object given to the base adapter; setViewData and getItemFromID both read it
     * directly.
     */
    private List<Message3.DataEntity> listItems = null;
    /**
     * Stays null until setOnClickListener is called; ClickEvent checks for null, so taps before
     * that are ignored.
     */
    OnClickListener mListener = null;

    public MessageListAdapter(Context context, List<Message3.DataEntity> mlist, int itemLayoutResId) {
        super(context, mlist, itemLayoutResId);
        this.context = context;
        this.listItems = mlist;
    }

    public void setOnClickListener(OnClickListener listener) {
        this.mListener = listener;
    }

    /**
     * 根据id获取item
     */
    public Message3.DataEntity getItemFromID(int id) {
        // Linear scan that returns the first entry whose id matches, or null when none matches or
        // the list is empty.
        Message3.DataEntity item = null;
        for (Message3.DataEntity e : listItems) {
            if (e.getId() == id) {
                item = e;
                break;
            }
        }
        return item;
    }

    public interface OnClickListener {
        void onBtnClick(int position, int action);
    }

    /**
     * Looks up the entry by position; a null entry skips all binding, so a reused row keeps
     * whatever a previous bind set.
     */
    @Override
    public void setViewData(MyViewHolder holder, final int position) {
        // 取出消息列表中的一条信息
        Message3.DataEntity msg = listItems.get(position);

        if (msg != null) {

            TextView tvAction = (TextView) holder.getViewById(R.id.message_tv_status);
            Button btnAccept = (Button) holder.getViewById(R.id.message_btn_accept);
            Button btnReject = (Button) holder.getViewById(R.id.message_btn_reject);
            TextView tvMark = (TextView) holder.getViewById(R.id.message_tv_mark);
            TextView textView_time = (TextView) holder.getViewById(R.id.message_tv_time);
            TextView textView_content = (TextView) holder.getViewById(R.id.message_tv_content);
            // 获取button事件

            if (msg.getMsg_type() == 100 || msg.getMsg_type() == 103) {
                // Agree 1 shows "accepted" and 2 shows "rejected", both hiding the buttons; any
                // other value shows the buttons.
                if (msg.getExtra().getAgree() == 1) {
                    tvAction.setVisibility(View.VISIBLE);
                    tvAction.setText("[已同意]");
                    btnAccept.setVisibility(View.GONE);
                    btnReject.setVisibility(View.GONE);
                } else if (msg.getExtra().getAgree() == 2) {
                    tvAction.setVisibility(View.VISIBLE);
                    tvAction.setText("[已拒绝]");
                    btnAccept.setVisibility(View.GONE);
                    btnReject.setVisibility(View.GONE);
                } else {
                    tvAction.setVisibility(View.GONE);
                    btnAccept.setVisibility(View.VISIBLE);
                    // Action 1 is passed for the accept button and 2 for reject, together with
                    // this row's position.
                    btnAccept.setOnClickListener(new ClickEvent(position, 1));
                    btnReject.setVisibility(View.VISIBLE);
                    btnReject.setOnClickListener(new ClickEvent(position, 2));
                }
            } else {
                // Every other message type hides the status text and both buttons, which also
                // clears a recycled row that showed them.
                tvAction.setVisibility(View.GONE);
                btnAccept.setVisibility(View.GONE);
                btnReject.setVisibility(View.GONE);
            }

            // Only a read value of 1 selects the mark; both branches set it, so a recycled row
            // never keeps a stale state.
            if (msg.getRead() == 1) {
                tvMark.setSelected(true);
            } else {
                tvMark.setSelected(false);
            }

            textView_time.setText(msg.getFormatData());
            textView_content.setText(msg.getContent());
        }
    }

    /**
     * Built fresh on each bind, so the captured position matches the row the button currently
     * shows.
     */
    class ClickEvent implements View.OnClickListener {
        private int position;
        private int action;

        ClickEvent(int pos, int action) {
            this.position = pos;
            this.action = action;
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onBtnClick(position, action);
            }
        }
    }


}
