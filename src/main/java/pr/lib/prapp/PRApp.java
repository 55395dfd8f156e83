package pr.lib.prapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.flyco.animation.BaseAnimatorSet;
import com.flyco.animation.BounceEnter.BounceEnter;
import com.flyco.dialog.listener.OnBtnLeftClickL;
import com.flyco.dialog.listener.OnBtnRightClickL;
import com.flyco.dialog.widget.MaterialDialog;

import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @brief	공용 api 들을 쓰기 위해서 만든 함수
 * 
 * */
public class PRApp {
	 
	/** !< 미니 팝업 줄 타이머*/
	public static Timer        mTimer		= null;
	public static TimerTask	mTimerTask	= null;
	
	public static int MarketType = 0;// 마켓 타입 0:플레이스토어 1:t스토어
	
	
	
	/**
	 * These values are stored in MarketType by excuteRecommandApp.
	 */
	public static final int PLAY_STORE		= 	0; ///< 플레이스토어
	public static final int T_STORE			= 	1; ///< 티스토어
	public static final int OLLE_STORE		= 	2; ///< 올레스토어
	public static final int SAMSUNG_STORE	= 	3; ///< SHOPS 샵스로 쓰던 삼성 앱스
	public static final int N_STORE			=   4; ///< N유플러스 스토어
	
	/**
	 * 이멜 보내기
	 * @param context	콘텍스트
	 * @param sSubject 	보낼제목
	 * */
	public static void SendBugEmail( Context context, String sSubject ) {
		
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		String sBody = "※핸드폰 기종명과 함께 발생한 버그를 알려주세요.";
		String[] recipients = {"support@mail.example"};
		emailIntent.putExtra(Intent.EXTRA_EMAIL,recipients);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, sSubject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, sBody);
		emailIntent.setType("message/rfc822");
		
		// This throws if no app can handle message/rfc822.
		context.startActivity(emailIntent);
		    
	}
	
	/**
	 * 웹 브라우저 실행하기
	 * @param context Context 클래스
	 * @param sAdress url 링크
	 * */
	public static void RunWebView( final Context context, final String sAdress ) {
		// The address is parsed as given. If no app handles the resulting Uri, startActivity
		// throws.
		Uri uri = Uri.parse(sAdress);
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(i);
	}
	
	
	/**
	 * 앱 추천 UI 실행
	 * @param parent	부모 엑티비티
	 * @param nMarketType 마켓 타입 0:플레이스토어 1:t스토어
	 * */
	public static  void excuteRecommandApp(Activity parent, int nMarketType) {
		
		// This is kept in a static field, not passed through the intent, so the activity it starts
		// reads the last value set here.
		MarketType = nMarketType;
		Intent intent = new Intent(parent, PRRecommandActivity.class);
		parent.startActivity(intent);
		
		// 화면 전환 애니메이션
		parent.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		  
	}
	
	
	/**
	 *	@brief 풀광고 물어 보기
	 * */
	public static void fullPopup(final Activity act) {
		PRBackPopupDialog.reFullAd( act );
	}
	
	/**
	 *	@brief 백버튼 종료시에 있었따면 백버튼 + 풀광고
	 * */
	public static void fullPopup() {
		PRBackPopupDialog.reFullAd();
	}
	
	/**
	 *  @brief 미니 팝업 만들기
	 * @param act		부모 아탶티비
	 * @param adUnitId	미니팝업 아이디
	 * @param adFullUnitId 풀광고 아이디
	 * */
	public static synchronized void createFullPopupDelay(final Activity act, final String adUnitId, final String adFullUnitId) {
		
		// init must run before the ad ids are set and before the timer fires fullAd().
		PRBackPopupDialog.init( act );
		 
		PRBackPopupDialog.mAdId			= adUnitId;
		PRBackPopupDialog.mFullAdId		= adFullUnitId;
		
		// A timer still waiting from an earlier call is cancelled, so only the new one fires. Its
		// task and this method hold the class lock, so neither sees the other's fields half set.
		if (mTimer != null)
			mTimer.cancel();
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {

				// The task cancels and clears both static fields before showing the ad, so it runs
				// only once. A null mTimer means it was already cleaned up.
				synchronized (PRApp.class) {
					if (mTimer != null) {
						if (mTimerTask != null) {
							mTimerTask.cancel();
							mTimerTask = null;
						}

						if (mTimer != null) {
							mTimer.cancel();
							mTimer.purge();
							mTimer = null;
						}
						PRBackPopupDialog.fullAd();
					}
				}
			}
		};
		 
		Random rand = new Random();
		// nextInt(3000) gives 0 to 2999, so the delay is between 1 and 3000 ms.
		int nRand = rand.nextInt(3000) + 1;
		mTimer.schedule(mTimerTask, nRand);
		
	}
	
	
	/**
	 * 	@brief 백버튼 눌렀을 때 만들어진다. 풀 스크린광고
	 * 	@param act		부모 엑티비티
	 * 	@param adUnitId	미니팝업 광고키
	 * 	@param adFullUnitId 풀광고 키
	 * */
	public static void createFullPopup(
			final Activity act, 
			final String adUnitId, 
			final String adFullUnitId) {
		
		PRBackPopupDialog.fullAd( act,  adUnitId,   adFullUnitId);
	}
	  
	
	/**
	 *	@brief 백버튼 눌렀을 때 애드몹 종료 팝업을 만든다
	 *	@param act	부모 엑티비티
	 *	@param listener 옵션 종료 리스너
	 * */
	public static void admobExitPopup(final Activity act,final OnExitListener listener) {
		
		PRBackPopupDialog.createAdmob( act, listener);
		
	}
	
	/**
	 * @brief 수정 삭제 팝업
	 * @param act 부모 엑탶티비티
	 * @param listener 수정 삭제 선택을 받을 리스너
	 * */
	public static void editDelPopup(final Activity act, final OnEditDelListener listener) {
		
		/*Custom Alert부분 */
        final Dialog dialog = new Dialog(act);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent background lets the custom layout supply its own look.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setOwnerActivity(act);
        dialog.setContentView(R.layout.select_popup);
        
        TextView  btnModify     = (TextView)dialog.findViewById(R.id.textView6);
        TextView  btnDel        = (TextView)dialog.findViewById(R.id.textView7);
        btnModify.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new Dialog is built on every call, so each one is dismissed.
				dialog.dismiss();
				listener.onEdit();
			}
		});
        btnDel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.onDel();
			}
		});
        dialog.show();
        
	}
	
	public interface OnEditDelListener {
		public void onEdit();
		public void onDel();
	}
	
	
	/**
	 * @brief 버튼 클릭 리스너
	 * */
	public interface OnExitListener {
         void onExit();
	}
	
	/**
	 * @brief 별점 5점 주기 팝업
	 * @param act 부모 엑탶티비티
	 * @param url 별점 주기 버튼을 누르면 열 링크
	 * @param listener 종료 리스너
	 * */
	public static void run5StarPopup(final Activity act, final String url, final OnExitListener listener) {
		
		Locale lo = Locale.getDefault();
		String languages = lo.getLanguage();
		String KOREAN = "ko";
		String sTitle 	= "";
		String sDes	= "";
		String sBtn1 = "";
		String sBtn2 = "";
		String sBtn3 = "";
		// Only the language code is compared, so the region is ignored. Any other language falls
		// through to English.
		if(languages.equals(KOREAN)) {
				sTitle = "별점 빵빵 리뷰쓰기";
			    sDes = "사용해 주셔서 감사드리며 별점 5점의 리뷰는 앱을 개선하는데 큰 격려가되고 훨씬 퀄리티 높은 앱을 제공할수 있습니다.";
			    sBtn1 = "종료";
				sBtn2 = "취소";
			    sBtn3 = "별점5점주기!";
		} else if (languages.equals("ja")) {
				sTitle = "星いっぱいのレビュー投稿する";
				sDes = "ご利用いただきありがとうございます。星5点のレビューはアプリの改善に大きな力となり、更にクオリティーの高いアプリを提供することができます。";
				sBtn1 = "終了";
				sBtn2 = "キャンセル";
				sBtn3 = "星5点与える";
		} else if (languages.equals("zh")) {
		        sTitle = "星星很多 寫後記";
		        sDes = "謝謝您使用 5個星星評分可以讓軟件得到很大的改善，並可以提供質量更高的軟件。";
		        sBtn1 = "終了";
				sBtn2 = "取消";
			    sBtn3 = "給5顆星";
		} else if (languages.equals("ru")) {
		        sTitle = "Написание обзора с полными оценками";
		        sDes = "Спасибо большое за использование наше приложение, и обзор с полными оценками можно развивать и улучшить приложение с воодушевлением.";
		        sBtn1 = "выходить";
				sBtn2 = "отмена";
			    sBtn3 = "дать оценки 5 звёдвов";
		} else if (languages.equals("de")) {
		        sTitle = "Vor dem Beenden mit 5 Sternen bewerten";
		        sDes = "Lieber Nutzer: Ihre 5 Sterne-Bewertung hilft uns dabei, ein immer besseres, hochqualitatives Produkt zu schaffen.";
		        sBtn1 = "Beenden";
				sBtn2 = "Abbrechen";
			    sBtn3 = "Mit 5 Sternen bewerten";
		} else {
		        sTitle = "Rate 5 stars before exit";
		        sDes = "Dear user, your 5 stars ratings will encourage us to better improve the product, and provide you the most quality products.";
		        sBtn1 = "End";
				sBtn2 = "No";
			    sBtn3 = "Give us 5 star";
		}
		
		BaseAnimatorSet bas_in2 = new BounceEnter();
		final MaterialDialog dialog = new MaterialDialog(act);
		// With a listener the left button reads as exit, and without one as cancel. Either way,
		// the left button calls the listener only when it is present.
		if( listener != null )
		{
			dialog.content( sDes )//
					.title( sTitle )//
					.btnText( sBtn1, sBtn3)//
					.showAnim( bas_in2 )//
					.show();
		}
		else {
			dialog.content( sDes )//
					.title( sTitle )//
					.btnText( sBtn2, sBtn3)//
					.showAnim( bas_in2 )//
					.show();
		}
			
		dialog.setOnBtnLeftClickL(new OnBtnLeftClickL() {
			@Override
			public void onBtnLeftClick() {
				dialog.dismiss();
				if( listener != null )
					listener.onExit();
			}
		});		
		dialog.setOnBtnRightClickL(new OnBtnRightClickL() {
			@Override
			public void onBtnRightClick() {
				dialog.dismiss();
			 
					// The url is not checked. A null or unhandled url makes startActivity throw
					// after the dialog is already dismissed.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					act.startActivity(intent);
			}
		});
		
		
	
		
	}
	
}
