/*
 * Animates a ProgressBar from its current progress to a target, spending a fixed time per progress
 * unit.
 */
package com.ixvalio.antecipadosdk.Utils;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

public class ProgressBarAnimation extends Animation {
    private final ProgressBar mProgressBar;
    private final long mStepDuration;

    private int mFrom, mTo;

    public ProgressBarAnimation(ProgressBar progressBar, long duration) {
        mProgressBar = progressBar;

        // Integer division gives the time per unit: 1000 ms over a max of 100 is 10 ms, so moving
        // from 30 to 70 takes 400 ms. A max of 0 makes this division throw ArithmeticException.
        mStepDuration = duration / progressBar.getMax();
    }

    /**
     * Clamps the target to 0..max and starts from the bar's current progress.
     */
    public void setProgress(int progress) {
        progress = (progress < 0) ? 0 : progress;

        mTo = (progress > mProgressBar.getMax()) ? mProgressBar.getMax() : progress;
        mFrom = mProgressBar.getProgress();

        setDuration(Math.abs(mTo - mFrom) * mStepDuration);
        mProgressBar.startAnimation(this);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Interpolates linearly between start and target and truncates to int on each frame.
        float value = mFrom + (mTo - mFrom) * interpolatedTime;
        mProgressBar.setProgress((int) value);
    }
}
