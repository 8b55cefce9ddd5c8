/*
 * Wraps one rewarded ad unit: it loads the ad on the UI thread with a request built by the shared
 * manager, shows it, and reports each stage through the fullscreen content callback. After a load
 * failure, a show failure, a completed view or a missed reward it schedules another load on a
 * single-thread executor, so once Create has been called the wrapper keeps reloading itself. If
 * the ad is dismissed before the reward listener has fired, a thread waits up to three seconds on
 * this object's monitor for the listener's notify, then reports either completion or a failure.
 * SetData or SetDataWithServerSideVerification must supply the ad unit key before Create.
 */
package com.sytera.admob.sdk;

import android.app.Activity;

import com.sytera.admob.sdk.callbacks.AVFullscreenContentCallback;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class AVAdMobRewarded {

	// Provides ability to get reward from ad
	private RewardedAd advert;
	private AVFullscreenContentCallback callback;
	private String adKey;

	private Activity currentActivity;
	/**
	 * Set by the reward listener and read by the dismissal handler and the waiting thread. It is
	 * reset in Show and in OnAdComplete so that a reward from one show does not carry into the
	 * next.
	 */
	private boolean hasEarnedReward = false;
	/**
	 * The latest waiting thread. Show uses it to interrupt a wait that is still running, and the
	 * reward listener checks it before notifying.
	 */
	private Thread rewardThread;

	// Scheduled reloads
	private ScheduledExecutorService scheduledDelayService;
	/**
	 * The pending reload; CreateWithDelay checks it so that at most one reload is queued at a
	 * time.
	 */
	private ScheduledFuture scheduledDelayAction;

	// For server-side reward verification
	private boolean useServerSideVerification = false;
	/**
	 * The verification values are applied when the ad is shown, not when it is loaded.
	 */
	private String verificationUserId;
	private String verificationCustomData;

	public AVAdMobRewarded(Activity currentActivity, AVFullscreenContentCallback callback){
		this.currentActivity = currentActivity;
		this.callback = callback;
	}

	public void SetData(String adKey)
	{
		this.adKey = adKey;
		// Only the flag is cleared; the old user id and custom data are kept, and
		// UpdateServerSideVerification turns the flag back on.
		useServerSideVerification = false;
	}

	public void SetDataWithServerSideVerification(String adKey, String advertsUserId, String advertsCustomData)
	{
		this.adKey = adKey;
		UpdateServerSideVerification(advertsUserId, advertsCustomData);
	}

	public void UpdateServerSideVerification(String advertsUserId, String advertsCustomData)
	{
		this.verificationUserId = advertsUserId;
		this.verificationCustomData = advertsCustomData;

		useServerSideVerification = true;
	}

	public void Create() {
		AVUtils.Log("Rewarded ad Creating...");

		// The request is built on the calling thread, which may be the reload executor, from the
		// manager's state at that moment. Only RewardedAd.load is posted to the UI thread.
		AdRequest adRequest = AVAdMobManager.Instance().GetAdRequest("Rewarded").build();

		// Load the ad on the main UI thread
		currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				RewardedAd.load(currentActivity, adKey, adRequest, new RewardedAdLoadCallback(){

					/**
					 * Called when an ad is successfully loaded.
					 */

					@Override
					public void onAdLoaded(RewardedAd rewardedAd)
					{
						advert = rewardedAd;

						AVUtils.Log("Rewarded Ad Loaded");

						SetFullscreenContentCallbacks();

						callback.OnAdLoaded();
					}

					/**
					 * Called when an ad request failed.
					 */

					@Override
					public void onAdFailedToLoad(LoadAdError loadAdError)
					{
						// Clearing the earlier ad makes IsReady false while the 10-second retry is
						// pending.
						advert = null;
						AVUtils.LogError("Rewarded ad failed to load. Code: " + loadAdError.getCode() + ". Message: " + loadAdError.getMessage());
						callback.OnAdFailedToLoad(loadAdError.getCode(), loadAdError.getMessage());

						CreateWithDelay(10000);
					}
				});
			}
		});
	}

	/**
	 * Creates the executor on first use and keeps it. While a reload is still pending, a new call
	 * is dropped rather than stacked, so the earlier delay wins. Example: a 500 ms call made while
	 * a 10000 ms reload is waiting leaves only the 10-second reload.
	 */
	private void CreateWithDelay(long delayMilli)
	{
		// do we gotta create a scheduled dude?
		if(scheduledDelayService == null){
			AVUtils.Log("Rewarded module creating new executor to schedule reload");
			scheduledDelayService = Executors.newSingleThreadScheduledExecutor();
		}

		// is there already a reload scheduled and not finished?
		if(scheduledDelayAction != null && !scheduledDelayAction.isDone())
		{
			AVUtils.Log("Rewarded ad already has a scheduled reload waiting");
		}
		// log, then schedule action
		else {
			AVUtils.Log("Rewarded ad reloading in " + (delayMilli / 1000.0f) + " seconds");
			scheduledDelayAction = scheduledDelayService.schedule(this::Create, delayMilli, TimeUnit.MILLISECONDS);
		}
	}

	private void SetFullscreenContentCallbacks()
	{
		AVUtils.Log("Rewarded ad setting fullscreen content callbacks");
		// Both listeners attach to the ad object, so this runs only after advert has been assigned
		// in onAdLoaded.
		advert.setFullScreenContentCallback(new FullScreenContentCallback()
		{
			/**
			 * Called when the ad failed to show full screen content.
			 */
			@Override
			public void onAdFailedToShowFullScreenContent(AdError adError) {
				AVUtils.LogError("Rewarded ad failed to show. Code: " + adError.getCode() + ". Message: " + adError.getMessage());

				callback.OnAdFailedToShow(adError.getCode(), adError.getMessage());

				// Rewarded ad does not automatically prep the next ad. We must do that here.
				CreateWithDelay(1000);
			}

			/**
			 * Called when the ad showed the full screen content.
			 */
			@Override
			public void onAdShowedFullScreenContent() {
				AVUtils.Log("Rewarded ad opened");

				callback.OnAdOpened();
			}

			/**
			 * Called when an impression is recorded for an ad.
			 */
			@Override
			public void onAdImpression() {
				AVUtils.Log("Rewarded ad recorded impression");
			}

			/**
			 * Called when ad is clicked.
			 */
			@Override
			public void onAdClicked() {
				AVUtils.Log("Rewaded ad clicked");
			}

			/**
			 * Called when ad dismissed full screen content.
			 */
			@Override
			public void onAdDismissedFullScreenContent() {
				// Don't forget to set the ad reference to null so you
				// don't show the ad a second time.
				advert = null;
				AVUtils.Log("Rewarded ad closed");

				callback.OnAdClosed();

				// The reward may arrive after dismissal, so a missing flag here starts a wait
				// rather than counting as a failure right away.
				if(hasEarnedReward == true) {
					AVUtils.Log("Rewarded ad already earned reward, no need to wait");
					OnAdComplete();
				}
				else {
					AVUtils.Log("Rewarded ad not yet earned reward, waiting for 3 seconds...");
					WaitUntilRewardWithTimeout();
				}
			}
		});

		AVUtils.Log("Rewarded ad setting onPaidEventListener");
		advert.setOnPaidEventListener(new OnPaidEventListener()
		{
			@Override
			public void onPaidEvent(AdValue adValue)
			{
				callback.OnPaidImpression(
						adValue.getPrecisionType(),
						adValue.getValueMicros(),
						adValue.getCurrencyCode(),
						advert.getResponseInfo().getMediationAdapterClassName(),
						advert.getAdUnitId()
				);
			}
		});
	}

	public boolean IsReady() {
		// True from a successful load until dismissal or a failed load clears advert.
		return advert != null;
	}

	public void Show() {
		if(!IsReady()){
			AVUtils.LogError("Rewarded ad not ready to show!");
			// -2 marks an ad that was not loaded, distinct from the -1 used for a reward timeout.
			callback.OnAdFailedToShow(-2, "Rewarded ad not ready to show!");

			return;
		}

		if(rewardThread != null){
			synchronized(this){
				// Interrupting an older wait makes it finish at once; it then reports based on
				// hasEarnedReward.
				rewardThread.interrupt();
			}
		}

		hasEarnedReward = false;

		// Show the ad
	  currentActivity.runOnUiThread(new Runnable() {
				@Override
			public void run() {

				// If using server side verification, update the RewardedAd object with the required info
				if(useServerSideVerification == true)
				{
					AVUtils.Log("Setting server side verification. UserId: " + verificationUserId + ". CustomData: " + verificationCustomData);
					advert.setServerSideVerificationOptions(
							new ServerSideVerificationOptions.Builder()
									.setUserId(verificationUserId)
									.setCustomData(verificationCustomData)
									.build()
					);
				}

				AVUtils.Log("RewardedAd.Show()");
				advert.show(currentActivity, new OnUserEarnedRewardListener() {
					@Override
					public void onUserEarnedReward(RewardItem reward) {
						AVUtils.Log("Rewarded ad complete");

						// The flag is set before notify so the woken thread sees it when it
						// re-checks.
						hasEarnedReward = true;
						if(rewardThread != null){
							// Wake the thread waiting for the reward
							synchronized(AVAdMobRewarded.this){
								AVAdMobRewarded.this.notify();
							}
						}
					}
				});
			}
	  });
	}

	/**
	 * The wait runs on a new thread so the dismissal callback returns at once. wait(3000) releases
	 * the monitor, which lets the reward listener's notify wake the thread early. Either way
	 * hasEarnedReward then decides between completion and a -1 failure followed by a reload after
	 * 500 ms.
	 */
	private void WaitUntilRewardWithTimeout()
	{
		AVUtils.Log("Rewarded ad WaitUntilRewardeWithTimeout");
		rewardThread = new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized(AVAdMobRewarded.this){
					try {
						AVUtils.Log("Rewarded ad wait 3000 milli");
						AVAdMobRewarded.this.wait(3000);
						AVUtils.Log("Rewarded ad wait finished");
					} catch (InterruptedException e) {
						AVUtils.Log("Rewarded ad wait with timeout interrupted");
					}

					if(hasEarnedReward) {
						OnAdComplete();
					}
					else {
						AVUtils.LogError("Rewarded ad timeout waiting for UserEarnedReward!");
						callback.OnAdFailedToShow(-1, "Timeout waiting for UserEarnedReward");

						CreateWithDelay(500);
					}
				}
			}
		});

		synchronized(this){
			rewardThread.start();
		}
	}

	private void OnAdComplete()
	{
		// Cleared before the callback so the next show starts from false; the reload queued below
		// is skipped if another reload is already pending.
		hasEarnedReward = false;

		AVUtils.Log("Rewarded ad complete!");

		callback.OnAdComplete();

		// really make sure we get the ad reloaded
		CreateWithDelay(500);
	}
}
