/*
 * Shows a list of label strings as checkboxes in a grid and tracks which are ticked in a boolean
 * array kept parallel to the label list. The constructor reads each label from the "tag_name"
 * field of the JSON objects, add() appends only unseen labels and grows the array, and remove()
 * drops one label and closes the gap in the array. getView wires each checkbox to write its state
 * back into the array at its position, and the two string getters join labels with commas, either
 * all non-empty ones or only the ticked ones.
 */
package cn.garrotro.quanjia.adapter.slimming;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.common.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;

/**
 * 标签GridView适配器
 */
public class LabelGridViewAdapter extends BaseAdapter{
    private Context context;
    private ArrayList<String> labels;
    private boolean[] isCheck;//保存CheckBox选中状态
    public LabelGridViewAdapter(Context context, JSONArray jsonArray) {
        this.context=context;
        labels=new ArrayList<>();
        // isCheck is sized here from the JSON array and resized by add() and remove(), so every
        // label keeps one checked slot.
        isCheck=new boolean[jsonArray.length()];
        for (int i=0;i<jsonArray.length();i++){
            // optString gives an empty string when "tag_name" is absent, and both string getters
            // skip such empty labels.
            String labelName=jsonArray.optJSONObject(i).optString("tag_name");
            labels.add(labelName);
            isCheck[i]=false;
        }
    }

    /**
     * 返回所有非空标签，以逗号分隔
     * @return
     */
    public String getLabelString() {
        String labelStr = "";
        for (String label : labels) {
            if (!StringUtils.isEmpty(label)) {
                labelStr += label + ",";
            }
        }
        // Strips the trailing comma: labels "a", "", "b" build "a,b," and return "a,b"; when no
        // label is non-empty the result is "".
        labelStr = StringUtils.isEmpty(labelStr) ? "" : labelStr.substring(0, labelStr.length() - 1);
        return labelStr;
    }
    public String getCheckedLabelString() {
        String labelStr = "";
        for (int i=0;i<labels.size();i++) {
            // The index i is shared between labels and isCheck, which remove() keeps aligned.
            if (isCheck[i]&&!StringUtils.isEmpty(labels.get(i))) {
                labelStr += labels.get(i) + ",";
            }
        }
        labelStr = StringUtils.isEmpty(labelStr) ? "" : labelStr.substring(0, labelStr.length() - 1);
        return labelStr;
    }
    public ArrayList<String> getLabels(){
        return labels;
    }

    /**
     * 删除指定索引位置的标签
     * @param index
     * @return
     */
    public String remove(int index){
        String removed=labels.remove(index);
        boolean[] checks=new boolean[labels.size()];
        // Example: isCheck [T,F,T] and index 1 leave two labels; the first copy takes [T], the
        // second copies 2-1=1 value from index 2, giving [T,T].
        System.arraycopy(isCheck,0,checks,0,index);
        System.arraycopy(isCheck,index+1,checks,index,labels.size()-index);
        isCheck=checks;
        return removed;
    }

    /**
     * 添加一个标签到队尾
     * @param label
     * @return  是否添加成功, 如果标签有重复则返回false
     */
    public boolean add(String label){
        // Duplicates are found with equals, and a rejected label leaves both the list and the
        // array unchanged.
        if (labels.contains(label)) {
            return false;
        }
        labels.add(label);
        // Arrays.copyOf pads the new slot with false, so a newly added label starts unticked.
        isCheck=Arrays.copyOf(isCheck,labels.size());
        return true;
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public String getItem(int i) {
        return labels.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A new checkbox is inflated on every call and the recycled view is ignored, so the
        // listener below is always bound to this position.
        CheckBox cbLabel= (CheckBox) LayoutInflater.from(context).inflate(R.layout.label_item,null);
        cbLabel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Writes into the shared array that getCheckedLabelString reads.
                isCheck[position]=b;
            }
        });
        cbLabel.setText(getItem(position));
        // The listener is already attached, so this call may write the same value back into
        // isCheck[position].
        cbLabel.setChecked(isCheck[position]);
        return cbLabel;
    }
}
