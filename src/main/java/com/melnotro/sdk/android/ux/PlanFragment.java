/*
 * Shows a plan-selection screen and wires the close icon to finish the host activity. It reads a
 * product id, an app key digest and a dispose-after-subscribe flag from the host activity, then
 * hands them to the embedded plan list view to request plans. The host must be either
 * WelcomeActivity or WelcomeAppActivity.
 */
package com.melnotro.sdk.android.ux;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvenia.sdk.android.R;
import com.dorvenia.sdk.android.WelcomeActivity;

public class PlanFragment extends Fragment {

    private static final String TAG = "Dorvenia-SDK/" + PlanFragment.class.getSimpleName();

    private PlanListView mPlanListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.welcome_plan_layout, null);

        TextView txtTitle = (TextView) v.findViewById(R.id.txtTitle);

        txtTitle.setText("Choose Plan");


        v.findViewById(R.id.imgCloseIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        // The cast assumes the layout's planListView element is a PlanListView; any other view
        // type throws ClassCastException.
        mPlanListView = (PlanListView) v.findViewById(R.id.planListView);

        String productId;
        String appKeyDigest;
        boolean disposeAfterSub;

        // The fragment is hosted either by WelcomeActivity or by WelcomeAppActivity
        if (getActivity() instanceof WelcomeActivity) {
            productId = ((WelcomeActivity) getActivity()).getProductId();
            appKeyDigest = ((WelcomeActivity) getActivity()).getAppKeyDigest();
            disposeAfterSub = ((WelcomeActivity) getActivity()).getDisposeAfterSubscribe();
        } else {
            productId = ((WelcomeAppActivity)getActivity()).getProductId();
            appKeyDigest = ((WelcomeAppActivity)getActivity()).getAppKeyDigest();
            disposeAfterSub = ((WelcomeAppActivity)getActivity()).getDisposeAfterSubscribe();
        }

        // This runs on every view creation, so recreating the view issues the request again.
        mPlanListView.requestPlansList(null, null, null, productId, appKeyDigest, disposeAfterSub);


        return v;
    }
}
