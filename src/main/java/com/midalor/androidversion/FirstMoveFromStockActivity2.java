/*
 * Provides a prepaid-amount entry screen. It reads the existing amount dqyse and a pending
 * addition addyse from the launching intent's extras, lets the user type a new addition, and
 * updates a running total label as they type. The OK button, the header right button and onDestroy
 * send the typed text back under "return" with RESULT_OK, while the cancel and header left buttons
 * just finish. On devices whose type is not "手机" the star key inserts a decimal point.
 */
package com.midalor.androidversion;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class FirstMoveFromStockActivity2 extends Activity {

	private EditText edt_ria;
	private Button ok,qx,header_left,header_right;
	private TextView tv_dq_yse,tv_dq_zse;
	private double dqyse;
	private double addyse;
	private CrashApplication publicValues = null;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// getExtras must be non-null; a missing dqyse or addyse key reads as 0.0.
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);//注意：必须放在setContentView()之前
		setContentView(R.layout.activity_first_mfsa2);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title01);
		Bundle bd=getIntent().getExtras();
		dqyse=bd.getDouble("dqyse");
		addyse=bd.getDouble("addyse");
		publicValues = (CrashApplication) getApplication();
		initView();
		initLisener();
	}
	
	private void initView() {

		final TextView headertext=	(TextView) findViewById(R.id.header_text);
		headertext.setText("预收金额");
		
		header_left=(Button) findViewById(R.id.header_left_tv);
		header_right=(Button) findViewById(R.id.header_right_tv);	
		
		edt_ria=(EditText) findViewById(R.id.edt_ria);
		
		// A zero addition leaves the field empty rather than showing "0.0".
		if(addyse==0.0)
		{
			edt_ria.setText("");
		}else
		{
			edt_ria.setText(addyse+"");
		}
		
		ok=(Button) findViewById(R.id.bt_tok);
		qx=(Button) findViewById(R.id.bt_qx);
		
		tv_dq_yse=(TextView) findViewById(R.id.tv_dq_yse);
		tv_dq_zse=(TextView) findViewById(R.id.tv_dq_zyse);
		
		// Both branches give the same figure when dqyse is 0.0; for example, addyse 50 shows 50.0.
		if(dqyse==0.0)
		{
			tv_dq_zse.setText("总预收额为："+addyse);
		}
		else
		{
			tv_dq_zse.setText("总预收额为："+(dqyse+addyse));
		}
		
		tv_dq_yse.setText("原预收额为："+dqyse);
	}
	private void initLisener() {

		edt_ria.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Recomputes the total on every edit: for example, dqyse 100 with "25" typed shows
				// 125.0, and an empty field shows dqyse alone. Converting the text is left to
				// pubUtils.getdouble.
				if(edt_ria.getText().toString().length()>=1)
				{
					double xyzsed=pubUtils.getdouble(edt_ria.getText().toString());
					if(dqyse==0.0)
					{
						tv_dq_zse.setText("总预收额为："+(xyzsed));
					}
					else
					{
						tv_dq_zse.setText("总预收额为："+(dqyse+xyzsed));
					}
				}else
				{
					tv_dq_zse.setText("总预收额为："+(dqyse));
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The raw text is returned unparsed, so the caller does its own conversion; an
				// empty field returns "".
				String result=edt_ria.getText().toString();
				Intent it=new Intent();
				it.putExtra("return", result);
				setResult(RESULT_OK, it);
				finish();
			}
		});
		qx.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		header_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		header_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String result=edt_ria.getText().toString();
				Intent it=new Intent();
				it.putExtra("return", result);
				setResult(RESULT_OK, it);
				finish();
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Places the current text in the result once more as the activity is destroyed.
		String result=edt_ria.getText().toString();
		Intent it=new Intent();
		it.putExtra("return", result);
		setResult(RESULT_OK, it);
		finish();
	}

    //小数点处理
    private void setPoint(){
        // Only appends when edt_ria holds focus; the cursor is then moved to the end so further
        // digits follow the point.
        View v = getWindow().getDecorView();
        View f = v.findFocus();
        int i = f == null ? View.NO_ID : f.getId();

        switch(i){
            case R.id.edt_ria:
                edt_ria.setText(edt_ria.getText().append("."));
                edt_ria.setSelection(edt_ria.getText().length());
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // On non-phone devices the star key acts as a decimal point and the event is consumed;
        // otherwise default key handling applies.
        if(keyCode == KeyEvent.KEYCODE_STAR && !publicValues.getSheBeiType().equals("手机")){
            setPoint();
            return true;
        }else{
            return super.onKeyDown(keyCode,event);
        }

    }
}
