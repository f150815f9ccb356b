/*
 * Demo screen that animates a circular progress bar from 0 to 100 percent when its test button is
 * clicked. onActivityCreated sets the layout, wires the button to this class and styles the bar;
 * each click calls start, which posts a message carrying 0 to the handler, and the handler sets
 * the percent and reposts itself with the next value until it reaches 100.
 */
package com.quaralia.frame.smp;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.circleprogressbar.CircleProgressbar;
import com.quaralia.frame.R;
import com.quaralia.frame.actys.SMPBaseFragment;

public class SMPCircleProgressbarFragment extends SMPBaseFragment implements View.OnClickListener {

    private CircleProgressbar circleProgressbar;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLayout(R.layout.smp_circleprogressbar);

        Button btn = (Button) findViewById(R.id.testBtn);
        btn.setOnClickListener(this);

        circleProgressbar = (CircleProgressbar) findViewById(R.id.circleProgressbar);
        circleProgressbar.setNormalBorderColor(Color.LTGRAY);
        circleProgressbar.setFinishedBorderColor(Color.WHITE);
        circleProgressbar.setTextVisibility(true);
    }

    /**
     * Messages form a loop: each one carries the current percent in obj, and the handler posts the
     * next value 10 ms later, so a full run from 0 to 100 takes 101 messages.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int i = (Integer) msg.obj;
            circleProgressbar.setPercent(i);
            // The message carrying 100 fills the bar and posts nothing more, which ends the loop.
            if (i < 100) {
                Message next = new Message();
                next.obj = ++i;
                handler.sendMessageDelayed(next, 10);
            }
        }
    };

    public void start(View view) {
        Message msg = new Message();
        msg.obj = 0;
        // The first value is 0, sent after a 100 ms delay; each click starts a new run from 0.
        handler.sendMessageDelayed(msg, 100);
    }

    @Override
    public void onClick(View view) {
        start(view);
    }
}
