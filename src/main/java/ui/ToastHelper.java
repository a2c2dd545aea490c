/*
 * Shows one short toast with a custom layout at a time. Each showToast call cancels the toast held
 * in a static field and replaces it with a new CustomToast built from a resource id or from
 * literal text. It then posts the show to the UI thread of the given Activity. CustomToast
 * inflates its layout only when show runs, and picks its text by whether messageResId is -1.
 */
package ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import info.syviren.weatheralarms.R;

public abstract class ToastHelper {

    /**
     * Shared by both overloads and returned by getCurrentToast. It holds the most recent toast,
     * which may already be cancelled or shown.
     */
    private static CustomToast currentToast;

    public static void showToast(int messageId, Context context) {
        if (currentToast != null)
            currentToast.cancel();
        currentToast = new CustomToast(context, messageId);
        ((Activity) context).runOnUiThread(() -> currentToast.show());
    }

    public static void showToast(String messageText, Context context) {
        if (currentToast != null)
            currentToast.cancel();
        currentToast = new CustomToast(context, messageText);
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currentToast.show();
            }
        });
    }

    static CustomToast getCurrentToast() {
        return currentToast;
    }

    private static class CustomToast extends Toast {

        private LayoutInflater inflater;
        private int messageResId;
        private String messageText;

        @SuppressLint("ShowToast")
        private CustomToast(Context context, int messageId) {
            super(context);
            this.messageResId = messageId;
            setDuration(Toast.LENGTH_SHORT);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @SuppressLint("ShowToast")
        private CustomToast(Context context, String messageText) {
            super(context);
            // -1 marks a text toast, and show checks it to choose between messageText and
            // messageResId.
            this.messageResId = -1;
            this.messageText = messageText;
            setDuration(Toast.LENGTH_SHORT);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public void show() {
            // The view is inflated afresh on each show, so every display gets a new layout filled
            // with the current text.
            View view = inflater.inflate(R.layout.toast_layout, null, false);
            TextView messageView = view.findViewById(R.id.tvMessage);
            if (messageResId == -1) {
                messageView.setText(messageText);
            } else {
                messageView.setText(messageResId);
            }
            // setView must come before super.show, which displays whatever view is set.
            setView(view);
            super.show();
        }

    }
}
