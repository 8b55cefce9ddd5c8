/*
 * Places an anchored adaptive AdMob banner over the activity's content and forwards its ad events
 * to an AVContentCallback. SetData turns a pixel width into a dp AdSize, and Create then builds
 * the AdView on the UI thread and starts a load. The view starts hidden and is added with
 * FrameLayout gravity and margins taken from the position code and the display cutout insets. Show
 * and Hide toggle visibility and resume or pause the view; while it is visible, UpdatePosition
 * reapplies the layout on each root bounds change and refreshes the cached pixel size. A failed
 * load schedules one reload 10 s later on an executor that Destroy cancels and shuts down.
 */
package com.sytera.admob.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import com.sytera.admob.sdk.callbacks.AVContentCallback;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class AVAdMobBanner {
    private Activity currentActivity;
    private AVContentCallback callback;

    private AdView advertView;
    /**
     * Kept in a field so Destroy can remove the same listener instance from the root view.
     */
    private View.OnLayoutChangeListener layoutChangeListener;
    private String adKey;
    private AdSize advertSize;

    /**
     * Cached pixel sizes written on the UI thread by UpdateWidthAndHeight; they stay 0 until the
     * first update runs.
     */
    private int bannerHeight = 0;
    private int bannerWidth = 0;

    /**
     * Defaults to 0, which is PositionTop, when SetPosition is never called.
     */
    private int positionCode;
    /**
     * Pixel offsets used only for PositionCustom, where they become the left and top margins.
     */
    private int horizontalOffset, verticalOffset;

    /**
     * Created on the first reload request; the future lets a second failure see that a reload is
     * still pending and skip scheduling another.
     */
    private ScheduledExecutorService scheduledDelayService;
    private ScheduledFuture scheduledDelayAction;

    /**
     * Selects which AdSize adaptive-size factory SetData calls; any value other than 0 or 1 falls
     * through to the portrait one.
     */
    public final static int OrientationCurrent = 0;
    public final static int OrientationLandscape = 1;
    public final static int OrientationPortrait = 2;

    /**
     * Sentinel width meaning "use the display's full pixel width".
     */
    public final static int FullWidth = -1;

    public final static int PositionTop = 0;
    public final static int PositionBottom = 1;
    public final static int PositionTopLeft = 2;
    public final static int PositionTopRight = 3;
    public final static int PositionBottomLeft = 4;
    public final static int PositionBottomRight = 5;
    public final static int PositionCentre = 6;
    /**
     * Custom placement uses top-left gravity with the stored offsets as margins.
     */
    public final static int PositionCustom = -1;

    public AVAdMobBanner(Activity currentActivity, AVContentCallback callback) {
        this.currentActivity = currentActivity;
        this.callback = callback;
    }

    /**
     * The width is given in pixels and divided by density to get dp, e.g. 1080 px at density 2.75
     * gives 392.7, truncated to 392 dp for the adaptive size.
     */
    public void SetData(String adKey, int _orientation, int _width) {
        this.adKey = adKey;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        currentActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float width = (_width == FullWidth ? displayMetrics.widthPixels : _width) / displayMetrics.density;

        if (_orientation == OrientationCurrent) advertSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(currentActivity, (int)width);
        else if (_orientation == OrientationLandscape) advertSize = AdSize.getLandscapeAnchoredAdaptiveBannerAdSize(currentActivity, (int)width);
        else advertSize = AdSize.getPortraitAnchoredAdaptiveBannerAdSize(currentActivity, (int)width);

        AVUtils.Log("Banner SetData. _width = " + (int)width + ", _orientation = " + _orientation);
    }

    /**
     * SetPosition reaches UpdatePosition, which does nothing before Create, so calling this first
     * only stores the position for CreateAdView to use.
     */
    public void SetData(String adKey, int _orientation, int _width, int _position) {
        SetData(adKey, _orientation, _width);
        SetPosition(_position);
    }

    public void SetData(String adKey, int _orientation, int _width, int _horizontalOffset, int _verticalOffset) {
        SetData(adKey, _orientation, _width);
        SetPosition(_horizontalOffset, _verticalOffset);
    }

    /**
     * Building, adding and loading the AdView all happen inside one UI-thread task; callers must
     * wait for it before advertView is set.
     */
    public void Create() {
        AVUtils.Log("Banner ad Creating...");

        currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                CreateAdView();
                LoadAd();
            }
        });
    }

    private void CreateAdView() {
        advertView = new AdView(currentActivity);

        // Falls back to a full-width banner in the current orientation when SetData was never
        // called.
        if (advertSize == null) SetData(adKey, OrientationCurrent, FullWidth);
        advertView.setAdSize(advertSize);
        AVUtils.Log("Banner size = (" + advertSize.getWidthInPixels(currentActivity) + ", " + advertSize.getHeightInPixels(currentActivity) + ")");

        advertView.setAdUnitId(adKey);
        advertView.setBackgroundColor(Color.TRANSPARENT);
        // Starts GONE so nothing shows until Show, and so UpdatePosition ignores it until then.
        advertView.setVisibility(View.GONE);
        // The params carry gravity and safe-area margins computed from the current position code.
        currentActivity.addContentView(advertView, GetLayoutParams());

        advertView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                AVUtils.Log("Banner loaded");
                callback.OnAdLoaded();
                // Refreshes the cached size once a creative is in, since GetWidthInPixels and
                // GetHeightInPixels only return cached values.
                UpdateWidthAndHeight();
            }
            @Override
            public void onAdClosed() {
                AVUtils.Log("Banner Closed");
                callback.OnAdClosed();
            }
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                AVUtils.Log("Banner failed to load. Code: " + adError.getCode() + ". Message: " + adError.getMessage());
                callback.OnAdFailedToLoad(adError.getCode(), adError.getMessage());
                // This schedules a new load into the same AdView. Failures that arrive while a
                // reload is already pending are dropped.
                LoadAdWithDelay(10000);
            }
            @Override
            public void onAdImpression() {
                callback.OnAdImpression();
            }
            @Override
            public void onAdOpened() {
                callback.OnAdOpened();
            }
        });

        // Paid events are forwarded with the value, its precision and currency, plus the mediation
        // adapter class and ad unit id.
        advertView.setOnPaidEventListener(new OnPaidEventListener() {
            public void onPaidEvent(AdValue adValue) {
                callback.OnPaidImpression(
                        adValue.getPrecisionType(),
                        adValue.getValueMicros(),
                        adValue.getCurrencyCode(),
                        advertView.getResponseInfo().getMediationAdapterClassName(),
                        advertView.getAdUnitId()
                );
            }
        });

        // Listens on the root view so rotation or window resizing, which can also change the
        // cutout insets, repositions the banner.
        layoutChangeListener = new View.OnLayoutChangeListener() {
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Calls with unchanged bounds are ignored, so ordinary relayouts don't recompute
                // params.
                boolean isSizeDifferent = left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom;
                if (!isSizeDifferent) return;
                if (advertView.getVisibility() == View.VISIBLE) {
                    UpdatePosition();
                }
            }
        };
        currentActivity.getWindow().getDecorView().getRootView().addOnLayoutChangeListener(layoutChangeListener);
    }

    /**
     * The request is built on the calling thread, which is the executor thread on a reload, and
     * only the load itself is posted to the UI thread.
     */
    private void LoadAd() {
        final AdRequest _request = AVAdMobManager.Instance().GetAdRequest("Banner").build();
        currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                advertView.loadAd(_request);
            }
        });
    }

    /**
     * At most one reload is pending at a time; a future that has finished or been cancelled lets a
     * new one be scheduled.
     */
    private void LoadAdWithDelay(long delay) {
        if (scheduledDelayService == null) {
            AVUtils.Log("Banner module creating new executor to schedule reload");
            scheduledDelayService = Executors.newSingleThreadScheduledExecutor();
        }
        if (scheduledDelayAction != null && !scheduledDelayAction.isDone()) {
            AVUtils.Log("Banner already has a scheduled reload waiting");
            return;
        }
        AVUtils.Log("Banner reloading in " + (delay / 1000.0F) + " seconds");
        // LoadAd runs on the executor thread and posts the load to the UI thread itself.
        scheduledDelayAction = scheduledDelayService.schedule(this::LoadAd, delay, TimeUnit.MILLISECONDS);
    }

    /**
     * Visibility is set before UpdatePosition because UpdatePosition returns early for a GONE
     * view.
     */
    public void Show() {
        if (advertView == null) {
            AVUtils.LogError("Tried to show the banner, but the banner does not exist!");
            return;
        }

        currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                AVUtils.Log("Banner showing");
                advertView.setVisibility(View.VISIBLE);
                UpdatePosition();
                advertView.resume();
            }
        });
    }

    /**
     * The view stays attached; Show can bring it back with the same creative.
     */
    public void Hide() {
        if (advertView == null) {
            AVUtils.LogError("Tried to hide the banner, but the banner does not exist!");
            return;
        }

        currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                AVUtils.Log("Banner hiding");
                advertView.setVisibility(View.GONE);
                advertView.pause();
            }
        });
    }

    /**
     * The UI-thread task detaches and destroys the view, while the listener removal and reload
     * cancellation below run on the calling thread.
     */
    public void Destroy() {
        if (advertView == null) {
            AVUtils.LogError("Tried to destroy the banner, but the banner does not exist!");
            return;
        }

        currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                ViewParent parent = advertView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup)parent).removeView(advertView);
                }
                advertView.destroy();
            }
        });

        // Without this the root listener would keep a reference to the destroyed view.
        currentActivity.getWindow().getDecorView().getRootView().removeOnLayoutChangeListener(layoutChangeListener);
        // A pending reload is cancelled and its thread released, so nothing loads after Destroy.
        if (scheduledDelayAction != null) scheduledDelayAction.cancel(false);
        if (scheduledDelayService != null) scheduledDelayService.shutdown();
        // Cleared so a later reload request builds a fresh executor instead of scheduling on a
        // shut-down one.
        scheduledDelayService = null;
        AVUtils.Log("Banner Destroyed");
    }

    /**
     * The size is read on the UI thread in a posted task, so the cached values may lag until that
     * task runs.
     */
    public void UpdateWidthAndHeight() {
        // Ensure banner exists
        if (advertView == null) {
            AVUtils.LogError("Banner cannot update width or height, due to advertView being null!");
            return;
        }

        currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Ensure banner's ad size exists
                if (advertView.getAdSize() == null) {
                    AVUtils.LogError("Banner cannot update width or height, due to advertView.getAdSize() being null!");
                    return;
                }

                // Update cached variables
                bannerHeight = advertView.getAdSize().getHeightInPixels(currentActivity);
                bannerWidth = advertView.getAdSize().getWidthInPixels(currentActivity);
                AVUtils.Log("Banner updated cached height and width");
            }
        });
    }

    /**
     * Returns the cached value, which is 0 until a load or a show has refreshed it.
     */
    public int GetHeightInPixels() {
        if (advertView == null) {
            AVUtils.Log("GetHeightInPixels - banner is null, so defaulting to 0");
            return 0;
        }
        return bannerHeight;
    }

    public int GetWidthInPixels() {
        // Ensure banner exists
        if (advertView == null) {
            AVUtils.Log("GetWidthInPixels - banner is null, so defaulting to 0");
            return 0;
        }
        return bannerWidth;
    }

    /**
     * An unknown code is stored without checks; GetLayoutGravityForPositionCode throws
     * IllegalArgumentException the next time layout params are built.
     */
    public void SetPosition(int _position) {
        positionCode = _position;
        UpdatePosition();
    }

    public void SetPosition(int _horizontalOffset, int _verticalOffset) {
        this.positionCode = PositionCustom;
        horizontalOffset = _horizontalOffset;
        verticalOffset = _verticalOffset;
        UpdatePosition();
    }

    /**
     * Only a visible view is relaid; a hidden one picks up the latest position when Show calls
     * this.
     */
    public void UpdatePosition() {
        if (advertView == null) return;
        if (advertView.getVisibility() == View.GONE) return;

        advertView.setLayoutParams(GetLayoutParams());

        UpdateWidthAndHeight();
    }

    /**
     * Bottom and right margins always equal the cutout insets; left margin is at least the left
     * inset, and top margin is set only for top positions and custom ones.
     */
    private FrameLayout.LayoutParams GetLayoutParams() {
        FrameLayout.LayoutParams newParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        newParams.gravity = GetLayoutGravityForPositionCode(positionCode);

        Insets safeInsets = GetSafeInsets();
        int extraLeftMargin = safeInsets.left;
        int extraTopMargin = safeInsets.top;

        newParams.bottomMargin = safeInsets.bottom;
        newParams.rightMargin = safeInsets.right;

        if (positionCode == PositionCustom) {
            // Offsets smaller than the inset are raised to it, e.g. offsets (20, 50) with a top
            // inset of 80 and left inset of 0 give margins left 20, top 80.
            newParams.leftMargin = horizontalOffset < extraLeftMargin ? extraLeftMargin : horizontalOffset;
            newParams.topMargin = verticalOffset < extraTopMargin ? extraTopMargin : verticalOffset;
        } else {
            newParams.leftMargin = extraLeftMargin;
            // Bottom and centre positions keep a top margin of 0, so only a bottom cutout inset
            // affects them vertically.
            if (positionCode == PositionTop || positionCode == PositionTopLeft || positionCode == PositionTopRight) newParams.topMargin = extraTopMargin;
        }

        return newParams;
    }

    /**
     * Gets the directional offsets of the layout safe zone, useful for devices with display notches
     * @return Insets of the layout safe zone
     */
    private Insets GetSafeInsets() {
        // All four values stay 0 below Android 9 or whenever the window, its root insets or the
        // cutout is unavailable.
        Insets safeInsets = new Insets();

        // Safe area insets are available on Android 9+
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return safeInsets;

        // Try to get valid window insets
        Window window = currentActivity.getWindow();
        if (window == null) return safeInsets;

        WindowInsets _rootInsets = window.getDecorView().getRootWindowInsets();
        if (_rootInsets == null) return safeInsets;

        DisplayCutout _displayCutout = _rootInsets.getDisplayCutout();
        if (_displayCutout == null) return safeInsets;

        // Got valid window insets
        safeInsets.top = _displayCutout.getSafeInsetTop();
        safeInsets.left = _displayCutout.getSafeInsetLeft();
        safeInsets.bottom = _displayCutout.getSafeInsetBottom();
        safeInsets.right = _displayCutout.getSafeInsetRight();

        return safeInsets;
    }

    /**
     * Custom shares top-left gravity so its margins are measured from the top-left corner.
     */
    private int GetLayoutGravityForPositionCode(int _positionCode) {
        switch (_positionCode) {
            case PositionTop:
                return Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            case PositionBottom:
                return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            case PositionTopLeft:
            case PositionCustom:
                return Gravity.TOP | Gravity.LEFT;
            case PositionTopRight:
                return Gravity.TOP | Gravity.RIGHT;
            case PositionBottomLeft:
                return Gravity.BOTTOM | Gravity.LEFT;
            case PositionBottomRight:
                return Gravity.BOTTOM | Gravity.RIGHT;
            case PositionCentre:
                return Gravity.CENTER;
            default:
                throw new IllegalArgumentException("Attempted to position ad with invalid ad position.");
        }
    }

    /**
     * Directional margin offsets for the safe zone of the layout.
     */
    private static class Insets {
        public int top = 0;
        public int bottom = 0;
        public int left = 0;
        public int right = 0;
    }
}
