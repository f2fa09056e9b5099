/*
 * Shows non-cancelable task dialogs built from inflated layouts, reusing the one
 * AlertDialog.Builder created in the constructor. Each show method inflates its own layout, sets
 * it on the shared builder and creates a fresh AlertDialog into the single alertDialog field.
 * Because of that, dismissDialog closes only the most recently created dialog. setType decides
 * whether cancelling the reward dialog also finishes the hosting Activity.
 */
package cn.garrotro.quanjia.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;

public class TaskDialog {

    private Context context;
    private AlertDialog.Builder builder;
    private LayoutInflater inflater;
    private AlertDialog alertDialog;
    private AppContext app;
    /**
     * Set through setType; when true, cancelling the reward dialog also finishes the context as an
     * Activity.
     */
    private boolean isWeiXinShare = false;
    private Handler tkhandler = new Handler();
    private boolean isneedstart_TaskList = false;
    private boolean isneedstart_AppMain = false;

    public TaskDialog(Context context) {
        this.context = context;
        app = (AppContext) context.getApplicationContext();
        inflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        builder = new AlertDialog.Builder(context);
    }

    /**
     * Displays the two numbers as text and shows the dialog immediately.
     */
    public void getRewardDialog(final String taskId, //任务ID
                                final int jifen, // 积分
                                final int jiangli// 奖励积分数量
    ) {

        View view = inflater.inflate(R.layout.task_reward_dialog_layout, null);
        builder.setCancelable(false);
        builder.setView(view);
        // Each call overwrites alertDialog, so an earlier dialog that is still showing can no
        // longer be closed through dismissDialog.
        alertDialog = builder.create();

        // 积分
        TextView tv_jifen = (TextView) view.findViewById(R.id.task_jifen);
        tv_jifen.setText(jifen + "");

        // 奖励积分
        TextView tv_jiangli = (TextView) view.findViewById(R.id.task_jiangli);
        tv_jiangli.setText(jiangli + "");

        //领取积分
        final ImageView take_reward = (ImageView) view.findViewById(R.id.take_reward);
        take_reward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // 取消对话框
        TextView cancel = (TextView) view.findViewById(R.id.dialog_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                if (isWeiXinShare) {
                    // This cast requires the constructor's context to be an Activity whenever
                    // setType(true) has been called.
                    Activity activity = (Activity) context;
                    activity.finish();
                }
            }
        });
        alertDialog.show();
    }

    public void getYaoyiyaoDialog(String taskId, //任务ID
                                  int jifen, // 积分
                                  int jingyan// 奖励经验
    ) {
    }

    private void postTaskOver(final AppContext ac, final int userid,
                              final String taskid) {
    }

    /**
     * Both the sign-in image and the cancel text only close the dialog.
     */
    public void getDianjiqiandaoDialog(String taskId //任务ID
    ) {
        View view = inflater.inflate(R.layout.task_dianjiqiandao_dialog_layout, null);
        builder.setCancelable(false);
        builder.setView(view);
        alertDialog = builder.create();
        ImageView dianjiqiandao = (ImageView) view.findViewById(R.id.dianjiqiandao);
        dianjiqiandao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        // 取消对话框
        TextView cancel = (TextView) view.findViewById(R.id.dialog_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        alertDialog.show();
    }

    /**
     * Needs one of the show methods to have run first, because alertDialog is assigned only there.
     */
    public void dismissDialog() {
        if (alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    public void setType(boolean mIsWeixin) {
        isWeiXinShare = mIsWeixin;
    }

    /**
     * Shows the dialog and returns its inflated view, so the caller can look up and fill in its
     * children; the share button only closes the dialog.
     */
    public View getChildShareDialog() {
        View view = inflater.inflate(R.layout.child_share_dialog, null);
        builder.setCancelable(false);
        builder.setView(view);
        alertDialog = builder.create();
        alertDialog.show();
        Button btn = (Button) view.findViewById(R.id.btn_share);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        return view;
    }
}
