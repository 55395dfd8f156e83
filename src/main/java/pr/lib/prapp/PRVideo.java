package pr.lib.prapp;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;

/**
 * @brief	미디어 스토어의 사진, 동영상 목록을 페이지 단위로 읽는다.
 * The first call opens a cursor over the media store (newest first) and reads the first page of
 * thumbnails; each next call reads one more page and returns a new list holding the old items
 * and the new page, so a screen keeps using its old list until it takes the new one. The load-end
 * flag is set once the cursor has no more rows. The methods are synchronized because the screens
 * read the next page on a worker thread while closing the cursor on the UI thread.
 * */
public class PRVideo {

	/** !< 한번에 읽을 썸네일 수 */
	static final int PAGE_CNT = 30;

	/** !< 사진 */
	public static ArrayList<PRImageData> mSelectedImageList = new ArrayList<PRImageData>();
	/**
	 * Stays open between pages. It is null before the first read and after closeImageCursor.
	 */
	public static Cursor mImageCursor = null;
	public static boolean mbLoadEnd = false;
	/**
	 * Always replaced and never changed in place, so lists already handed out stay as they were.
	 */
	static ArrayList<PRImageData> mImageList = new ArrayList<PRImageData>();

	/** !< 동영상 */
	public static Cursor mVideoCursor = null;
	public static boolean mbVideoLoadEnd = false;
	public static PRVideoData mSelectedVideo = null;
	static ArrayList<PRVideoData> mVideoList = new ArrayList<PRVideoData>();

	/**
	 * 사진 목록 처음 읽기 (이전 선택은 지운다)
	 * @param context 콘텍스트
	 * @return 첫 페이지
	 * */
	public static synchronized ArrayList<PRImageData> getImageList( Context context ) {
		// Any earlier cursor is closed first, so a repeated first read does not leave one open.
		closeImageCursor();
		mSelectedImageList.clear();
		mImageList = new ArrayList<PRImageData>();
		mbLoadEnd = false;

		String[] proj = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
		// query can return null; getNextImg then marks the load as ended and returns the empty
		// list.
		mImageCursor = context.getContentResolver().query( MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				proj, null, null, MediaStore.Images.Media.DATE_ADDED + " desc" );

		return getNextImg( context );
	}

	/**
	 * 사진 다음 페이지 읽기
	 * @param context 콘텍스트
	 * @return 지금까지 읽은 목록
	 * */
	public static synchronized ArrayList<PRImageData> getNextImg( Context context ) {
		if( mImageCursor == null ) {
			mbLoadEnd = true;
			return mImageList;
		}

		ContentResolver cr = context.getContentResolver();
		// A copy of the items read so far; this page is added to the copy, not to the list callers
		// hold.
		ArrayList<PRImageData> list = new ArrayList<PRImageData>( mImageList );
		int nCnt = 0;
		// The count is checked first, so a full page stops without moving the cursor past the next
		// unread row.
		while( nCnt < PAGE_CNT && mImageCursor.moveToNext() ) {
			PRImageData data = new PRImageData();
			long nId = mImageCursor.getLong( 0 );
			data.mImagePath = mImageCursor.getString( 1 );
			data.mBitmap = MediaStore.Images.Thumbnails.getThumbnail( cr, nId, MediaStore.Images.Thumbnails.MICRO_KIND, null );
			list.add( data );
			nCnt++;
		}
		// isLast catches a page that ended exactly on the final row, so no empty page is read
		// next. An empty cursor is already after last.
		if( mImageCursor.isLast() || mImageCursor.isAfterLast() )
			mbLoadEnd = true;

		// Published only after the whole page is read.
		mImageList = list;
		return list;
	}

	public static synchronized void closeImageCursor() {
		if( mImageCursor != null ) {
			mImageCursor.close();
			mImageCursor = null;
		}
	}

	/**
	 * 동영상 목록 처음 읽기 (이전 선택은 지운다)
	 * @param context 콘텍스트
	 * @return 첫 페이지
	 * */
	public static synchronized ArrayList<PRVideoData> getBVideoList( Context context ) {
		closeVideoCursor();
		// Unlike pictures, only one video is picked, so the selection is a single item.
		mSelectedVideo = null;
		mVideoList = new ArrayList<PRVideoData>();
		mbVideoLoadEnd = false;

		String[] proj = { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION };
		mVideoCursor = context.getContentResolver().query( MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				proj, null, null, MediaStore.Video.Media.DATE_ADDED + " desc" );

		return getVideoNextImg( context );
	}

	/**
	 * 동영상 다음 페이지 읽기
	 * @param context 콘텍스트
	 * @return 지금까지 읽은 목록
	 * */
	public static synchronized ArrayList<PRVideoData> getVideoNextImg( Context context ) {
		if( mVideoCursor == null ) {
			mbVideoLoadEnd = true;
			return mVideoList;
		}

		ContentResolver cr = context.getContentResolver();
		ArrayList<PRVideoData> list = new ArrayList<PRVideoData>( mVideoList );
		int nCnt = 0;
		// As for pictures, the count is checked before the cursor moves.
		while( nCnt < PAGE_CNT && mVideoCursor.moveToNext() ) {
			PRVideoData data = new PRVideoData();
			data.mVideoId = mVideoCursor.getLong( 0 );
			data.mVideoPath = mVideoCursor.getString( 1 );
			data.mVideoSize = mVideoCursor.getLong( 2 );
			data.mVideoDuration = mVideoCursor.getLong( 3 );
			data.mBitmap = MediaStore.Video.Thumbnails.getThumbnail( cr, data.mVideoId, MediaStore.Video.Thumbnails.MICRO_KIND, null );
			list.add( data );
			nCnt++;
		}
		if( mVideoCursor.isLast() || mVideoCursor.isAfterLast() )
			mbVideoLoadEnd = true;

		mVideoList = list;
		return list;
	}

	public static synchronized void closeVideoCursor() {
		if( mVideoCursor != null ) {
			mVideoCursor.close();
			mVideoCursor = null;
		}
	}

	/**
	 * Not synchronized itself; each close takes the lock on its own.
	 */
	public static void closeCursors() {
		closeImageCursor();
		closeVideoCursor();
	}
}
