/*
 * Waits for the delete animation to end, then posts a RemoveViewRunnable to the main looper to
 * detach the row.
 */
package app.notifications.ui;

import android.os.Handler;
import android.os.Looper;
import android.view.animation.Animation;

class RemoveAnimationListener implements Animation.AnimationListener {

    final EventDeleteDialog dialog;

    RemoveAnimationListener(EventDeleteDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Posting defers the removal past this callback to a later main-loop pass.
        new Handler(Looper.getMainLooper()).post(new RemoveViewRunnable(this));
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
