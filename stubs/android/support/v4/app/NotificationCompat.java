/*
 * Stand-in for the Android support library's NotificationCompat: only its Builder, with the setters the
 * services call and the obfuscated a() (build), e(String) (channel id), f(RemoteViews) (content view) and
 * m(int) (priority), each handed on to android.app.Notification.Builder.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.widget.RemoteViews;

public class NotificationCompat {

    public static class Builder {
        private final Notification.Builder builder;

        public Builder(Context context) {
            builder = new Notification.Builder(context);
        }

        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder setProgress(int max, int progress, boolean indeterminate) {
            builder.setProgress(max, progress, indeterminate);
            return this;
        }

        public Builder setOngoing(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Builder setSound(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        public Builder setChannelId(String channelId) {
            builder.setChannelId(channelId);
            return this;
        }

        /** Channel id (obfuscated setChannelId). */
        public Builder e(String channelId) {
            return setChannelId(channelId);
        }

        /** Custom content view (obfuscated setContent); it becomes Notification.contentView. */
        public Builder f(RemoteViews views) {
            builder.setCustomContentView(views);
            return this;
        }

        /** Priority (obfuscated setPriority). */
        public Builder m(int priority) {
            builder.setPriority(priority);
            return this;
        }

        public Notification build() {
            return builder.build();
        }

        /** Obfuscated build(). */
        public Notification a() {
            return build();
        }
    }
}
