/*
 * Confirmation dialog for deleting one weather event. Its first action deletes the record, reloads
 * the forecast pager and stops the persistent notification when no active events remain. It then
 * slides the event's row off screen, and RemoveAnimationListener removes the row from its list.
 */
package app.notifications.ui;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import info.syviren.weatheralarms.R;

import ui.ChoiceDialog;

import app.alarm.WeatherDatabase;
import app.alarm.WeatherEvent;

import app.pager.ForecastPagerAdapter;
import app.service.AlarmNotificationService;

class EventDeleteDialog extends ChoiceDialog {

    final NotificationSettingsFragment owner;
    final WeatherEvent event;
    final LinearLayout list;
    final LinearLayout row;

    EventDeleteDialog(NotificationSettingsFragment owner, Context context, int title, int icon, WeatherEvent event, LinearLayout list, LinearLayout row) {
        super(context, title, icon);
        this.owner = owner;
        this.event = event;
        this.list = list;
        this.row = row;
    }

    @Override
    public void onFirstAction() {
        // Borra evento de la base de datos
        WeatherDatabase.deleteEvent(event.getId());
        // Runs after the delete, so the reload sees the event already gone.
        ForecastPagerAdapter.reloadData();
        // Si no hay eventos activos, se para la notificación permanente
        if (WeatherDatabase.countActiveEvents() == 0) {
            AlarmNotificationService.stopNotification();
        }
        Animation animFadeOut = AnimationUtils.loadAnimation(
                getContext(), R.anim.out_screen_left_to_right);
        // The row leaves the list only once this animation ends; the listener reaches list and row
        // through this dialog.
        animFadeOut.setAnimationListener(new RemoveAnimationListener(this));
        row.startAnimation(animFadeOut);
    }

    /**
     * The second choice does nothing: the event and its row stay.
     */
    @Override
    public void onSecondAction() {
    }
}
