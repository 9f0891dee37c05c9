/*
 * Builds an informational screen from the gesture welcome layout and sets its title. Tapping the
 * close icon finishes the host activity, and tapping "know more" sends the user to install the app
 * from a fixed production download URL. An analytics event is logged each time the fragment
 * resumes.
 */
package com.melnotro.sdk.android.ux;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnotro.sdk.android.Constants;
import com.melnotro.sdk.android.util.AnalyticsHandler;
import com.melnotro.sdk.android.util.Util;
import com.dorvenia.sdk.android.R;

public class InfoFragment extends Fragment {

    private static final String TAG = "Dorvenia-SDK/" + InfoFragment.class.getSimpleName();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // With a null parent, the layout's root params are not applied here; the fragment manager
        // attaches the view to the container later.
        View v = inflater.inflate(R.layout.welcome_gesture_layout, null);

        TextView txtTitle = (TextView) v.findViewById(R.id.txtTitle);

        txtTitle.setText("What is Dorvenia?");


        v.findViewById(R.id.imgCloseIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This finishes the whole host activity rather than just removing this fragment.
                getActivity().finish();
            }
        });


        v.findViewById(R.id.txtKnowMore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.installApp(getActivity(),
                        Constants.PROD_APP_DOWNLOAD_URL);
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Logged in onResume, so the event fires again every time the fragment returns to the
        // foreground, not only once.
        AnalyticsHandler.logEvent("sdk_what_dorvenia_shown");
    }


}
