/*
 * Inflates the choice layout and opens ActBindingList for device binding or ActInput for manual
 * entry, depending on which of its two areas is tapped. The fragment keeps no state of its own and
 * only starts the matching activity.
 */
package cn.garrotro.quanjia.ui.bloodpressure;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.garrotro.quanjia.R;

/**
 * Shown by ActBPMain while the user has no blood-pressure device or data yet: bind a device or
 * enter a reading by hand.
 */
public class FgBPChoice extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout parameters are not applied from
        // the container.
        View view = inflater.inflate(R.layout.bp_fg_choice, null);
        view.findViewById(R.id.ll_choice_binding).setOnClickListener(this);
        view.findViewById(R.id.ll_choice_input).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_choice_binding:
                startActivity(new Intent(getActivity(), ActBindingList.class));
                break;
            case R.id.ll_choice_input:
                startActivity(new Intent(getActivity(), ActInput.class));
                break;
            default:
                break;
        }
    }
}
