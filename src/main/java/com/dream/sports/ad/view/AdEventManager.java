/*
 * Turns touches on an ad into click-URL rewriting, navigation and tracking reports. onTouchAdvert
 * fills macros such as "__AZMX__" in the click URL from the touch. On release it either starts
 * DownLoadService for download ads (actionType "2"), opens a resolvable deep link, or opens
 * AdGroundActivity with the rewritten URL; it then reports "cls" and, when flagged, "dcls".
 * uploadAdvertEvent fills the same macros in each tracking URL and sends it through
 * AdHttpClient.requestObject. On a touch-down it only rewrites the list in place, so the later
 * release sends URLs with both sets filled in.
 */
package com.dream.sports.ad.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.dream.sports.ad.AdGroundActivity;
import com.dream.sports.ad.util.AdHttpClient;
import com.dream.sports.ad.util.Logger;
import com.dream.sports.ad.model.AdResponseInfo;
import com.dream.sports.ad.service.DownLoadService;

import java.util.ArrayList;
import java.util.List;

public class AdEventManager {
    /**
     * Keeps the integer part of the float's text and replaces the fraction with a random number
     * from 0 to 99. For example, 123.456f gives "123.57" if the draw is 57, or "123.7" if it is 7.
     */
    private static String interceptDecimal(float src) {
        int randomDigits = (int) (Math.random() * 100);
        String text = String.valueOf(src);
        int dottedIndex = text.indexOf(".");
        if (dottedIndex != -1) {
            text = text.substring(0, dottedIndex + 1) + randomDigits;
        } else {
            text = text + "." + randomDigits;
        }
        return text;
    }

    /**
     * Returns the rewritten click URL; for actions other than down and up it returns clickUrl
     * unchanged. The up branch rewrites clickUrl, not the down result, so down-time values appear
     * in it only if the caller passes the returned URL back in.
     */
    public static String onTouchAdvert(final Context context, MotionEvent event, final AdResponseInfo.BidInfo bidInfo, final String clickUrl, final int adViewWidth, int adViewHeight, final String userAgent, final int playingPos) {
        String adRequestUrl = clickUrl;
        boolean needUpload = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!TextUtils.isEmpty(clickUrl)) {
                    adRequestUrl = clickUrl.replace("__AZMX__", interceptDecimal(event.getX()))
                            .replace("__AZMY__", interceptDecimal(event.getY()))
                            .replace("__DSMX__", interceptDecimal(event.getRawX()))
                            .replace("__DSMY__", interceptDecimal(event.getRawY()))
                            .replace("__AZMTS__", String.valueOf(System.currentTimeMillis()))
                            .replace("__STS__", String.valueOf(System.currentTimeMillis()));
                }
                // Marks "dcls" for processing; on a touch-down that means only filling in its
                // down-time macros, not sending it.
                needUpload = true;
                break;
            case MotionEvent.ACTION_UP:
                if (!TextUtils.isEmpty(clickUrl)) {
                    adRequestUrl = clickUrl.replace("__AMVW__", String.valueOf(adViewWidth))
                            .replace("__AMVH__", String.valueOf(adViewHeight))
                            .replace("__AZCX__", interceptDecimal(event.getX()))
                            .replace("__AZCY__", interceptDecimal(event.getY()))
                            .replace("__DSCX__", interceptDecimal(event.getRawX()))
                            .replace("__DSCY__", interceptDecimal(event.getRawY()))
                            .replace("__AZCTS__", String.valueOf(System.currentTimeMillis()))
                            .replace("__ETS__", String.valueOf(System.currentTimeMillis()))
                            .replace("__TS__", String.valueOf(System.currentTimeMillis()));
                    // With playingPos 0 or below, "__VD__" is left in the URL.
                    if (playingPos > 0) {
                        adRequestUrl = adRequestUrl.replace("__VD__", String.valueOf(playingPos));
                    }
                }
                if (TextUtils.equals(bidInfo.actionType, "2")) {//download
                    // Clearing target after starting the service means later releases on the same
                    // bid start no further download; target itself is not passed on.
                    if (!TextUtils.isEmpty(bidInfo.target)) {
                        Intent downloadService = new Intent(context, DownLoadService.class);
                        downloadService.putExtra("adViewWidth", adViewWidth);
                        downloadService.putExtra("adViewHeight", adViewHeight);
                        downloadService.putExtra("userAgent", userAgent);
                        downloadService.putExtra("playingPos", playingPos);
                        // DownLoadService treats the value "GDT" as needing a link-resolution
                        // request before downloading.
                        downloadService.putExtra("downloadType", bidInfo.demand);
                        downloadService.putExtra("downloadUrl", adRequestUrl);
                        if (bidInfo.app != null) {
                            downloadService.putExtra("packName", bidInfo.app.pack);
                        }
                        if (bidInfo.events != null) {
                            // The casts require each event list to be an ArrayList.
                            downloadService.putStringArrayListExtra("event_sdls", (ArrayList<String>) bidInfo.events.sdls);
                            downloadService.putStringArrayListExtra("event_edls", (ArrayList<String>) bidInfo.events.edls);
                            downloadService.putStringArrayListExtra("event_sils", (ArrayList<String>) bidInfo.events.sils);
                            downloadService.putStringArrayListExtra("event_eils", (ArrayList<String>) bidInfo.events.eils);
                            downloadService.putStringArrayListExtra("event_ials", (ArrayList<String>) bidInfo.events.ials);
                        }
                        context.startService(downloadService);
                        bidInfo.target = null;

                    }
                } else {
                    boolean needEnterAdGround = true;
                    if (!TextUtils.isEmpty(bidInfo.deepLink)) {
                        Intent deepLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(bidInfo.deepLink));
                        // A deep link is used only if some activity resolves it; otherwise control
                        // falls through to AdGroundActivity. In download and fallback cases
                        // needUpload stays false on release, so "dcls" is not sent then.
                        if (deepLinkIntent.resolveActivity(context.getPackageManager()) != null) {
                            needUpload = true;
                            needEnterAdGround = false;
                            // start app
                            deepLinkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            context.startActivity(deepLinkIntent);
                        }
                    }
                    if (needEnterAdGround) {
                        context.startActivity(new Intent(context, AdGroundActivity.class).putExtra("adGroundUrl", adRequestUrl).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                }
                break;
        }
        // "cls" is processed for every action, but uploadAdvertEvent acts only on down and up when
        // an event is given.
        if (bidInfo.events != null) {
            uploadAdvertEvent(event, bidInfo.events.cls, adViewWidth, adViewHeight, userAgent, playingPos,"cls");
            if (needUpload) {
                uploadAdvertEvent(event, bidInfo.events.dcls, adViewWidth, adViewHeight, userAgent, playingPos,"dcls");
            }
        }
        return adRequestUrl;
    }

    /**
     * Overload that removes each entry after processing it.
     */
    public static void uploadAdvertEvent(MotionEvent event, List<String> eventCallback, int adViewWidth, int adViewHeight, String userAgent, int playingPos, String tag) {
        uploadAdvertEvent(event, eventCallback, adViewWidth, adViewHeight, userAgent, playingPos, true, tag);
    }

    /**
     * When remove is true or the event is a touch-down, the list is modified and must be mutable.
     * With remove, every entry, even an empty one, is deleted and i is stepped back so none is
     * skipped. For ["a","b"]: "a" is sent and removed, i goes from -1 back to 0, then "b" is sent
     * and removed, leaving an empty list.
     */
    public static void uploadAdvertEvent(MotionEvent event, List<String> eventCallback, int adViewWidth, int adViewHeight, String userAgent, int playingPos, boolean remove,String tag) {
        try {
            if (eventCallback != null && eventCallback.size() > 0) {
                String eventUrl;
                // A null event is used for reports not tied to a touch, such as the download and
                // install stages.
                if (event == null) {
                    for (int i = 0; i < eventCallback.size(); i++) {
                        eventUrl = eventCallback.get(i);
                        if (!TextUtils.isEmpty(eventUrl)) {
                            eventUrl = eventUrl.replace("__AMVW__", String.valueOf(adViewWidth))
                                    .replace("__AMVH__", String.valueOf(adViewHeight))
                                    .replace("__STS__", String.valueOf(System.currentTimeMillis()))
                                    .replace("__ETS__", String.valueOf(System.currentTimeMillis()))
                                    .replace("__TS__", String.valueOf(System.currentTimeMillis()));
                            if (playingPos > 0) {
                                eventUrl = eventUrl.replace("__VD__", String.valueOf(playingPos));
                            }
                            AdHttpClient.requestObject(eventUrl, userAgent, null);
                            Logger.log("eventUp  "+tag+": "+eventUrl);
                        }
                        if(remove){
                            eventCallback.remove(i);
                            i--;
                        }
                    }
                } else {
                    switch (event.getAction()) {
                        // Down-time values are written back into the list and nothing is sent, so
                        // the release pass can add its own macros and send the combined URL.
                        case MotionEvent.ACTION_DOWN:
                            for (int i = 0; i < eventCallback.size(); i++) {
                                eventUrl = eventCallback.get(i);
                                if (!TextUtils.isEmpty(eventUrl)) {
                                    eventUrl = eventUrl.replace("__AZMX__", interceptDecimal(event.getX()))
                                            .replace("__AZMY__", interceptDecimal(event.getY()))
                                            .replace("__DSMX__", interceptDecimal(event.getRawX()))
                                            .replace("__DSMY__", interceptDecimal(event.getRawY()))
                                            .replace("__AZMTS__", String.valueOf(System.currentTimeMillis()))
                                            .replace("__STS__", String.valueOf(System.currentTimeMillis()));
                                    eventCallback.remove(i);
                                    eventCallback.add(i, eventUrl);
                                }
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            for (int i = 0; i < eventCallback.size(); i++) {
                                eventUrl = eventCallback.get(i);
                                if (!TextUtils.isEmpty(eventUrl)) {
                                    eventUrl = eventUrl.replace("__AMVW__", String.valueOf(adViewWidth))
                                            .replace("__AMVH__", String.valueOf(adViewHeight))
                                            .replace("__AZCX__", interceptDecimal(event.getX()))
                                            .replace("__AZCY__", interceptDecimal(event.getY()))
                                            .replace("__DSCX__", interceptDecimal(event.getRawX()))
                                            .replace("__DSCY__", interceptDecimal(event.getRawY()))
                                            .replace("__AZCTS__", String.valueOf(System.currentTimeMillis()))
                                            .replace("__ETS__", String.valueOf(System.currentTimeMillis()))
                                            .replace("__TS__", String.valueOf(System.currentTimeMillis()));
                                    if (playingPos > 0) {
                                        eventUrl = eventUrl.replace("__VD__", String.valueOf(playingPos));
                                    }
                                    AdHttpClient.requestObject(eventUrl, userAgent, null);
                                    Logger.log("eventUp  "+tag+": "+eventUrl);
                                }
                                if(remove){
                                    eventCallback.remove(i);
                                    i--;
                                }
                            }
                            break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
