package pr.lib.prapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * @brief	풀광고와 백버튼 종료 팝업
 * PRApp sets mAdId (banner) and mFullAdId (full-screen ad) through createFullPopupDelay, and
 * mActivity through init or the app itself.
 * */
public class PRBackPopupDialog {

	/** !< 광고를 띄울 엑티비티 */
	public static Activity	mActivity	= null;
	/** !< 배너 광고 아이디 */
	public static String	mAdId		= null;
	/** !< 풀광고 아이디 */
	public static String	mFullAdId	= null;

	/**
	 * Only the latest full-screen ad is kept here; each fullAd call replaces it.
	 */
	static InterstitialAd	mInterstitial	= null;

	/**
	 * @param act 광고를 띄울 엑티비티
	 * */
	public static void init( final Activity act ) {
		mActivity = act;
	}

	/**
	 * mActivity 에 mFullAdId 풀광고 띄우기. Called from PRApp's timer thread, so the ad is
	 * requested on the activity's UI thread.
	 * */
	public static void fullAd() {
		// Read once, so the Runnable uses this activity even if mActivity changes before it runs.
		// With no activity set, this throws NullPointerException.
		final Activity act = mActivity;
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				fullAd( act, mAdId, mFullAdId );
			}
		});
	}

	/**
	 * 풀광고 띄우기: loads the full-screen ad and shows it once it has loaded.
	 * @param act		부모 엑티비티
	 * @param adUnitId	배너 광고 아이디
	 * @param adFullUnitId 풀광고 아이디
	 * */
	public static void fullAd( final Activity act, final String adUnitId, final String adFullUnitId ) {
		// Stored so that the no-argument fullAd and reFullAd can repeat this ad later with the
		// same activity and ids.
		mActivity	= act;
		mAdId		= adUnitId;
		mFullAdId	= adFullUnitId;

		final InterstitialAd interstitial = new InterstitialAd( act );
		mInterstitial = interstitial;
		interstitial.setAdUnitId( adFullUnitId );
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// Shown as soon as it loads, whenever that is. A failed load shows nothing,
				// because only onAdLoaded is handled.
				interstitial.show();
			}
		});
		interstitial.loadAd( new AdRequest.Builder().build() );
	}

	/**
	 * 풀광고 다시 띄우기
	 * @param act 부모 엑티비티
	 * */
	public static void reFullAd( final Activity act ) {
		// This activity becomes the one that later reFullAd() calls use.
		mActivity = act;
		fullAd();
	}

	/**
	 * 마지막 엑티비티에 풀광고 다시 띄우기
	 * */
	public static void reFullAd() {
		fullAd();
	}

	/**
	 * @brief 애드몹 종료 팝업: the exit-ad app (when the server names one and its image arrives)
	 * above a banner, and the exit and cancel buttons.
	 * @param act		부모 엑티비티
	 * @param listener	종료 리스너
	 * */
	public static void createAdmob( final Activity act, final PRApp.OnExitListener listener ) {

		final Dialog dialog = new Dialog( act );
		dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
		dialog.setOwnerActivity( act );
		dialog.setContentView( R.layout.pr_back_popup );

		final AdView adView = new AdView( act );
		adView.setAdSize( AdSize.BANNER );
		// mAdId must already be set by fullAd or createFullPopupDelay; this popup does not set it.
		adView.setAdUnitId( mAdId );
		RelativeLayout adLayout = (RelativeLayout)dialog.findViewById( R.id.adLayout );
		adLayout.addView( adView );
		adView.loadAd( new AdRequest.Builder().build() );

		// The exit-ad app shows only when both it and its image arrive; otherwise the banner
		// stays alone.
		final PopupServer server = new PopupServer();
		server.getRecommendApp( 0, new OnRecommendAppListeners() {
			@Override
			public void onResult( int errCode, final RecommendData data ) {
				if( errCode != 0 || data == null )
					return;
				// The image is asked for only after the app is known, because the download needs
				// its sImgSrc.
				server.getRecommendAppImg( data, new OnRecommendAppImgListener() {
					@Override
					public void onResult( int errCode ) {
						if( errCode != 0 )
							return;
						((ImageView)dialog.findViewById( R.id.imageView1 )).setImageBitmap( data.bmpImg );
						((TextView)dialog.findViewById( R.id.textView3 )).setText( data.sSubject );
						((TextView)dialog.findViewById( R.id.textView2 )).setText( data.sBody );
						View recommand = dialog.findViewById( R.id.recommand );
						recommand.setVisibility( View.VISIBLE );
						recommand.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick( View v ) {
								PRApp.RunWebView( act, data.sMarketUrl );
							}
						});
					}
				});
			}
		});

		dialog.findViewById( R.id.button1 ).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				// Dismissing first also runs the dismiss listener below, which marks the server
				// dead and destroys the banner before the app exits.
				dialog.dismiss();
				listener.onExit();
			}
		});
		dialog.findViewById( R.id.button2 ).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				// Cancel only closes the popup, and the app keeps running.
				dialog.dismiss();
			}
		});
		// A closed popup takes no late answer from the server and stops its banner.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss( DialogInterface d ) {
				// The back key cancels the dialog, which also dismisses it, so this runs on every
				// way the popup closes.
				server.bIsDead = true;
				adView.destroy();
			}
		});
		dialog.show();
	}
}
