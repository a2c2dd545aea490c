/*
 * Detaches the dialog's event row from its list, reaching both through the listener.
 */
package app.notifications.ui;

class RemoveViewRunnable implements Runnable {

    final RemoveAnimationListener listener;

    RemoveViewRunnable(RemoveAnimationListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.dialog.list.removeView(listener.dialog.row);
    }
}
