/*
 * Shows a two-row screen for backing up and restoring the widget's database and pictures in a
 * CoupleWidget folder on external storage. Tapping a row opens a dialog. Backup asks for a folder
 * name, prefilled from the current date and time. Restore lists the existing subfolders. The
 * chosen job runs on a background thread inside MyBabyThread, which copies Widget.db with backupDB
 * or restoreDB and then handles pictures through DataMgr. An error code comes back through a
 * Handler to a listener, which dismisses the dialogs and shows a result toast.
 */
package pr.lifestyle.coupleddaywidget;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import pr.lib.prapp.PRAd;

public class BackUpActivity extends Activity {

	/**
	 * Created in AddAdam, which must run after setContentView because it looks up the R.id.ad
	 * container.
	 */
	PRAd			prAd = null;
	Locale			locale = Locale.getDefault();
	/**
	 * Read once, when the instance is created, from the default locale.
	 */
	String			languages = locale.getLanguage();
	String			KOREAN = "ko";
	
	MyListAdapter m_adapter = null;
	ListView optionList = null;
	
	public void AddAdam() {
		RelativeLayout ll = (RelativeLayout) findViewById(R.id.ad);
		prAd = new PRAd(this, ll); // ** PRAd 생성자
		
		// The Adam ad is registered only when the device language is Korean; the AdMob ad is always
		// added.
		if( languages.equals(KOREAN) == true ) {
			prAd.addAd(PRAd.ADAM_TYPE, PR.AD_ADAM);
		}
		prAd.addAd(PRAd.ADMOB_TYPE, PR.AD_ADMOB);
		prAd.start();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.backup_restore);
	    
	    AddAdam();
	    
	    // Cleared on every creation so that MainActivity only sees true after a restore succeeds
	    // during this visit.
	    MainActivity.bRestore = false;
	    
	    RelativeLayout rlThemeTitle = (RelativeLayout)findViewById(R.id.topLayout);
		rlThemeTitle.setBackgroundColor(PR.mThemeColor);

		optionList = (ListView) findViewById(R.id.ListView02);
		// A fully transparent hint keeps the list background from being painted over while it
		// scrolls.
		optionList.setCacheColorHint(Color.parseColor("#00000000"));
		
		m_adapter = new MyListAdapter(this);
		optionList.setAdapter(m_adapter);
		
		optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// Positions match the two rows built by MyListAdapter.getView: 0 is backup and 1
				// is restore.
				switch(pos)
				{
				case 0:	// Backup
					backupPopup();
					break;
					
				case 1:	// Restore
					restorePopup();
					break;
				}
				
			}
		});
	}
	

	public void backupPopup() {
		
		// 외부저장소 사용가능 여부 확인
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) == false) {
			Toast.makeText(BackUpActivity.this, getString(R.string.used_as_mass_storage), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// 외부저장소 경로
		String ext = Environment.getExternalStorageDirectory().getAbsolutePath();
		
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setOwnerActivity(this);
		dialog.setContentView(R.layout.backup_dialog);
		
		final RelativeLayout layout = (RelativeLayout) dialog.findViewById(R.id.themeBack);

		final EditText et = (EditText)dialog.findViewById(R.id.pwEditText);
		
		// Calendar.MONTH counts from zero, hence the +1. Month and day are padded to two digits,
		// so month index 2 becomes "03".
		Calendar cal = Calendar.getInstance();
		String sTime = String.valueOf(cal.get(Calendar.YEAR));
		if((cal.get(Calendar.MONTH)+1) < 10)
			sTime += "0";
		sTime += (cal.get(Calendar.MONTH)+1);
		if(cal.get(Calendar.DAY_OF_MONTH) < 10)
			sTime += "0";
		sTime += cal.get(Calendar.DAY_OF_MONTH);

		// Hour, minute and second are added without padding or separators, so 9:05:07 adds "957"
		// after the space.
		String sDate = sTime + " " + cal.get(Calendar.HOUR_OF_DAY) + cal.get(Calendar.MINUTE) + cal.get(Calendar.SECOND);
		
		et.setText("CoupleWidget" + sDate);
		
		Button btn1 = (Button)dialog.findViewById(R.id.pwbutton1);
		btn1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Storage is checked again on click because it can be unmounted while the dialog
				// is open.
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) == true) {
					String ext = Environment.getExternalStorageDirectory().getAbsolutePath();
					
					EditText et = (EditText)dialog.findViewById(R.id.pwEditText);
					String tx = et.getText().toString();
					// An empty name only shows a toast, and the dialog stays open so the user can
					// type one.
					if(tx.length() == 0)
						Toast.makeText(BackUpActivity.this, getString(R.string.input_folder_name), Toast.LENGTH_SHORT).show();
					else {
						final ProgressDialog progressDialog = ProgressDialog.show(BackUpActivity.this, "", getString(R.string.backuping), true);
						MyBabyThread thread = new MyBabyThread();
						// onResult runs on the thread that created MyBabyThread, here the UI
						// thread, so both dialogs can be dismissed inside it. errCode is 0 on
						// success and 1 when the database copy fails.
						thread.startBackup(tx, new OnMyBabyBackupListener() {
							@Override
							public void onResult(int errCode)
							{
								progressDialog.dismiss();
								dialog.dismiss();
								
								if(errCode == 0)
									Toast.makeText(BackUpActivity.this, getString(R.string.backup_success), Toast.LENGTH_SHORT).show();
								else
									Toast.makeText(BackUpActivity.this, getString(R.string.backup_fail), Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
				else {
					Toast.makeText(BackUpActivity.this, getString(R.string.used_as_mass_storage), Toast.LENGTH_SHORT).show();
					return;
				}
			}
		});
		Button btn2 = (Button)dialog.findViewById(R.id.pwbutton2);
		btn2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	
	public void restorePopup() {
		
		final String FOLDER = "CoupleWidget";
		
		// 외부저장소 사용가능 여부 확인
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) == false) {
			Toast.makeText(BackUpActivity.this, getString(R.string.used_as_mass_storage), Toast.LENGTH_SHORT).show();
			return;
		}
		String ext = Environment.getExternalStorageDirectory().getAbsolutePath();
		
		final ArrayList<String> items = new ArrayList<String>();
		
		// The listener does nothing. Tapping a row only moves the check, which CHOICE_MODE_SINGLE
		// handles, and the choice is read when the restore button is pressed.
		AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {        
            }
        };
		
        // listFiles returns null when the folder is missing or is not a directory. Only
        // subdirectories become choices. Plain files in the folder are ignored.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + FOLDER + "/");
        final File[] files = file.listFiles();
        if(files != null)
        {
	        for(int i = 0; i <files.length; i++) {
	        	file = files[i];
	        	if(file.isDirectory()) {
	            	items.add(file.getName());
	        	}
	        }
        }
        
        // With no backup folders, no dialog is shown at all.
        if(items.size() == 0)
        {
        	Toast.makeText(this, getString(R.string.restore_not_exist), Toast.LENGTH_SHORT).show();
        	return;
        }
        
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setOwnerActivity(this);
		dialog.setContentView(R.layout.restore_dialog);
		
		final LinearLayout layout = (LinearLayout)dialog.findViewById(R.id.themeBack);

		ArrayAdapter<String> Adapter;
		Adapter = new ArrayAdapter<String>(this, R.layout.single_choice, items);
		
		final ListView list = (ListView) dialog.findViewById(R.id.listView1);
		list.setAdapter(Adapter);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setOnItemClickListener(mItemClickListener);
		
		
		Button btn1 = (Button)dialog.findViewById(R.id.button1);
		// Past the empty check, files is non-null, so the first folder is always pre-checked. This
		// keeps getCheckedItemPosition a valid index into items.
		if(files != null)
			list.setItemChecked(0, true);
		else
			btn1.setEnabled(false);
		
		btn1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) == true) {
					String ext = Environment.getExternalStorageDirectory().getAbsolutePath();
					
					if(files != null)
					{
						// items and the list adapter share the same order, so the checked position
						// selects the matching folder name.
						String folderName = items.get(list.getCheckedItemPosition());
						
						final ProgressDialog progressDialog = ProgressDialog.show(BackUpActivity.this, "", getString(R.string.restoring), true);
						MyBabyThread thread = new MyBabyThread();
						thread.startRestore(folderName, new OnMyBabyRestoreListener() {
							@Override
							public void onResult(int errCode)
							{
								progressDialog.dismiss();
								dialog.dismiss();
								
								if(errCode == 0) {
									// Tells MainActivity that its data was replaced. onCreate
									// resets this flag.
									MainActivity.bRestore = true;
									
									NotificationManager notiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
									notiManager.cancelAll(); // 전체 알림을 해제 처리한다.
									
									// A fresh DataMgr reads the database file that was just
									// overwritten. This happens after all notifications are
									// cancelled.
									DataMgr dataMgr = new DataMgr(BackUpActivity.this); //새로운 데이터매니저 객체 사용 
									PR.barAlarm(BackUpActivity.this, dataMgr, null);
									
									Toast.makeText(BackUpActivity.this, getString(R.string.restore_success), Toast.LENGTH_SHORT).show();
								}
								else
									Toast.makeText(BackUpActivity.this, getString(R.string.restore_fail), Toast.LENGTH_SHORT).show();
								
								// The activity closes after any restore attempt, success or
								// failure, and reports RESULT_OK either way.
								setResult(RESULT_OK);
								finish();
								overridePendingTransition(R.anim.hold, R.anim.leftout);
							}
						});
					}
				}
				else {
					Toast.makeText(BackUpActivity.this, getString(R.string.used_as_mass_storage), Toast.LENGTH_SHORT).show();
					return;
				}
			}
		});
		
		Button btn2 = (Button)dialog.findViewById(R.id.button2);
		btn2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		
	}
	
	
	/**
	 * Creates CoupleWidget/<folderName> on external storage if needed. It reads the app's dbName
	 * database from getDatabasePath into memory and writes it into that folder. It returns false
	 * on any IOException, after closing whichever streams were opened. If mkdirs fails, opening
	 * the output stream throws, so the method still returns false.
	 */
	public boolean backupDB(String folderName, String dbName)
	{
		final String FOLDER = "CoupleWidget";
		
		File outfile;
		InputStream is = null;
		FileOutputStream fo = null;

		String ext = Environment.getExternalStorageDirectory().getAbsolutePath();
		
		File folder = new File(ext, FOLDER); // CoupleWidget 폴더의 루트만들기
		if (folder.exists() == false) 
			folder.mkdirs();
			
		File myfolder = new File(ext, FOLDER+"/"+folderName); // 백업 폴더 만들기
		if (myfolder.exists() == false) 
			myfolder.mkdirs();
		
		outfile = new File(ext+"/"+FOLDER+"/"+folderName+"/"+dbName);
		try {
			is = new FileInputStream(getDatabasePath(dbName));
			// The whole file goes into one array sized from available() and is written with a
			// single call.
			long filesize = is.available();
			byte[] tempdata = new byte[(int)filesize];
			is.read(tempdata);
			is.close();
			outfile.createNewFile();
			fo = new FileOutputStream(outfile);
			fo.write(tempdata);
			fo.close();
			
			return true;
	    } catch (IOException e) {
	        MyBabyBitmap.close(is);
	        MyBabyBitmap.close(fo);
	        return false;
	    }
	}

	/**
	 * The reverse of backupDB: it overwrites the app's dbName database with the copy in
	 * CoupleWidget/<folderName>. It returns false when the CoupleWidget root is missing or the
	 * local database does not exist yet. A missing backup file throws FileNotFoundException, which
	 * is an IOException, so it also gives false.
	 */
	public boolean restoreDB(String folderName, String dbName)
	{
		File outfile;
		InputStream is = null;
		FileOutputStream fo = null;
		
		final String FOLDER = "CoupleWidget";
		
		String ext = Environment.getExternalStorageDirectory().getAbsolutePath();
		
		File folder = new File(ext, FOLDER); // CoupleWidget 폴더 존재 확인
		if (folder.exists() == false)
			return false;
			
		if ((outfile = getDatabasePath(dbName)).exists() == true) {
			try {
				is = new FileInputStream(ext+"/"+FOLDER+"/"+folderName+"/"+dbName);
				long filesize = is.available();
				byte[] tempdata = new byte[(int)filesize];
				is.read(tempdata);
				is.close();
				// createNewFile does nothing when the file already exists. The FileOutputStream
				// opened next truncates the file before the backup bytes are written.
				outfile.createNewFile();
				fo = new FileOutputStream(outfile);
				fo.write(tempdata);
				fo.close();

				return true;
		    } catch (IOException e) {
		        MyBabyBitmap.close(is);
		        MyBabyBitmap.close(fo);
		        return false;
		    }
		}

		return false;
	}
	
	/**
	 * Holds one listener for each kind of job. Its two Handlers use the no-argument constructor,
	 * so they bind to the Looper of the thread that constructs this object. That is why results
	 * are delivered on the UI thread when it is built from a click handler.
	 */
	class MyBabyThread {		
		OnMyBabyBackupListener backupListener = null;
		OnMyBabyRestoreListener restoreListener = null;
		
		public String FOLDER = "CoupleWidget";
		
		public void startBackup(String folderName, OnMyBabyBackupListener listener) {
			backupListener = listener;
        	backupThread thread = new backupThread(folderName);
            //만들었다면 시작시킵니다.
			thread.start();
		}
		
		public void startRestore(String folderName, OnMyBabyRestoreListener listener) {
			restoreListener = listener;
        	restoreThread thread = new restoreThread(folderName);
            //만들었다면 시작시킵니다.
			thread.start();
		}
		
		class backupThread extends Thread {
			String mFolderName = null;
			
			backupThread(String folderName) {
				mFolderName = folderName;
			}

			//스레드가 시작되면 호출되는 메서드
			public void run() {
				// If the database copy fails, the pictures are skipped and errCode 1 is reported.
				if(backupDB(mFolderName, "Widget.db") == false) {
					Message msg = new Message();
					Bundle bd = new Bundle();
					bd.putInt("errCode", 1);
					msg.setData(bd);
					
					mBackupHandler.sendMessage(msg);
					interrupt();
					return;
				}
				
				// Pictures are copied through the main activity's DataMgr into the same folder as
				// the database copy. Restore does not use that object; it builds its own DataMgr.
				PR.mMainAct.dataMgr.copyAllPicture("/" + FOLDER + "/"+mFolderName, PR.mMainAct.dataMgr.getCoupleData());

				//메시지를 만들고 핸들러를 통해 보냅니다.
				Message msg = new Message();
				Bundle bd = new Bundle();
				bd.putInt("errCode", 0);
				msg.setData(bd);
				
				mBackupHandler.sendMessage(msg);
				interrupt();
		    }
		};
		
		class restoreThread extends Thread {
			String mFolderName = null;
			
			restoreThread(String folderName) {
				mFolderName = folderName;
			}

			//스레드가 시작되면 호출되는 메서드
			public void run() {
				if(restoreDB(mFolderName, "Widget.db") == false) {
					Message msg = new Message();
					Bundle bd = new Bundle();
					bd.putInt("errCode", 1);
					msg.setData(bd);
					
					mRestoreHandler.sendMessage(msg);
					interrupt();
					return;
				}
				
				// A new DataMgr is created after restoreDB so that getCoupleData reads the
				// restored database. The existing pictures are deleted before the backed-up ones
				// are restored.
				DataMgr dataMgr = new DataMgr(BackUpActivity.this);
				CoupleData cData = dataMgr.getCoupleData();
				
				dataMgr.deleteAllPicture(cData);

				dataMgr.restorePicture(mFolderName, cData);

				//메시지를 만들고 핸들러를 통해 보냅니다.
				Message msg = new Message();
				Bundle bd = new Bundle();
				bd.putInt("errCode", 0);
				msg.setData(bd);
				
				mRestoreHandler.sendMessage(msg);
				interrupt();
		    }
		};
		
		Handler mBackupHandler = new Handler() {
		    public void handleMessage(Message msg) {
		    	// Bundle.getInt gives 0 when the key is absent, which the listener would read as
		    	// success. Both threads always put errCode.
		    	int nErrCode = msg.getData().getInt("errCode");
		    	if(backupListener != null)
					backupListener.onResult(nErrCode);
		    }
		};

		Handler mRestoreHandler = new Handler() {
		    public void handleMessage(Message msg) {
		    	int nErrCode = msg.getData().getInt("errCode");
		    	if(restoreListener != null)
		    		restoreListener.onResult(nErrCode);
		    }
		};
	}
	
	interface OnMyBabyRestoreListener {
		public void onResult(int errCode);
	}

	interface OnMyBabyBackupListener {
		public void onResult(int errCode);
	}
	
	/**
	 * A fixed two-row adapter. getItem returns null because rows carry no data objects, and
	 * getView chooses the title from the position alone. The title, image and description fields
	 * are never set in this code.
	 */
	public class MyListAdapter extends BaseAdapter{
		Context maincon;
		LayoutInflater Inflater;
		String m_sTitle, m_sMiniTitle, m_sDescription;
		int m_nImgRes;
		
		public MyListAdapter(Context context){
			maincon = context;
			Inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public int getCount() {
			return 2;
		}

		public Object getItem(int position) {
			return null;
		}
		
		public long getItemId(int position) {
			return position;
		}

		public View getView(int pos, View convertView, ViewGroup parent) {

			if (convertView == null) {
				// Recycled rows are reused, and only the title text is reset for each position.
				convertView = Inflater.inflate(R.layout.setting_item, parent, false);
			}
			
			TextView tv = (TextView) convertView.findViewById(R.id.textView1);
			if(pos == 0)
				tv.setText(getString(R.string.backup));
			else
				tv.setText(getString(R.string.restore));
			
			return convertView;
		}
		
	}
}
