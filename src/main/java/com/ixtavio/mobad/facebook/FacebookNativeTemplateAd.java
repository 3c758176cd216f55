/*
 * Adapts a network native ad to the shared template ad base by letting the SDK render its own
 * template view. doLoad replaces any previous SDK ad with a new one and loads it. On success the
 * listener renders a view, wraps it in a single NativeAdItem and hands a one-element list to the
 * base class. Click and impression notifications carry that same item, and destroy releases it
 * before destroying the SDK ad.
 */
package com.ixtavio.mobad.facebook;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.ixtavio.mobad.api.nativead.NativeAdItem;
import com.ixtavio.mobad.api.nativead.NativeTemplateAdCallback;
import com.ixtavio.mobad.base.NativeTemplateAdBase;
import com.ixtavio.mobad.service.stats.AdStatsReporter;

import java.util.ArrayList;
import java.util.List;

public class FacebookNativeTemplateAd extends NativeTemplateAdBase {
  private static final String TAG = "f";

  private Context context;
  private String slotId;
  private volatile boolean impressed = false;
  private volatile boolean clicked = false;
  private long loadStartTime;
  private String requestId;
  private NativeAd nativeAd;
  private String placementId;
  private NativeAdItem adItem;
  private NativeAdListener adListener = new NativeAdListener() {
    @Override
    public void onError(Ad ad, AdError error) {
      FacebookLog.logError("NativeTemplateAd onError", error);
      AdStatsReporter.getInstance().reportLoadFail(slotId, "fb", requestId, error.getErrorCode(), System.currentTimeMillis() - loadStartTime);
      notifyLoadFail(ErrorCodes.mapErrorCode(error.getErrorCode()), error.getErrorMessage());
    }

    @Override
    public void onAdLoaded(Ad ad) {
      FacebookLog.log("NativeTemplateAd onAdLoaded");
      AdStatsReporter.getInstance().reportLoadSuccess(slotId, "fb", requestId, System.currentTimeMillis() - loadStartTime);
      impressed = false;
      clicked = false;

      // Rendered from the nativeAd field, which holds the ad this listener was attached to by the
      // latest doLoad.
      final View renderedView = NativeAdView.render(context, nativeAd);
      List<NativeAdItem> items = new ArrayList<NativeAdItem>();

      // The item keeps the view itself; release detaches it from any parent and drops the
      // reference, so a second release does nothing.
      adItem = new NativeAdItem() {
        private View view = renderedView;
        @Override
        public void release() {
          // A view with no parent, never attached or already removed, is skipped.
          if (view != null && view.getParent() != null) {
            ((ViewGroup)view.getParent()).removeView(view);
          }
          view = null;
        }
      };
      items.add(adItem);
      notifyLoadSuccess(items);
    }

    @Override
    public void onAdClicked(Ad ad) {
      FacebookLog.log("NativeTemplateAd onAdClicked");
      AdStatsReporter.getInstance().reportClick(slotId, "fb", requestId, "1", "", !clicked);
      clicked = true;
      // adItem is the item built by the latest successful load; before any load it is null.
      notifyClick(adItem);
    }

    @Override
    public void onMediaDownloaded(Ad ad) {
      FacebookLog.log("NativeTemplateAd onMediaDownloaded");
    }

    @Override
    public void onLoggingImpression(Ad ad) {
      FacebookLog.log("NativeTemplateAd onLoggingImpression");
      // impressed resets on each load, so only the first impression per load is reported as new.
      AdStatsReporter.getInstance().reportExpose(slotId, "fb", requestId, !impressed);
      impressed = true;
      notifyExpose(adItem);
    }
  };

  public FacebookNativeTemplateAd(Context context, String slotId, String placementId, NativeTemplateAdCallback cb) {
    super(cb);
    this.context = context;
    this.slotId = slotId;
    this.placementId = placementId;
  }

  private void createNativeAd() {
    if (nativeAd != null) {
      nativeAd.destroy();
    }
    nativeAd = new NativeAd(context, placementId);
  }

  @Override
  protected boolean doLoad(String requestId) {
    this.requestId = requestId;
    loadStartTime = System.currentTimeMillis();

    createNativeAd();
    nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(adListener).build());
    return true;
  }

  @Override
  public boolean isAdValid(){
    return (2 == getStatus()
        && nativeAd != null
        && !nativeAd.isAdInvalidated());
  }

  @Override
  public int getEcpm(){
    return 0;
  }

  @Override
  public void destroy() {
    super.destroy();
    // The item is released first, so the rendered view leaves the layout before the SDK ad behind
    // it is destroyed.
    if (adItem != null) {
      adItem.release();
      adItem = null;
    }

    if (nativeAd != null) {
      nativeAd.destroy();
      nativeAd = null;
    }
  }
}
