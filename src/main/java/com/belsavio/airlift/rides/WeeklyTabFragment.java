package com.belsavio.airlift.rides;

import ai.belsavio.airlift.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.belsavio.airlift.NewShiftActivity;
import com.belsavio.airlift.ShiftActivity;
import com.belsavio.utils.AppUtils;

import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.listener.DismissListener;

/**
 * Tab whose button switches the host to its week tab. A tutorial is shown over that button.
 */
public class WeeklyTabFragment extends Fragment {
    public WeeklyTabFragment() {
    }
    /**
     * Handle returned by showTutorial. hide() is called on it from onDestroy() and from the button
     * click, and only when it is non-null.
     */
    FancyShowCaseView tutorialView = null;

    @Override
    public void onDestroy() {
        if(tutorialView != null)
            tutorialView.hide();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_weekly_tab_layout,container,false);
        Button weekButton = view.findViewById(R.id.buttonWeek);
        // The tutorial is anchored on the button. The first callback does nothing. The second
        // pops the host's back stack when the host is there, and any failure is printed.
        tutorialView = AppUtils.showTutorial(weekButton,getActivity(), new DismissListener() {
                                                 @Override
                                                 public void onDismiss(String tag) {
                                                 }

                                                 @Override
                                                 public void onSkipped(String tag) {
                                                     try {
                                                         if (getActivity() != null && getActivity().getSupportFragmentManager() != null)
                                                             getActivity().getSupportFragmentManager().popBackStack();
                                                     }catch (Exception ex) {
                                                         ex.printStackTrace();
                                                     }
                                                 }
                                             }
        );
        // Only NewShiftActivity and ShiftActivity hosts switch tabs. Any other host only gets the
        // tutorial hidden.
        weekButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentActivity act = getActivity();
                if (act != null && act instanceof NewShiftActivity) {
                    (((NewShiftActivity)act)).selectWeekTab();
                } else if (act != null && act instanceof ShiftActivity){
                    (((ShiftActivity)act)).selectWeekTab();
                }
                if(tutorialView != null)
                    tutorialView.hide();
            }
        });
        return  view;
    }
}
