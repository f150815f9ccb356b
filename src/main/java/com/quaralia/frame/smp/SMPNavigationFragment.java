/*
 * Switches a content area between a mail page and a notice page from two buttons, using tagged
 * child fragments. onCreateView inflates the layout and builds one instance of each page. onClick
 * looks both pages up by tag, hides the other page, and either shows the chosen page if it was
 * already added or adds it under its tag the first time. Pages are hidden rather than removed, so
 * each keeps its view after the first visit.
 */
package com.quaralia.frame.smp;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quaralia.frame.R;

public class SMPNavigationFragment extends Fragment implements View.OnClickListener {

    Button btn1, btn2;
    SMPMailFragment mailFragment;
    SMPNoticeFragment noticeFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.smp_navigation_fragment, container, false);
        btn1 = (Button) view.findViewById(R.id.btn1);
        btn2 = (Button) view.findViewById(R.id.btn2);
        // New instances are made on each onCreateView, but onClick adds them only when no fragment
        // with that tag exists yet, so existing tagged fragments keep being used.
        mailFragment = new SMPMailFragment();
        noticeFragment = new SMPNoticeFragment();
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // The tag lookups tell a first visit from a later one: null means that page was never
        // added.
        Fragment mail = getFragmentManager().findFragmentByTag("mail");
        Fragment notice = getFragmentManager().findFragmentByTag("notice");

        // Any view other than btn1 is treated as btn2, the only other view given this listener.
        if (v == btn1) {
            if (mail != null) {
                Log.i("tag", "Has Mail Tag");
                if (notice != null) {
                    transaction.hide(notice);
                }
                transaction.show(mail);
            } else {
                if (notice != null) {
                    transaction.hide(notice);
                }
                // Added into frgContent under a tag so the next click finds it through
                // findFragmentByTag.
                transaction.add(R.id.frgContent, mailFragment, "mail");
            }
        } else {
            if (notice != null) {
                Log.i("tag", "Has notice Tag");
                if (mail != null) {
                    transaction.hide(mail);
                }
                transaction.show(notice);

            } else {
                if(mail!=null){
                    transaction.hide(mail);
                }
                transaction.add(R.id.frgContent, noticeFragment, "notice");
            }
        }
        // All hide, show and add steps above take effect together in this one commit.
        transaction.commit();
    }
}
