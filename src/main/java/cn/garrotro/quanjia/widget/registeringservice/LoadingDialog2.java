package cn.garrotro.quanjia.widget.registeringservice;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.garrotro.quanjia.R;

/**
 * How to use:<br>
 * 1> Create a LoadingDialog2 instance. <br>
 * LoadingDialog2 loadingDialog = new LoadingDialog2(this);<br>
 * 2> Set load text of dialog. <br>
 * loadingDialog.setLoadText("loading...");<br>
 * 3> Open dialog: <br>
 * loadingDialog.show();<br>
 * 4> Close dialog: <br>
 * loadingDialog.dismiss();  <br>
 */
public class LoadingDialog2 extends Dialog {

    private Context mContext;
    private WindowManager.LayoutParams lp;
    private TextView loadtext;
    private LayoutInflater inflater;

    public LoadingDialog2(Context context) {
        // R.style.Dialog supplies the window look; the layout params below are then set on top of
        // it.
        super(context, R.style.Dialog);
        mContext=context;
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout=inflater.inflate(R.layout.loadingdialog2,null);
        loadtext=(TextView)layout.findViewById(R.id.loading_text);
        setContentView(layout);
        // The window attributes are changed and written back with setAttributes, so the dialog is
        // centred and dims what lies behind it by half.
        lp= getWindow().getAttributes();
        lp.gravity= Gravity.CENTER;
        lp.dimAmount=0.5f;
        lp.alpha=1.0f;
        getWindow().setAttributes(lp);

    }

    /**
     * Can be called before or after show(); it only sets the text of the inflated TextView.
     */
    public void setLoadText(String t){
        loadtext.setText(t);
    }

}
