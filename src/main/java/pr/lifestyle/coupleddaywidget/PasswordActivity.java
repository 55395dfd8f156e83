package pr.lifestyle.coupleddaywidget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * TYPE 0 comes from the settings when the lock is switched on and sets the password. TYPE 1 comes
 * from MainActivity at launch when the lock is on; it returns RESULT_OK only for the stored
 * password.
 */
public class PasswordActivity extends Activity
{
	int mType = 0;
	DataMgr mDataMgr = null;
	EditText mEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password);
		
		// A missing TYPE means 0, which sets the password.
		mType = getIntent().getIntExtra("TYPE", 0);
		mDataMgr = new DataMgr(this);
		
		RelativeLayout topLayout = (RelativeLayout)findViewById(R.id.topLayout);
		topLayout.setBackgroundColor(PR.mThemeColor);
		
		TextView tvTitle = (TextView)findViewById(R.id.textView1);
		if (mType == 0)
			tvTitle.setText(getString(R.string.password_set));
		else
			tvTitle.setText(getString(R.string.password_enter));
		
		mEditText = (EditText)findViewById(R.id.pwEditText);
		
		Button btnOk = (Button)findViewById(R.id.pwbutton1);
		btnOk.setBackgroundColor(PR.mThemeColor);
		btnOk.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String sPW = mEditText.getText().toString();
				
				if (mType == 0)
				{
					// An empty password is refused and the screen stays.
					if (sPW.length() == 0)
					{
						Toast.makeText(PasswordActivity.this, getString(R.string.password_empty), Toast.LENGTH_SHORT).show();
					}
					else
					{
						mDataMgr.setPassword(sPW);
						// RESULT_OK tells the caller that a password is now stored.
						setResult(RESULT_OK);
						finish();
					}
				}
				else
				{
					// A null stored password never matches, because equals(null) is false.
					if (sPW.equals(mDataMgr.getPassword()))
					{
						setResult(RESULT_OK);
						finish();
					}
					else
					{
						Toast.makeText(PasswordActivity.this, getString(R.string.password_wrong), Toast.LENGTH_SHORT).show();
						// The field is cleared for the next try, and the screen stays open.
						mEditText.setText("");
					}
				}
			}
		});
	}

	@Override
	public void onBackPressed()
	{
		// Leaving the lock screen closes the app behind it instead of opening it.
		if (mType == 1 && PR.mMainAct != null)
			PR.mMainAct.finish();
		// Back returns RESULT_CANCELED, the default result, to the caller.
		super.onBackPressed();
	}
}
