package pr.lib.prapp;

import android.content.Context;

/**
 * @brief	dp 를 화면 픽셀로 바꿔 준다. init 으로 화면 밀도를 읽어 둔다.
 * */
public class DPIUtil {

	private static DPIUtil mInstance = null;

	/** !< 화면 밀도 (init 전에는 1) */
	private float mDensity = 1.0f;

	/**
	 * There is one shared instance, and dp2px returns dp unchanged until init has read the
	 * density.
	 */
	public static DPIUtil getInstance() {
		if( mInstance == null ) {
			mInstance = new DPIUtil();
		}
		return mInstance;
	}

	/**
	 * 화면 밀도 읽기
	 * @param context 콘텍스트
	 * */
	public void init( Context context ) {
		mDensity = context.getResources().getDisplayMetrics().density;
	}

	/**
	 * dp 를 픽셀로
	 * @param dp	dp 값
	 * @return	픽셀 값
	 * */
	public float dp2px( float dp ) {
		// The result is not rounded. For example, 16 dp at density 2.0 gives 32.0 px and at 1.5
		// gives 24.0 px.
		return dp * mDensity;
	}
}
