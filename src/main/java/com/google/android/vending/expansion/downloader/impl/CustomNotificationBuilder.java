package com.google.android.vending.expansion.downloader.impl;

import android.app.Notification;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.google.android.vending.expansion.downloader.Helpers;

public class CustomNotificationBuilder extends NotificationCompat.Builder {


    /**
     * 目标文件的总大小
     */
    int mTotalBytes = -1;

    /**
     * 已下载好的文件大小
     */
    int mCurrentBytes = -1;

    /**
     * 通知的信息，如剩余的时间
     */
    CharSequence mContentInfo = "";

    // 图标
    int mIcon;


    /**
     * 初始化
     *
     * @param context the context of the notification
     */
    public CustomNotificationBuilder(Context context) {
        super(context);
    }

    @Override
    public Notification build() {
        // 设置只显示一次
        setOnlyAlertOnce(true);

        // 创建RemoteView对象
        final RemoteViews customView = new RemoteViews(
                mContext.getPackageName(),
                Helpers.getStringResource(mContext, "status_bar_ongoing_event_progress_bar")
        );

        customView.setTextViewText(Helpers.getStringResource(mContext, "title"), mContentInfo);
        customView.setViewVisibility(Helpers.getStringResource(mContext, "description"), View.VISIBLE);
        customView.setTextViewText(Helpers.getStringResource(mContext, "description"), Helpers
                .getDownloadProgressString(mCurrentBytes, mTotalBytes));

        customView.setViewVisibility(Helpers.getStringResource(mContext, "progress_bar_frame"), View.VISIBLE);

        customView.setProgressBar(Helpers.getStringResource(mContext, "progress_bar"),
                mTotalBytes >> 8, mCurrentBytes >> 8, mTotalBytes <= 0);

        customView.setViewVisibility(Helpers.getStringResource(mContext, "time_remaining"), View.VISIBLE);
        customView.setTextViewText(Helpers.getStringResource(mContext, "time_remaining"), mContentInfo);

        customView.setTextViewText(Helpers.getStringResource(mContext, "progress_text"),
                Helpers.getDownloadProgressPercent(mCurrentBytes, mTotalBytes));
        // 设置图标
        customView.setImageViewResource(Helpers.getStringResource(mContext, "appIcon"), mIcon);
        Notification n = super.build();
        n.contentView = customView;
        return n;
    }


    @Override
    public NotificationCompat.Builder setContentInfo(CharSequence info) {
        mContentInfo = info;
        return super.setContentInfo(info);
    }

    @Override
    public NotificationCompat.Builder setProgress(int max, int progress, boolean ind) {
        mTotalBytes = max;
        mCurrentBytes = progress;
        return super.setProgress(max, progress, ind);
    }
}
