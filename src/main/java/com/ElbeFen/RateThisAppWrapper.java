/*
 * Asks Google Play for the in-app review flow for the current Unity activity. Once that request
 * fails, or once the launched flow finishes, it calls the OnComplete hook, which is empty here.
 */
package com.ElbeFen;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.unity3d.player.UnityPlayer;

public class RateThisAppWrapper implements IRateThisApp
{
    public void TryRate() {
        // A new manager is made on each call. It is final so that both listeners can reach it.
        final ReviewManager manager = ReviewManagerFactory.create(UnityPlayer.currentActivity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                // Both branches end in exactly one OnComplete call, so the caller gets a single
                // signal whether the request succeeded or failed.
                if (task.isSuccessful()) {
                    // We got the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow(UnityPlayer.currentActivity, reviewInfo);
                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            // The flow's task result is not checked here, so OnComplete runs
                            // however the flow ended.
                            OnComplete();
                        }
                    });
                } else {
                    OnComplete();
                }
            }
        });
    }

    @Override
    public void OnComplete() {}
}
