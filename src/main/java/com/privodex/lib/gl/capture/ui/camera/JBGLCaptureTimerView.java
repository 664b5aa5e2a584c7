/*
 * Shows a countdown: a translucent circle with a number on top, which can be tapped to switch the
 * waiting time between 3 and 10. startTimer schedules a java.util.Timer that fires every second
 * and posts onTimer to the UI thread. Each tick decrements currentTime, swaps in a new label while
 * the old one fades and grows, and plays a beep. At 0 the timer is cancelled,
 * TimerCallback.timerViewShuttered is called and the view becomes invisible.
 */
package com.privodex.lib.gl.capture.ui.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class JBGLCaptureTimerView extends RelativeLayout {

    private final String TAG = "JBGLCaptureTimerView";
    /**
     * The view is laid out five times the circle size so that the old label, scaled to 5x in
     * showNewLabelAnimated, still fits.
     */
    private final int SCALE_RATIO = 5;
    private JBSize<Integer> viewSize;
    private CircleView circleView;
    private TextView timeLabel;
    /**
     * Decremented on each tick; reset to waitingTime by setWaitingTime and stopTimer.
     */
    public int currentTime;
    public int waitingTime;
    private AnimatorSet animatorSet;
    public boolean timerCounting;
    private TimerViewCallback delegate;
    private TimerCallback timerDelegate;

    /**
     * Non-null only while a countdown is scheduled; startTimer uses it to decide between starting
     * and stopping.
     */
    private Timer timer;

    /**
     * Draws a 10% black fill and a 70% white outline. The radius is half the width minus 2 px so
     * the stroke stays inside the view.
     */
    private class CircleView extends View {

        private JBSize<Integer> viewSize;
        private Paint borderPaint;
        private Paint bgPaint;

        public CircleView(Context context, JBSize<Integer> viewSize) {
            super(context);

            this.viewSize = viewSize;

            borderPaint = new Paint();
            borderPaint.setAntiAlias(true);
            borderPaint.setStrokeWidth(JBResource.getPx(0.5f));
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setColor(Color.WHITE);
            borderPaint.setAlpha((int) (255 * 0.7));

            bgPaint = new Paint();
            bgPaint.setAntiAlias(true);
            bgPaint.setStyle(Paint.Style.FILL);
            bgPaint.setColor(Color.BLACK);
            bgPaint.setAlpha((int) (255 * 0.1));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawCircle(viewSize.width / 2, viewSize.height / 2, viewSize.width / 2 - 2, bgPaint);
            canvas.drawCircle(viewSize.width / 2, viewSize.height / 2, viewSize.width / 2 - 2, borderPaint);
        }
    }

    public JBGLCaptureTimerView(Context context) {
        super(context);
        initViewSize();
        initLayout();
        initContents(context);
    }

    private void initViewSize() {
        viewSize = new JBSize<Integer>((int)JBResource.getDimension("capture_timer_view_length"), (int)JBResource.getDimension("capture_timer_view_length"));
    }

    private void initLayout() {
        LayoutParams layoutParams = new LayoutParams(viewSize.width * SCALE_RATIO, viewSize.height * SCALE_RATIO);
        // CENTER_IN_PARENT takes effect only under a RelativeLayout parent.
        layoutParams.addRule(CENTER_IN_PARENT);
        setLayoutParams(layoutParams);
    }

    private void initContents(Context context) {
        LayoutParams viewParams = new LayoutParams(viewSize.width, viewSize.height);
        viewParams.addRule(CENTER_IN_PARENT);

        circleView = new CircleView(context, viewSize);
        circleView.setLayoutParams(viewParams);

        timeLabel = labelWithTime(0);
        timeLabel.setLayoutParams(viewParams);

        // The circle is added first so the label draws over it.
        addView(circleView);
        addView(timeLabel);
    }

    /**
     * Cancels any countdown before dropping the children, so the timer schedules no further ticks.
     */
    public void release() {
        invalidateTimer();
        removeAllViews();
    }

    public void setTimerViewCallback(TimerViewCallback timerViewCallback) {
        delegate = timerViewCallback;
    }

    public void setTimerCallback(TimerCallback timerCallback) {
        timerDelegate = timerCallback;
    }

    /**
     * Restarts the displayed count from time and notifies TimerViewCallback on every call,
     * including taps through changeTimeButton.
     */
    public void setWaitingTime(int time) {
        waitingTime = time;
        currentTime = waitingTime;
        timeLabel.setText(attributedStringWithTime(currentTime));

        if (delegate != null) {
            delegate.timerViewWaitingTimeChanged(JBGLCaptureTimerView.this);
        }
    }

    public void resetWaitingTime() {
        setWaitingTime(waitingTime);
    }

    /**
     * 3 becomes 10, and any other value, such as 10 or 5, becomes 3.
     */
    public void changeTimeButton() {
        int newTime = 0;

        if (waitingTime == 3) {
            newTime = 10;
        } else {
            newTime = 3;
        }

        setWaitingTime(newTime);
    }

    public String attributedStringWithTime(int time) {
        // %d formats with the default locale, so digits may appear in that locale's numerals.
        String attributedString = String.format("%d", time);
        return attributedString;
    }

    /**
     * Builds a fresh 40 sp label on each call; showNewLabelAnimated relies on this to get a new
     * label per tick.
     */
    public TextView labelWithTime(int time) {
        LayoutParams viewParams = new LayoutParams(viewSize.width, viewSize.height);
        viewParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        TextView label = new TextView(getContext());
        label.setLayoutParams(viewParams);
        label.setTextSize(40);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        label.setIncludeFontPadding(false);
        label.setText(attributedStringWithTime(time));
        label.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTimeButton();
            }
        });

        return label;
    }

    /**
     * The old label stops taking taps, then fades out while scaling to SCALE_RATIO over 700 ms and
     * is removed at the end. The new label is inserted at the old label's index, which pushes the
     * old one up a slot so it keeps drawing on top while it fades.
     */
    public void showNewLabelAnimated() {
        final TextView oldLabel = timeLabel;
        oldLabel.setOnClickListener(null);
        oldLabel.setText(attributedStringWithTime(currentTime));

        Animator alphaAnimator = JBAnimator.getObjectAnimator(oldLabel, new PropertyValuesHolder[] {
                PropertyValuesHolder.ofFloat("alpha", 1, 0),
                PropertyValuesHolder.ofFloat("scaleX", 1, (float) SCALE_RATIO),
                PropertyValuesHolder.ofFloat("scaleY", 1, (float) SCALE_RATIO),
        });

        alphaAnimator.setDuration(700);
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                removeView(oldLabel);
            }
        });

        timeLabel = labelWithTime(currentTime);
        addView(timeLabel, indexOfChild(oldLabel));

        alphaAnimator.start();
    }

    /**
     * Does nothing when no timer exists; purge drops cancelled tasks from the timer's queue.
     */
    public void invalidateTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();

            timer = null;
            timerCounting = false;
        }
    }

    /**
     * Acts as a toggle: a running countdown is stopped and reset instead of being restarted.
     */
    public void startTimer() {
        Log.e(TAG, "startTimer : " + animatorSet);

        if (timer != null) {
            stopTimer();

        } else {

            timer = new Timer();
            // TimerTask runs on the timer's own thread, so each tick is posted to the UI thread
            // before any view is touched.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            onTimer();
                            Log.w(TAG, "onTime !!!!");
                        }
                    });
                }
            }, 1000, 1000);

            timerCounting = true;

            // The starting number gets the same animation and beep as a tick. With waitingTime 3:
            // a beep on start, the ticks at 1 s and 2 s show 2 and 1, and the tick at 3 s reaches
            // 0 and shutters.
            showNewLabelAnimated();
            playBeep();
        }
    }

    public void stopTimer() {
        invalidateTimer();

        // Resetting here lets the next start count the full waiting time.
        currentTime = waitingTime;
        timeLabel.setText(attributedStringWithTime(currentTime));
    }

    public void onTimer() {
        currentTime--;

        if (currentTime == 0) {

            timeLabel.setText(attributedStringWithTime(currentTime));
            invalidateTimer();
            timerCounting = false;

            // The callback runs before the view is hidden.
            if (timerDelegate != null) {
                timerDelegate.timerViewShuttered(JBGLCaptureTimerView.this);
            }

            setVisibility(INVISIBLE);
            timeLabel.setText(attributedStringWithTime(currentTime));

        } else {
            showNewLabelAnimated();
            playBeep();
        }
    }

    public void playBeep() {
        try {
            // A new MediaPlayer is built per beep. It is released from the completion listener
            // when playback ends.
            AssetFileDescriptor descriptor = getContext().getAssets().openFd("sound/timerbeep.wav");
            MediaPlayer audioPlayer = new MediaPlayer();

            audioPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            audioPlayer.setLooping(false);
            // prepare() is synchronous and blocks the UI thread until the file is ready.
            audioPlayer.prepare();
            audioPlayer.start();

            audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });

        } catch (IOException e) {
            // A missing or unreadable asset only loses the sound; the countdown goes on.
            e.printStackTrace();
        }
    }


    /**
     * A released MediaPlayer can't be used again.
     */
    public void audioPlayerDidFinishPlaying(MediaPlayer player, boolean flag) {
        player.release();
    }

    public interface TimerViewCallback {
        public void timerViewWaitingTimeChanged(JBGLCaptureTimerView timerView);
    }

    /**
     * Called on the UI thread once the countdown reaches 0.
     */
    public interface TimerCallback {
        public void timerViewShuttered(JBGLCaptureTimerView timerView);
    }
}
