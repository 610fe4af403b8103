/*
 * Turns touches on a round view into picture or video commands for its listener, and draws the
 * button. A press schedules recordTick after the long-press timeout. Lifting earlier cancels the
 * tick and takes a picture. If the tick fires, recording starts and the tick re-posts itself every
 * 100 ms to redraw the progress ring until the finger lifts or the maximum time passes. stopRecord
 * is the only place recording ends, and it reports the elapsed milliseconds.
 */
package com.pelrenia.star;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 圆形拍摄按钮：轻触拍照，长按录像，录像时外圈显示进度
 */
public class RoundProgressBar extends View {
    //最长录像时间（毫秒），进度圈满时自动结束
    private static final int MAX_RECORD_TIME = 10000;
    /**
     * Redraw period while recording, in milliseconds.
     */
    private static final int TICK = 100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    /**
     * Must be set before the first touch, since the callbacks are invoked without a null check.
     */
    private videoRecordListener listener;
    /**
     * Set on each press and cleared once a picture or recording is reported, so a second up
     * without a new down does nothing.
     */
    private boolean pressed;
    private boolean recording;
    private long startTime;

    //长按到时开始录像，之后刷新进度直到最长时间
    private final Runnable recordTick = new Runnable() {
        @Override
        public void run() {
            // The first run starts recording and saves the start time. Later runs only check the
            // time and redraw.
            if (!recording) {
                recording = true;
                startTime = SystemClock.uptimeMillis();
                listener.StartRecordVideo();
            }
            // Example: a recording started at uptime 5000 reaches the 10000 ms limit on a tick at
            // 15000 and ends without the finger lifting.
            if (SystemClock.uptimeMillis() - startTime >= MAX_RECORD_TIME) {
                stopRecord();
            } else {
                invalidate();
                postDelayed(this, TICK);
            }
        }
    };

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(videoRecordListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                postDelayed(recordTick, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_UP:
                // Removing the pending tick first keeps a short tap from starting a recording
                // after the finger is already up.
                removeCallbacks(recordTick);
                if (recording) {
                    stopRecord();
                } else if (pressed) {
                    pressed = false;
                    listener.TakePictures();
                }
                break;
        }
        // Returning true for every event, including the first down, keeps the following move and
        // up events coming to this view.
        return true;
    }

    private void stopRecord() {
        removeCallbacks(recordTick);
        pressed = false;
        recording = false;
        invalidate();
        // The time passed on is the milliseconds since recording began, converted to a float.
        listener.StopRecordVideo(SystemClock.uptimeMillis() - startTime);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: a 200 by 160 view gives radius 80, stroke 10 and an inner disc of radius 60.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float stroke = radius / 8;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(recording ? 0xFFE53935 : 0xFFFFFFFF);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - stroke * 2, paint);
        if (recording) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            paint.setColor(0xFFFFC107);
            // The ring is inset by half a stroke so the whole stroke stays inside the view.
            ring.set(getWidth() / 2f - radius + stroke / 2, getHeight() / 2f - radius + stroke / 2,
                    getWidth() / 2f + radius - stroke / 2, getHeight() / 2f + radius - stroke / 2);
            // The sweep starts at the top and grows clockwise: 90 degrees after 2500 ms and a full
            // circle at 10000 ms.
            canvas.drawArc(ring, -90, 360f * (SystemClock.uptimeMillis() - startTime) / MAX_RECORD_TIME, false, paint);
        }
    }

    public interface videoRecordListener {
        void StartRecordVideo();

        void StopRecordVideo(float time);

        void TakePictures();
    }
}
