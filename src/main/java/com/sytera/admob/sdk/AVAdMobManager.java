/*
 * Holds the app-wide ad settings (user age, consent, child-directed and content-rating flags,
 * per-adapter extras) and turns them into Mobile Ads SDK configuration and ad requests. The
 * constructor registers the object as the static instance, and ad-format classes such as the
 * rewarded wrapper reach it through Instance() to build requests, so a manager must be constructed
 * before any ad loads. SetUserAge and SetConsentStatus only store state. SetRequestConfig pushes
 * the age-based tags into the global request configuration, and GetAdRequest reads the same fields
 * again on every ad request. Initialise starts the SDK and reports back through the callbacks once
 * the adapters have reported their status.
 */
package com.sytera.admob.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.sytera.admob.sdk.callbacks.ManagerCallbacks;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class AVAdMobManager
{
	
	//const
	public static final int AgeOfConsent = 13;
	
	//Public
	public boolean isInEEA = false;
	public boolean personalisedAds = false;
	/**
	 * -1 means unknown. SetRequestConfig treats any value of zero or below as unknown for the
	 * child tag, while GetAdRequestBundle and GetConsentForAge treat only negatives as unknown, so
	 * an age of 0 counts as a child there.
	 */
	public int userAge = -1;
	public AVAdMobBanner bannerInstance;
	public AVAdMobInterstitial interstitialInstance;
	public AVAdMobRewarded rewardedInstance;

	//Private
	private Activity unityActivity;
	private ManagerCallbacks callbacks;
	/**
	 * Extras added by SetAdapterExtras pile up here and go on every later request. This class
	 * never removes them, and registering the same adapter twice adds it twice.
	 */
	private List<NetworkExtras> networkExtrasList = new ArrayList<>();
	/**
	 * Holds the most recently constructed manager; constructing another one replaces it.
	 */
	private static AVAdMobManager instance;

	//Private Static
	private static Thread.UncaughtExceptionHandler previousExceptionHandler;
	
	//Constructor
	public AVAdMobManager(Activity unityActivity, ManagerCallbacks callbacks)
	{
		this.unityActivity = unityActivity;
		this.callbacks = callbacks;
		// Until a manager has been constructed, Instance() returns null and GetAdRequest callers
		// cannot build requests.
		instance = this;
	}
	
	//Static singleton
	public static AVAdMobManager Instance()
	{
		return instance;
	}
	
	public void Initialise()
	{
		AVUtils.Log("Initialising...");

		// Returning here means callbacks.OnInitialised is never called for this attempt.
		if(unityActivity == null)
		{
			AVUtils.LogError("Cannot initialise when the activity is null!");
			return;
		}
		//Initialise Mobile Ads
		MobileAds.initialize(unityActivity, new OnInitializationCompleteListener()
		{
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus)
			{
				AVUtils.Log("Initialisation complete!");
				LogAdapterStatus(initializationStatus);
				callbacks.OnInitialised();
			}
		});
	}
	
	/**
	 * Installs a process-wide handler that wraps whatever handler was installed before. Every path
	 * ends by passing the exception on to that earlier handler, so the app's normal crash handling
	 * still runs. Calling this twice makes the second wrapper chain to the first.
	 */
	public void SetAdsUncaughtExceptionHandler()
	{
		previousExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
		{
			@Override
			public void uncaughtException(Thread t, Throwable e)
			{
				Log.i("Fuckup","New uncaught exception!");
				StackTraceElement[] currentStack = e.getStackTrace();
				if (currentStack.length > 0)
				{
					// Exceptions on threads other than the main thread go straight to the earlier
					// handler; only main-thread exceptions get the frame check.
					if (t != Looper.getMainLooper().getThread())
					{
						previousExceptionHandler.uncaughtException(t, e);
					}
					else
					{
						// Only inspect the top few frames for web view crashes
						int trunc = Math.min(3, currentStack.length);

						// Checks the file names of up to the first three frames with
						// case-sensitive substring matching; frames without a file name are
						// skipped.
						for (int frameIndex = 0; frameIndex < trunc; frameIndex++)
						{
							String fileName = currentStack[frameIndex].getFileName();

							if (fileName != null
									&& (fileName.contains("webview")
									|| fileName.contains("chromium")
									|| fileName.contains("monochrome")))
							{
								if (!Looper.getMainLooper().getThread().isAlive())
								{
									// Basically starts the UI thread.
									Looper.getMainLooper().getThread().start();
								}
							}
						}

						previousExceptionHandler.uncaughtException(t, e);
					}
				}
				else
				{
					previousExceptionHandler.uncaughtException(t, e);
				}
			}
		});
	}
	
	/**
	 * Starts from the SDK's current global configuration, so settings not touched here are kept,
	 * then overwrites the child-directed tag and the maximum content rating based on userAge. The
	 * age must already be set; the four-argument overload does that. Example: with tfcd and mcar
	 * both true, userAge 10 gives child-directed TRUE and rating PG, and userAge 14 gives FALSE
	 * and T.
	 */
	public void SetRequestConfig(boolean tfcd, boolean mcar, String[] testDeviceIds)
	{
		//Builder to get the list of test devices
		RequestConfiguration.Builder requestConfiguration = MobileAds.getRequestConfiguration().toBuilder();

		String logAgeRating;
		String logAgeConsent;

		//Tag For Child Directed Treatment
		if(tfcd == true)
		{
			if (userAge > 0)
			{
				if (userAge < AgeOfConsent)
				{
					requestConfiguration.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE);
					logAgeConsent = "TRUE";
				}
				else
				{
					requestConfiguration.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE);
					logAgeConsent = "FALSE";
				}
			}
			else
			{
				requestConfiguration.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED);
				logAgeConsent = "UNSPECIFIED";
			}
		}
		else
		{
			requestConfiguration.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED);
			logAgeConsent = "UNSPECIFIED";
		}

		//Max Content Age Rating
		if(mcar == true)
		{
			// Checked from the top down: 16 and over gets MA, 12 to 15 gets T, 7 to 11 gets PG,
			// and anything lower, including the unknown -1, gets G.
			if (userAge >= 16)
			{
				requestConfiguration.setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_MA);
				logAgeRating = "MA";
			}
			else if (userAge >= 12)
			{
				requestConfiguration.setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_T);
				logAgeRating = "T";
			}
			else if (userAge >= 7)
			{
				requestConfiguration.setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_PG);
				logAgeRating = "PG";
			}
			else
			{
				requestConfiguration.setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G);
				logAgeRating = "G";
			}
		}
		else
		{
			requestConfiguration.setMaxAdContentRating("");
			logAgeRating = "UNSPECIFIED";
		}

		AVUtils.Log("AV_ADVERT -MaxContentAgeRating=" + logAgeRating + " -TagForChildDirectedTreatment=" + logAgeConsent );

		//Set the list of test devices on the global RequestConfiguration
		if(testDeviceIds != null && testDeviceIds.length > 0)
		{
			requestConfiguration.setTestDeviceIds(Arrays.asList(testDeviceIds));
		}
		
		MobileAds.setRequestConfiguration(requestConfiguration.build());
	}
	
	public void SetRequestConfig(boolean tfcd, boolean mcar, String[] testDeviceIds, int age)
	{
		// The age is stored first because SetRequestConfig reads the field.
		SetUserAge(age);
		SetRequestConfig(tfcd, mcar, testDeviceIds);
	}

	public void SetConsentStatus(boolean isInEEA, boolean personalisedAds)
	{
		this.isInEEA = isInEEA;
		this.personalisedAds = personalisedAds;
		AVUtils.Log("Set consent status to " + this.personalisedAds);
	}

	public void SetUserAge(int age)
	{
		userAge = age;
		AVUtils.Log("Set user age to " + userAge);
	}

	public void SetVolume(float vol)
	{
		// A volume at or below zero also mutes, but any positive volume unmutes, which overrides
		// an earlier SetMuted(true).
		SetMuted(vol <= 0.0f);
		MobileAds.setAppVolume(vol);
	}

	public void SetMuted(boolean muted)
	{
		MobileAds.setAppMuted(muted);
	}

	/**
	 * A known age under 13 forces non-personalised ads whatever the consent; otherwise
	 * personalisedAds decides. Example: userAge 10 with consent true gives npa 1, and userAge -1
	 * with consent true gives 0.
	 */
	public Bundle GetAdRequestBundle()
	{
		Bundle bundle = new Bundle();
		if(userAge >= 0 && userAge < AgeOfConsent)
			bundle.putString("npa", "1"); // "1" = non-personalized ads, "0" = personalized
		else
			bundle.putString("npa", personalisedAds ? "0" : "1"); // "1" = non-personalized ads, "0" = personalized

		bundle.putString("adw", "true");

		return bundle;
	}

	/**
	 * Returns a builder rather than a finished request, so callers can add more before build().
	 * The AdMob adapter always gets the consent bundle first, then each registered adapter gets
	 * its extras in the order they were added. The log line reads consent from the shared instance
	 * rather than from this object.
	 */
	public AdRequest.Builder GetAdRequest(String logAdType)
	{
		AdRequest.Builder builder = new AdRequest.Builder();

		Bundle bundle = GetAdRequestBundle();

		builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);

		for(int i = 0; i < networkExtrasList.size(); i++)
		{
			builder.addNetworkExtrasBundle(networkExtrasList.get(i).GetClass(), networkExtrasList.get(i).GetBundle());
		}
		
		AVUtils.Log("AV_ADVERT " + logAdType + " -Consent=" + Instance().personalisedAds + " -NPA=" + bundle.getString("npa"));
		
		return builder;
	}

	public void SetAdapterExtras(Class<? extends MediationExtrasReceiver> adapterClass, Bundle extras)
	{
		// The Bundle object itself is stored, so changes made to it later show up in later
		// requests.
		networkExtrasList.add(new NetworkExtras(adapterClass, extras));
	}
	
	/**
	 * Immutable pairing of an adapter class with its extras. As a non-static inner class, each
	 * instance also holds a reference to its manager.
	 */
	public class NetworkExtras
	{
		private final Class<? extends MediationExtrasReceiver> networkClass;
		private final Bundle networkBundle;
		
		public NetworkExtras(Class<? extends MediationExtrasReceiver> networkClass, Bundle networkBundle)
		{
			this.networkClass = networkClass;
			this.networkBundle = networkBundle;
		}
		
		public Class<? extends MediationExtrasReceiver> GetClass()
		{
			return networkClass;
		}
		
		public Bundle GetBundle()
		{
			return networkBundle;
		}
	}

	/**
	 * Follows the same age rule as GetAdRequestBundle: consent passes through for negative
	 * (unknown) ages and for 13 and over, and is false for ages 0 to 12.
	 */
	public boolean GetConsentForAge()
	{
		if(userAge < 0)
			return personalisedAds;
		else if(userAge < AgeOfConsent)
			return false;
		else
			return personalisedAds;
	}
	
	private void LogAdapterStatus(InitializationStatus initStatus)
	{
		// Builds one multi-line block so the whole table goes out in a single log call. It writes
		// one row per adapter in map iteration order and adds the description only for adapters
		// that are not READY.
		StringBuilder sb = new StringBuilder();
		
		sb.append("======================================\n");
		sb.append("=====  MEDIATION ADAPTER STATUS  =====\n");
		sb.append("======================================\n");
		
		Map<String, AdapterStatus> statusMap = initStatus.getAdapterStatusMap();
		
		for(Map.Entry<String, AdapterStatus> entry : statusMap.entrySet())
		{
			sb.append("ADAPTER: ");
			sb.append(entry.getKey());
			sb.append(" -- ");
			
			sb.append("Latency: ");
			sb.append(entry.getValue().getLatency());
			
			sb.append(" -- STATUS: ");
			if(entry.getValue().getInitializationState() == AdapterStatus.State.READY)
				sb.append("READY\n");
			else
				sb.append("NOT READY! Reason: " + entry.getValue().getDescription() + "\n");
		}
		
		sb.append("======================================\n");
		
		AVUtils.Log(sb.toString());
	}
}
