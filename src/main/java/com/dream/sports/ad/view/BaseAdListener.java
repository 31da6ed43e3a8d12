/*
 * Declares callbacks for an ad being presented, failing with a message, and being clicked.
 */
package com.dream.sports.ad.view;

public interface BaseAdListener {
    void onAdPresent();

    void onAdFailed(String msg);

    void onAdClicked();
}
