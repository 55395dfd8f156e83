/*
 * Puts one banner ad into a layout the caller supplies, picking the ad network from flags that
 * earlier addAd calls set. Callers register networks with addAd, call start once to build and
 * attach the view, and call destroy to release it. If Adam and WeAd are both registered, only Adam
 * is shown. If Adam is registered without WeAd, a failed Adam request is replaced by an AdMob
 * smart banner when AdMob is also registered. If only AdMob is registered, its banner loads
 * directly.
 */
package pr.lib.prapp;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

import net.daum.adam.publisher.AdView;
import net.daum.adam.publisher.impl.AdError;

/**
 * @brief 광고를 보여줄떄 사용하며 한개씩 보여줄수 있다.
 * 2가지 광고를 합쳐서 넣으면 아담을 보여준다.
 * */
public class PRAd {

	/**
	 * Type codes accepted by addAd; any other value leaves every flag unchanged.
	 */
	public static final  int WEAD_TYPE 	= 1; ///< 위애드
	public static final  int ADAM_TYPE 	= 2; ///< 아담
	public static final  int ADMOB_TYPE = 3; ///< 애드몹
	
	
	
	private Activity	mParent 	= null;
	
	private AdView 			adamView 			= null; ///< 아담
	private com.google.android.gms.ads.AdView    adMobView 		= null; ///< 애드몹
	 
	/** !< 애드 아이디 */
	private String ADAM = null;
	private String ADMOB = null;
	private String WEAD = null;
	
	private RelativeLayout mAdView = null;
	
	/**
	 * These flags are set only by addAd and read only by start, and they are never cleared, so
	 * registrations add up across calls.
	 */
	private boolean	mIsWeAd     = false;
	private boolean mIsAdam		= false;
	private boolean mIsAdMob	= false;
	
	/**
	 * 생성자
	 * @param parent	부모 엑팁티비
	 * @param adView	광고를 담아둘 레이아웃
	 * */
	public PRAd(Activity parent, RelativeLayout adView) {		
		mParent		= parent;
		mAdView		= adView;
	}
	
	
	/**
	 * 광고 추가하기
	 * @param nAdType	광고타입	1:위애드	2:아담	3:애드몹
	 * @param sChannelID	광고 채널아이디
	 * */
	public void addAd(int nAdType, String sChannelID ) {
		
		if(nAdType == ADAM_TYPE) {
			mIsAdam		= true;
			ADAM	= sChannelID;
		}
		else if(nAdType == WEAD_TYPE) {
			// Only the flag is stored for WeAd, and start uses it only to choose the Adam-only
			// branch.
			mIsWeAd		= true;
		}
		else if(nAdType == ADMOB_TYPE) {
			mIsAdMob	= true;
			ADMOB	= sChannelID;
		}
	}
	
	/**
	 * Each view is destroyed and nulled, so a second call finds both fields null and does nothing.
	 */
	public void destroy() {
		if(adamView != null) {
			adamView.destroy();
			adamView = null;	
		}
		
		if(adMobView != null) {
			adMobView.destroy();
			adMobView = null;	
		}
	}
	
	/**
	 * 광고 실행 하기
	 * */
	public void start() {
		
		// 위애드, 아담 같이 썼을때는 아담만 보여준다
		if( mIsWeAd && mIsAdam ) {
			
			adamView = new AdView(mParent);
			if( adamView!= null ) {
				// In this branch a failed Adam request is ignored, so AdMob is never tried even if
				// it was registered.
				adamView.setOnAdFailedListener(new AdView.OnAdFailedListener() {				
					@Override
					public void OnAdFailed(AdError adError, String pErrorMsg) {
						
					}
				});
				adamView.setClientId(ADAM);
				adamView.setRequestInterval(60); 	
				adamView.setAnimationType(AdView.AnimationType.NONE); 
				 
				adamView.setVisibility(View.VISIBLE);
			
				
				mAdView.addView(adamView);
			}
		}
		// 아담 실패하면 애드 몹
		else if( mIsAdam   ) {
			adamView = new AdView(mParent);
			if(adamView!= null) {
				adamView.setOnAdFailedListener(new AdView.OnAdFailedListener() {				
					@Override
					public void OnAdFailed(AdError adError, String pErrorMsg) {
						// The failed Adam view is destroyed before any fallback, so at most one
						// banner is active.
						if( adamView != null)// destroy
						{
							adamView.destroy();
							adamView = null;
						}
						 
						if( mIsAdMob ) {
							
							// If an AdMob view already exists, a later Adam failure returns here
							// instead of adding a second banner to the layout.
							if( adMobView != null )
								return;
							WindowManager wm = (WindowManager)mParent.getSystemService(Context.WINDOW_SERVICE);
							Display display = wm.getDefaultDisplay();
							display.getWidth();
							
							
							adMobView = new com.google.android.gms.ads.AdView( mParent ); 
							
							adMobView.setAdSize( AdSize.SMART_BANNER );
							adMobView.setAdUnitId( ADMOB );
							 
							mAdView.addView( adMobView );
						 
							
							///< 광고 요청을 전송한다.
							AdRequest adRequest = new AdRequest.Builder()
						    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)        // 에뮬레이터
						    .addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE") // 테스트 기기 등록방법 LogCat 참고
						    .build(); 
							
							adMobView.loadAd( adRequest );		
						}
					}
				});
				adamView.setClientId(ADAM);
				adamView.setRequestInterval(60); 
				adamView.setAnimationType(AdView.AnimationType.NONE); 
				 
				adamView.setVisibility(View.VISIBLE);
				
				mAdView.addView(adamView);
			}
		}
		else if(mIsAdMob) {
			
			WindowManager wm = (WindowManager)mParent.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			display.getWidth();
			
			
			adMobView = new com.google.android.gms.ads.AdView( mParent ); 
			
			adMobView.setAdSize( AdSize.SMART_BANNER );
			adMobView.setAdUnitId( ADMOB );
			 
			mAdView.addView( adMobView );
		 
			
			///< 광고 요청을 전송한다.
			AdRequest adRequest = new AdRequest.Builder()
		    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)        // 에뮬레이터
		    .addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE") // 테스트 기기 등록방법 LogCat 참고
		    .build(); 
			
			adMobView.loadAd( adRequest );
			
			 
		}
		
		
	}
}
