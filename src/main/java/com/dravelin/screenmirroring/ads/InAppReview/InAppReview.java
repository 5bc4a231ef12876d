/*
 * Asks Google Play to show its in-app review dialog. One shared instance comes from getInstance.
 * init stores the activity and runs initInAppReview, which requests a ReviewInfo and launches the
 * review flow only after that request succeeds. Every outcome is only logged; nothing goes back to
 * the caller.
 */
package com.dravelin.screenmirroring.ads.InAppReview;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class InAppReview {
    public static  InAppReview inAppReview;
    ReviewInfo reviewInfo;

    Activity activity;

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static InAppReview getInstance(){
        if (inAppReview == null)
            inAppReview = new InAppReview();
        return inAppReview;
    }

    public  void  init(Activity activity){
        this.activity = activity;
        initInAppReview(activity);
    }
    public void initInAppReview(Activity activity) {
        ReviewManager manager = ReviewManagerFactory.create(activity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        // Both steps are asynchronous, so the launch waits in this callback for the ReviewInfo
        // that the request produced.
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We got the ReviewInfo object
               reviewInfo = task.getResult();
                try {
                    Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                    // Completion is only logged. The Play review API does not tell whether the
                    // dialog appeared or the user rated.
                    flow.addOnCompleteListener(task1 -> {
                        Log.e("TAG", "this is addOnCompleteListener: " +task1.toString());
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.e("TAG", "this is addOnFailureListener: " +e);
                        }
                    });
                } catch (Exception e){
                    Log.e("TAG", "this is catch initInAppReview: " +e );
                }
            } else {
                task.getException().getMessage();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e("TAG", "this is onFailure: " +e);

            }
        });
    }

}
