/*
 * Second step of a password reset: it takes a phone number from the launching intent, asks for a
 * verification code for it at once, and lets the user type that code and a new password. Tapping
 * next starts a worker thread. It passes the password and phone number through
 * DataHelper.EecryptUserPassword, posts the phone, the result and the code, and hands a successful
 * reply to the activity's Handler, which shows a toast and closes the page. A resend button is
 * locked for 60 steps of a countdown that Timer decrements once per second while NeedTimer is
 * true, and onResume starts that loop. Taps on the two input rows raise the soft keyboard, and
 * taps that reach the activity hide it.
 */
package com.jallemex.Muzzik.activity.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.activity.BaseActivity;
import com.jallemex.Muzzik.view.NormalTitleView;
import com.umeng.analytics.MobclickAgent;

import config.cfgUrl;
import config.cfgVersion;
import config.cfg_Font;
import config.cfg_key;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import profile.UserProfile;

import service.BackgroundService;

import util.DataHelper;
import util.ToastHelper;
import util.data.lg;
import util.net.Analyser;
import util.net.HttpHelper;
import util.ui.FontHelper;

public class ReSetPasswordEditNewPassword extends BaseActivity
{
    /**
     * Request code given to HttpHelper.Post for the reset call, while the Handler switches on
     * ACK_RESET_PASSWORD to pick which messages go to AckReSetPassword.
     */
    final int RESET_PASSWORD = 0 ;
    final int ACK_RESET_PASSWORD = 1 ;

    EditText verify_code;
    EditText new_password;

    NormalTitleView header;

    RelativeLayout delete;
    RelativeLayout showOrHide;
    ImageView icon_show_or_hide;

    ImageView hint_input_verifi_code;
    ImageView hint_input_password;
    ImageView next;

    Handler message_queue;

    TextView  wating_new_verify_code_time;
    /**
     * Countdown value before another code may be requested. getValidVarifiCode sets it to 60,
     * Timer counts it down, and the resend click is ignored while it is above zero.
     */
    int int_wating_new_verify_code_time = 0;
    ImageView  click_to_get_new_verify_code;

    /**
     * Phone number taken from the intent. It is sent in both requests and is also passed, with the
     * new password, to the encryption helper.
     */
    String strPhoneNumber;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());
        Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag);
        // 去掉Activity上面的标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_forget_password_setp2);

        // Without a phone number neither request can be built, so the page finishes at once, and
        // the return skips the Handler, view setup and code request below.
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey(cfg_key.KEY_PHONE_NUMBER))
        {
            strPhoneNumber = getIntent().getExtras().getString(cfg_key.KEY_PHONE_NUMBER);
            if (lg.isDebug())
            {
                lg.i(lg.fromHere(), lg._FUNC_(), "strPhoneNumber: " + strPhoneNumber);
            }
        } else
        {
            finish();
            return;
        }

        // Order matters here. The Handler must exist before initPannel registers it with the title
        // view. The code request also sets the countdown to 60 before onResume makes the first
        // Timer call.
        initMessageQueue();
        initPannel();
        getValidVarifiCode();
    }

    @SuppressLint("HandlerLeak")
    public void initMessageQueue()
    {
        // Created on the UI thread, so handleMessage and the delayed Timer runnables run there,
        // while the worker threads only post into it.
        message_queue = new Handler()
        {
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    case ACK_RESET_PASSWORD:
                    {
                        AckReSetPassword(msg);
                    }
                    break;
                    default:
                    {
                        DispatchMessage(msg);
                    }
                }
            }
        };
        // This class declares its own message_queue field, which hides the base class's field, so
        // the Handler is also stored there for code in BaseActivity that reads its own field.
        super.message_queue = message_queue;
    }

    public void AckReSetPassword(Message msg)
    {
        // Only a successful reply leaves the page. Anything else is dropped, and the user stays
        // here to try again.
        if (HttpHelper.IsSuccessRequest(msg))
        {
            nextPage();
        }
    }

    public void reSetPassword()
    {
        new Thread()
        {
            public void run()
            {
                // The fields are read on the worker thread when run starts, so edits made after
                // tapping next do not affect this request.
                String strNewPassword = new_password.getText().toString();
                strNewPassword = DataHelper.EecryptUserPassword(strPhoneNumber, strNewPassword);

                Message msg;
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_PHONE, strPhoneNumber));
                nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_HASHED_PWD, strNewPassword));
                nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_VERIFI_CODE, verify_code.getText().toString()));
                // HttpHelper answers a success with RESET_PASSWORD + 1 as its what, which is
                // ACK_RESET_PASSWORD, so the reply reaches AckReSetPassword.
                msg = HttpHelper.Post(cfgUrl.resetPassword(), RESET_PASSWORD, nameValuePairs);
                // Failed replies are not posted, so a failed reset gives no message on this page
                // and the user remains on it.
                if (HttpHelper.IsSuccessRequest(msg))
                {
                    message_queue.sendMessage(msg);
                }
            }

        }.start();

    }

    public void initPannel()
    {
        header = (NormalTitleView) findViewById(R.id.header);
        header.register(message_queue, Tag);
        header.hideBtn();
        header.setTitle(R.drawable.title_reset_password);

        verify_code = (EditText) findViewById(R.id.verify_number);
        delete = (RelativeLayout) findViewById(R.id.delete);
        next = (ImageView) findViewById(R.id.next);
        new_password = (EditText) findViewById(R.id.new_password);
        showOrHide = (RelativeLayout) findViewById(R.id.show_or_hide);
        icon_show_or_hide = (ImageView) findViewById(R.id.icon_show_or_hide);

        // 编辑文字的提示。
        hint_input_verifi_code = (ImageView) findViewById(R.id.hint_input_verifi_code);
        hint_input_password = (ImageView) findViewById(R.id.hint_input_password);

        wating_new_verify_code_time = (TextView) findViewById(R.id.wating_new_verify_code_time);

        // The delete button and the hint image swap places. Any non-empty code shows delete and
        // hides the hint. Clearing the field, whether by typing or by the delete button's
        // setText(""), fires this watcher again and reverses the swap.
        verify_code.addTextChangedListener(new TextWatcher()
        {
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                try
                {
                    // 决定是否显示删除按钮。
                    if (!DataHelper.IsEmpty(s.toString()) && s.toString().length() > 0)
                    {
                        delete.setVisibility(View.VISIBLE);
                        hint_input_verifi_code.setVisibility(View.GONE);
                    } else
                    {
                        delete.setVisibility(View.GONE);
                        hint_input_verifi_code.setVisibility(View.VISIBLE);

                    }

                } catch (Exception e)
                {
                    if (lg.isDebug())
                    {
                        e.printStackTrace();
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            public void afterTextChanged(Editable s)
            {

            }
        });
        delete.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                verify_code.setText("");
            }
        });

        // 控制密码是否可见。
        showOrHide.setOnClickListener(new View.OnClickListener()
        {
            // Toggle state kept per listener. It starts true, so the first click reveals the
            // password, and each click flips it after switching the icon and input type.
            boolean is_hide = true;

            public void onClick(View v)
            {
                if (is_hide)
                {
                    icon_show_or_hide.setImageResource(R.drawable.icon_register_show_password);
                    // The visible-password variation turns off the password transformation, so
                    // the typed characters become readable.
                    new_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else
                {
                    icon_show_or_hide.setImageResource(R.drawable.icon_register_hide_password);
                    new_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                is_hide = !is_hide;
            }
        });

        new_password.addTextChangedListener(new TextWatcher()
        {
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                try
                {
                    // 决定是否显示密码可见切换按钮。
                    if (s != null && s.length() > 0)
                    {
                        showOrHide.setVisibility(View.VISIBLE);
                        hint_input_password.setVisibility(View.GONE);
                    } else
                    {
                        showOrHide.setVisibility(View.GONE);
                        hint_input_password.setVisibility(View.VISIBLE);

                    }
                } catch (Exception e)
                {
                    if (lg.isDebug())
                    {
                        e.printStackTrace();
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            public void afterTextChanged(Editable s)
            {

            }

        });

        RelativeLayout verify_area = (RelativeLayout) findViewById(R.id.verify_area);
        RelativeLayout pwd_area = (RelativeLayout) findViewById(R.id.pwd_area);

        // Returning false leaves the touch unconsumed, so normal handling of the row and its
        // children still runs after the keyboard request.
        verify_area.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event)
            {
                ShowKeyBoard(v);
                return false;
            }
        });
        pwd_area.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event)
            {
                ShowKeyBoard(v);
                return false;
            }
        });

        FontHelper.setTypeface_AvenirLTStdMedium(getApplicationContext(), verify_code);
        FontHelper.setTypeface_AvenirLTStdMedium(getApplicationContext(), new_password);

        verify_code.setTextColor(cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_MSG);
        new_password.setTextColor(cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_MSG);

        click_to_get_new_verify_code = (ImageView) findViewById(R.id.click_to_get_new_verify_code);

        click_to_get_new_verify_code.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // While the countdown is positive the click does nothing. Once Timer has brought
                // it to zero, a new request restarts it at 60.
                if(int_wating_new_verify_code_time <= 0)
                {
                    getValidVarifiCode();
                }
            }
        });
        next.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                reSetPassword();
            }
        });
    }

    public void nextPage()
    {
        // The toast is posted to the background service's queue, not to this activity's Handler,
        // so showing it does not depend on this page, which finishes right after.
        ToastHelper.SendToastMessage(BackgroundService.message_queue, "密码修改成功");

        finish();
    }

    public void getValidVarifiCode()
    {
        // The counter is set before the worker starts, so the resend button is locked even if the
        // request fails. With Timer stepping once a second, 60 gives about a one-minute lockout.
        int_wating_new_verify_code_time = 60;
        new Thread()
        {
            public void run()
            {
                // The reply of this request is discarded, so the page shows no sign of whether a
                // code was sent.
                int GET_VERIFI_CODE = 0;

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_PHONE, strPhoneNumber));

                // Luc builds use the reset-specific code endpoint, and other builds use the
                // general verification-code URL.
                if (cfgVersion.isLucVersion())
                {
                    HttpHelper.Post(cfgUrl.getResetPasswordVerifyCode(), GET_VERIFI_CODE, nameValuePairs);
                } else
                {
                    HttpHelper.Post(cfgUrl.getVerifyCode(), GET_VERIFI_CODE, nameValuePairs);

                }

            }
        }.start();
    }

    /**
     * Each call either shows the remaining count and decrements it, or, at zero, restores the
     * enabled image and clears the text. While NeedTimer is true it reschedules itself one second
     * later on the Handler. Example: starting at 60, calls one to sixty show 60 down to 1, and the
     * sixty-first call shows the enabled image.
     */
    public void Timer()
    {
      if(int_wating_new_verify_code_time > 0)
      {
          click_to_get_new_verify_code.setImageResource(R.drawable.title_register_notice_get_verify_again_not_allow);
          wating_new_verify_code_time.setText(""+int_wating_new_verify_code_time);
          int_wating_new_verify_code_time--;
      }else
      {
          click_to_get_new_verify_code.setImageResource(R.drawable.title_register_notice_get_verify_again);
          wating_new_verify_code_time.setText("");
      }

        if (NeedTimer)
        {
            message_queue.postDelayed(new Runnable()
            {
                public void run()
                {
                    Timer();
                }
            }, 1000);
        }
    }

    public void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
        // If the profile reports a finished registration, the page closes instead of starting the
        // countdown.
        if (UserProfile.isRegisterSuccess())
        {
            finish();
        } else
        {
            Timer();
        }
    }

    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Touches that no view consumed hide the keyboard. Returning false leaves the event
     * unconsumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        HideKeyboard();
        return false;
    }

    /**
     * Fetched lazily by whichever keyboard method runs first, then reused by both.
     */
    InputMethodManager imm = null;

    public void ShowKeyBoard(View view)
    {
        try
        {
            // Focus comes first so that showSoftInput targets the tapped view. Any exception is
            // only printed.
            view.requestFocus();
            if (imm == null)
            {
                imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            }
            imm.showSoftInput(view, 0);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void HideKeyboard()
    {
        try
        {
            if (imm == null)
            {
                imm = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            }
            // When nothing has focus, getCurrentFocus returns null. The exception that follows is
            // caught and printed, so hiding does nothing.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
