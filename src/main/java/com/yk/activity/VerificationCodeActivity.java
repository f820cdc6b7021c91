/*
 * Collects a phone number and an SMS verification code, asks the server to send the code, and once
 * the code checks out opens a follow-up screen chosen by the `type` intent extra. Requesting a
 * code runs GetCodeThread off the UI thread. For register and add-child types it first checks the
 * number with a verify-user request and only then asks for the code; for password-change and
 * forgot types it requests the code directly with flow value 2. Success starts CountDownThread,
 * which updates the button every second through the handler and re-enables it after 60 ticks,
 * while failures come back as PHONE_IS_REGISTER messages. "Next" checks the code through
 * NetThread.GetDataThread, whose reply returns as VERIFICATION_CODE and is parsed by
 * jsonValidateCode.
 */
package com.yk.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.yk.cmd.Const;
import com.yk.unit.GetSystem;
import com.yk.unit.NetThread;
import com.yk.unit.Urls;

import org.json.JSONObject;

/**
 * 
 * 验证码
 *
 */
public class VerificationCodeActivity extends Activity
{
	//视图
	TextView			getCodeTextView;		//获取验证码
	EditText			phoneEditText;			//手机号
	EditText			codeEditText;			//验证码
	//变量
	ProgressDialog		dialog;					//提示框
	String				userName;				//用户名
	String				code;					//验证码
	int					type;					//1为注册,2为添加子账号,3和6为修改密码,4和5为忘记密码
	/**
	 * Message kinds the handler switches on: the first for failed code requests, the second for
	 * the raw reply of the code check started in startActivity.
	 */
	private static final int PHONE_IS_REGISTER 		= 1;
	private static final int VERIFICATION_CODE 		= 2;
	MyApplication		app;
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verification_code);
		app = (MyApplication) getApplication();
		init();
	}

	private void init()
	{
		// Defaults to REGISTER when the extra is missing; the value picks the title here, the
		// endpoints GetCodeThread calls and the screen jsonValidateCode opens.
		type = getIntent().getIntExtra("type", Const.REGISTER);
		//获取控件
		TextView back = (TextView) findViewById(R.id.backTextView);
		back.setOnClickListener(onClickListener);
		TextView textTitle = (TextView) findViewById(R.id.titleTextView);
		TextView next = (TextView) findViewById(R.id.rightTextView);
		next.setText("下一步");
		next.setOnClickListener(onClickListener);
		
		getCodeTextView = (TextView) findViewById(R.id.getCodeTextView);
		getCodeTextView.setOnClickListener(onClickListener);
		phoneEditText = (EditText) findViewById(R.id.phoneEditText);
		codeEditText = (EditText) findViewById(R.id.codeEditText);
		// Only these four branches set a title; any other type keeps the layout's default title.
		if (type == Const.REGISTER)
		{
			textTitle.setText(R.string.register);
		} else if (type == Const.REPWD_PARENT || type == Const.REPWD_CHILD){
			textTitle.setText(R.string.repwd);
			// For password change the number comes from app.phone and is made read-only, so the
			// user cannot change which number gets the code.
			phoneEditText.setText(app.phone);
			phoneEditText.setEnabled(false);
		}else if (type == Const.REGISTER_CHILD)
		{
			textTitle.setText(R.string.add_child_account);
		}else if(type == Const.FROGET_CHILD_ACCOUNT || type == Const.FROGET_PARENT_ACCOUNT){
			textTitle.setText(R.string.forget_pwd );
		}
	}
	
	/**
	 * 点击事件
	 */
	View.OnClickListener onClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.backTextView		:
				finish();
				break;
			case R.id.rightTextView			: //下一步
				//判断网络
				if (GetSystem.inConnect(getApplicationContext()))
				{
					// Calls the private no-argument startActivity below, not
					// Activity.startActivity(Intent).
					startActivity();
				}else{
					//提示没有网络
					Toast.makeText(getApplicationContext(), R.string.not_network,Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.getCodeTextView		: //获取验证码
				//判断网络
				if (GetSystem.inConnect(getApplicationContext()))
				{
					getCode();
				}else{
					//提示没有网络
					Toast.makeText(getApplicationContext(), R.string.not_network,Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Overload of Activity.startActivity with no arguments: it checks that both fields are
	 * non-empty, shows a progress dialog and starts the code check on a background thread. Unlike
	 * getCode, the number is not checked with isMobileNO here.
	 */
	private void startActivity()
	{
		//获取手机号
		userName = phoneEditText.getText().toString().trim();
		if (userName == null || userName.equals(""))
		{
			Toast.makeText(this, R.string.phone_null, Toast.LENGTH_SHORT).show();
		}else{
			//获取验证码
			code = codeEditText.getText().toString().trim();
			if (code == null || code.equals(""))
			{
				Toast.makeText(this, R.string.code_null, Toast.LENGTH_SHORT).show();
			}else{
				//显示提示框
				dialog = ProgressDialog.show(this, getString(R.string.note),"验证码匹配中，请稍后。");
				// Cancelling only hides the dialog; the network thread keeps running and its reply
				// is still handled by jsonValidateCode.
				dialog.setCancelable(true);
				// The four password types use flow 2 in the validate URL, the others flow 1;
				// GetCodeThread and jsonValidateCode use the same grouping.
				String url = "";
				//启动线程判断账户名和验证码是否正确
				if (type == Const.REPWD_CHILD || type == Const.FROGET_CHILD_ACCOUNT || type == Const.REPWD_PARENT || type == Const.FROGET_PARENT_ACCOUNT)
				{
					url = Urls.getValidateCode(code,2);
				}else{
					url = Urls.getValidateCode(code,1);
				}
				
				new Thread(new NetThread.GetDataThread(handler, url, VERIFICATION_CODE)).start();
				
			}
		}
	}
	
	
	/**
	 * Created on the main thread during field setup, so handleMessage and posted Runnables run on
	 * the UI thread, where views and toasts may be touched.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case PHONE_IS_REGISTER:
					getCodeTextView.setEnabled(true);
					// PHONE_IS_REGISTER carries the server's retMsg or a network error; the send button
					// is re-enabled so the user can retry, or try another number.
					Toast.makeText(VerificationCodeActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;
				case VERIFICATION_CODE: //验证码
					jsonValidateCode(msg.obj.toString());
					break;
			}
		}
	};
	
	/**
	 * 认证
	 */
	private void jsonValidateCode(String result)
	{
		// Dismissed before parsing so the dialog closes on every outcome, including a reply that
		// fails to parse.
		if (dialog != null)
		{
			dialog.dismiss();
		}
		int retCode = 0;
		try
		{
			JSONObject object = new JSONObject(result);
			// A missing or non-numeric retCode, or a reply that is not JSON, throws into the catch
			// and shows the same wrong-code toast as a non-200 code.
			retCode = object.getInt("retCode");
			if (retCode == 200)
			{
				// Password-change and forgot types go to RepwdActivity, the others to
				// RegisterActivity; both receive the checked code, the phone as userName, and the
				// type.
				if (type == Const.REPWD_CHILD || type == Const.FROGET_CHILD_ACCOUNT || type == Const.REPWD_PARENT || type == Const.FROGET_PARENT_ACCOUNT)
				{
					//验证码页面跳转
					Intent intent = new Intent(getApplicationContext(),RepwdActivity.class);
					intent.putExtra("Code", code);
					intent.putExtra("userName", userName);
					intent.putExtra("type", type);
					startActivityForResult(intent, 1);
				}else{
					//验证码页面跳转
					Intent intent = new Intent(getApplicationContext(),RegisterActivity.class);
					intent.putExtra("Code", code);
					intent.putExtra("userName", userName);
					intent.putExtra("type", type);
					startActivityForResult(intent, 1);
				}
			}else{
				Toast.makeText(this, "验证码不正确", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e)
		{
			Toast.makeText(this, "验证码不正确", Toast.LENGTH_SHORT).show();
		}
	}

	//倒数的秒数
	int count = 60;
	/**
	 * 获取验证码
	 */
	private void getCode()
	{
		// Unlike startActivity, this also checks the number's format with GetSystem.isMobileNO
		// before sending any request.
		userName = phoneEditText.getText().toString().trim();
		if (userName == null || userName.equals(""))
		{
			Toast.makeText(this, R.string.phone_null, Toast.LENGTH_SHORT).show();
		}else{
			//判断是否是电话号码
			boolean isPhone = GetSystem.isMobileNO(userName);
			if (!isPhone)
			{
				Toast.makeText(this, R.string.not_phone, Toast.LENGTH_SHORT).show();
			}else{
				// Disabled before the thread starts so repeated taps cannot start parallel
				// requests; the handler re-enables it on failure, or CountDownThread does when the
				// timer ends.
				getCodeTextView.setEnabled(false);
				// GetCodeThread is itself a Thread but is wrapped in a new Thread here, so only
				// its run() is used, as a Runnable.
				new Thread(new GetCodeThread()).start();
				Toast.makeText(this, R.string.get_codeing, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**  
	 * 获取验证码
	 *  
	 */ 
	class GetCodeThread extends Thread
	{

		@Override
		public void run()
		{
			super.run();
			//判断类型,3和6为修改密码,4和5为忘记密码,其余为注册或添加子账号
			if (type == Const.REPWD_CHILD || type == Const.FROGET_CHILD_ACCOUNT || type == Const.REPWD_PARENT || type == Const.FROGET_PARENT_ACCOUNT)
			{
				//获取验证码
				System.out.println("修改密码，重置密码");
				String getCodeUrl = Urls.getVerifcationCodeUrl(2, userName);
				System.out.println(getCodeUrl);
				String codeResult = NetThread.GetData(getCodeUrl);
				System.out.println(codeResult);
				// retMsg starts as the network-error text and is replaced only when the reply
				// parses and has a non-200 retCode; a 200 reply returns early with no message,
				// leaving the button disabled during the countdown.
				String retMsg = getString(R.string.net_error);
				try
				{
					JSONObject jsonObject = new JSONObject(codeResult);
					if (jsonObject.getInt("retCode") == 200)
					{
						//开启计时
						new Thread(new CountDownThread()).start();
						return;
					}
					retMsg = jsonObject.getString("retMsg");
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				Message message = new Message();
				message.what = PHONE_IS_REGISTER;
				message.obj = retMsg;
				handler.sendMessage(message);
			}else{
				System.out.println("注册");
				String url = "";
				// Register checks the number with the user-verify URL and add-child with the
				// child-user URL; for any other type url stays empty.
				if (type == Const.REGISTER)
				{
					url = Urls.getVerifyUser(userName);
				} else if (type == Const.REGISTER_CHILD)
				{
					url = Urls.getVerifyChildUser(userName);
				}
				String verifyResult = NetThread.GetData(url);
				System.out.println(verifyResult);
				boolean isVerify = false;
				String retMsg = "";
				int retCode = 0;
				try
				{
					JSONObject jsonObject = new JSONObject(verifyResult);
					retCode = jsonObject.getInt("retCode");
					// Only a 200 from this check allows the code request; otherwise the server's
					// retMsg is shown, or the network-error text if the reply could not be parsed.
					if (retCode == 200)
					{
						isVerify = true;
					} else
					{
						retMsg = jsonObject.getString("retMsg");
					}
				} catch (Exception e)
				{
					e.printStackTrace();
					retMsg = getString(R.string.net_error);
				}
				// 根据验证结果获取验证码
				if (isVerify)
				{
					
					//验证码的请求
					String getCodeUrl = Urls.getVerifcationCodeUrl(type, userName);
					// The code request in this branch passes type itself as the flow argument, not
					// the fixed 2 used in the password branch.
					String codeResult = NetThread.GetData(getCodeUrl);
					try
					{
						JSONObject jsonObject2 = new JSONObject(codeResult);
						retCode = jsonObject2.getInt("retCode");
						if (retCode == 200)
						{
							//开启计时
							new Thread(new CountDownThread()).start();
						}else{
							//获取提示信息并显示
							String retMsg2 = jsonObject2.getString("retMsg");
							Message message = new Message();
							message.what = PHONE_IS_REGISTER;
							message.obj = retMsg2;
							handler.sendMessage(message);
						}
					} catch (Exception e)
					{
						e.printStackTrace();
						Message message = new Message();
						message.what = PHONE_IS_REGISTER;
						message.obj = getString(R.string.net_error);
						handler.sendMessage(message);
					}
				}else{
					System.out.println("retMsg = " + retMsg);
					//获取提示信息并显示
					Message message = new Message();
					message.what = PHONE_IS_REGISTER;
					message.obj = retMsg;
					handler.sendMessage(message);
				}
			}
		}

	}

	/**
	 * 开启倒计时的获取验证码的线程
	 *
	 */
	class CountDownThread extends Thread
	{
		@Override
		public void run()
		{
			super.run();
			// count is an activity field reset to 60 here. Each pass decrements it and then waits
			// a second, so the first post shows 59 and the last shows 0, after which the final
			// post restores the label and re-enables the button.
			count = 60;
			while (count > 0)
			{
				count--;
				try
				{
					Thread.sleep(1000);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				// Posted to the UI thread because views may only change there; the Runnable reads
				// count when it runs, not when it is posted.
				handler.post(new Runnable()
				{

					@Override
					public void run()
					{
						getCodeTextView.setText("获取验证码(" + count + "秒)");
					}
				});
			}

			handler.post(new Runnable()
			{

				@Override
				public void run()
				{
					getCodeTextView.setText("获取验证码");
					getCodeTextView.setEnabled(true);
				}
			});
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_CODE_REGISTER from the follow-up screen is passed to this screen's caller
		// before closing; any other result keeps this screen open, and requestCode is not checked.
		if (resultCode == Const.RESULT_CODE_REGISTER)
		{
			setResult(Const.RESULT_CODE_REGISTER);
			finish();
		}
	};
}
