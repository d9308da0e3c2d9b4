/*
 * First step of a password reset: the user types a phone number, or it arrives prefilled from the
 * intent, and tapping next checks on a worker thread whether that number belongs to an account. A
 * 409 reply means the number is registered, so the page opens ReSetPasswordEditNewPassword with it
 * and closes. A successful reply means it is not registered; it is posted to the Handler, whose
 * ack path shows the invalid-number hint. Luc builds skip the check and move on at once. Touches
 * on the edit row raise the soft keyboard, and touches that reach the activity hide it.
 */
package com.jallemex.Muzzik.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.activity.BaseActivity;
import com.jallemex.Muzzik.view.NormalTitleView;
import com.umeng.analytics.MobclickAgent;

import config.cfgUrl;
import config.cfgVersion;
import config.cfg_Font;
import config.cfg_Notice;
import config.cfg_key;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import profile.UserProfile;

import service.BackgroundService;

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.ToastHelper;
import util.data.lg;
import util.net.Analyser;
import util.net.HttpHelper;
import util.ui.FontHelper;

public class ReSetPasswordVerifyPhoneNumber extends BaseActivity
{
    /**
     * Request code for the registration check, while ACK_CHECK_PHONE_IS_USED is the what value the
     * Handler routes to AckCheckIsValidPhoneNumber.
     */
    final int CHECK_PHONE_IS_USED = 1;
    final int ACK_CHECK_PHONE_IS_USED = 2;
    NormalTitleView header;

    EditText phone_number;
    ImageView next;
    RelativeLayout delete;
    ImageView hint_input_invalid_phone_number;
    ImageView hint_input_phone_number;
    Handler message_queue;

    /**
     * Written on the worker thread from the field. nextPage reads the field again rather than this
     * copy.
     */
    String strPhoneNumber;
    RelativeLayout edit_area;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());
        Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag);
        // 去掉Activity上面的标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_forget_password_setp1);
        // The Handler is built first because initPannel passes it to header.register.
        initMessageQueue();
        initPannel();
    }

    public void initMessageQueue()
    {
        message_queue = new Handler()
        {
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    case ACK_CHECK_PHONE_IS_USED:
                    {
                        AckCheckIsValidPhoneNumber(msg);
                    }
                    break;
                    default:
                    {
                        DispatchMessage(msg);
                    }
                }
            }
        };

        // This class's message_queue hides the base class's field, so the Handler is also stored
        // there for BaseActivity's own use.
        super.message_queue = message_queue;
    }

    /**
     * A successful check means no account uses the number, so the invalid-number hint appears. Any
     * other message arriving here shows the network-unavailable toast instead.
     */
    public void AckCheckIsValidPhoneNumber(Message msg)
    {
        try
        {
            if (HttpHelper.IsSuccessRequest(msg))
            {
                hint_input_invalid_phone_number.setVisibility(View.VISIBLE);
            } else
            {
                ToastHelper.SendToastMessage(BackgroundService.message_queue, cfg_Notice.NET_WORK_UNABLE);
            }
        } catch (Exception e)
        {
            if (lg.isDebug())
            {
                e.printStackTrace();
            }
        }
    }

    public void CheckIsValidPhoneNumber()
    {
        new Thread()
        {
            public void run()
            {
                // The number is read when run starts, so later edits do not change this check.
                strPhoneNumber = phone_number.getText().toString();
                // Luc builds have no availability check (cfgUrl.isPhoneNumberUsed is empty there),
                // as in RegisterViaPhone: the next page's reset code request answers for the number.
                if (cfgVersion.isLucVersion())
                {
                    nextPage();
                    return;
                }
                // 如果这个手机号没有被注册过，就提示不合法。
                Message msg;
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_PHONE, strPhoneNumber));
                msg = HttpHelper.Post(cfgUrl.isPhoneNumberUsed(), CHECK_PHONE_IS_USED, nameValuePairs);
                // A null reply is ignored, with no toast and no navigation, and the user can tap
                // next again.
                if (msg != null)
                {
                    if (HttpHelper.IsSuccessRequest(msg))
                    {
                        message_queue.sendMessage(msg);
                    } else
                    {
                        // Failed replies carry a Bundle in obj with the HTTP status under
                        // KEY_STATECODE. Only 409 is acted on, and every other status is dropped
                        // without feedback.
                        Bundle bundle = (Bundle) msg.obj;
                        if (bundle != null)
                        {
                            try
                            {
                                int StateCode = bundle.getInt(cfg_key.KEY_STATECODE);
                                switch (StateCode)
                                {
                                    // A conflict here is the case a reset needs, since an account
                                    // exists for the number, so the flow goes on to the code page.
                                    case HttpURLConnection.HTTP_CONFLICT: // 409
                                    {
                                        // 如果这个手机号已经被注册过。
                                        nextPage();
                                    }
                                }
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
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

        phone_number = (EditText) findViewById(R.id.phone_number);
        delete = (RelativeLayout) findViewById(R.id.delete);
        next = (ImageView) findViewById(R.id.next);
        hint_input_phone_number = (ImageView) findViewById(R.id.hint_input_phone_number);
        hint_input_invalid_phone_number = (ImageView) findViewById(R.id.hint_input_invalid_phone_number);

        // Next and delete are visible only for non-empty input, so an empty number cannot be
        // submitted. Example: typing "1" shows both buttons, and deleting back to "" hides both
        // and restores the hint.
        phone_number.addTextChangedListener(new TextWatcher()
        {
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                try
                {

                    // 决定是否显示删除按钮。
                    if (!DataHelper.IsEmpty(s.toString()) && s.toString().length() > 0)
                    {
                        delete.setVisibility(View.VISIBLE);
                        next.setVisibility(View.VISIBLE);

                        hint_input_phone_number.setVisibility(View.GONE);
                    } else
                    {
                        delete.setVisibility(View.GONE);
                        next.setVisibility(View.GONE);

                        hint_input_phone_number.setVisibility(View.VISIBLE);
                    }

                    // 一旦发生变化，则要把是手机号无效的提示隐藏掉。让用户继续进行编辑，然后再次验证。
                    hint_input_invalid_phone_number.setVisibility(View.GONE);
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
                phone_number.setText("");
            }
        });

        // Setting the prefilled text fires the watcher above, so next and delete appear, and the
        // cursor goes to the end. If the extra holds null, number.length() throws, and the catch
        // leaves the field as already set.
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey(cfg_key.KEY_PHONE_NUMBER))
        {
            try
            {
                String number = getIntent().getExtras().getString(cfg_key.KEY_PHONE_NUMBER);
                phone_number.setText(number);
                phone_number.setSelection(number.length());
            } catch (Exception e)
            {
                if (lg.isDebug())
                {
                    e.printStackTrace();
                }
            }
        }

        next.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The animation starts before the check. Nothing disables the button, so each tap
                // starts its own check thread.
                AnimationHelper.addAvatarAnimation(v, null, null);
                CheckIsValidPhoneNumber();
            }
        });

        edit_area = (RelativeLayout) findViewById(R.id.edit_area);

        edit_area.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                ShowKeyBoard(v);
                return false;
            }
        });
        FontHelper.setTypeface_AvenirLTStdMedium(getApplicationContext(), phone_number);
        phone_number.setTextColor(cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_MSG);

    }

    public void nextPage()
    {
        // The intent carries the field's current text, not strPhoneNumber. Finishing afterwards
        // removes this step from the back stack.
        Intent i = new Intent();
        i.putExtra(cfg_key.KEY_PHONE_NUMBER, phone_number.getText().toString());
        i.setClass(this, ReSetPasswordEditNewPassword.class);
        startActivity(i);
        finish();
    }

    public void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
        // A finished registration closes this page as soon as it resumes.
        if (UserProfile.isRegisterSuccess())
        {
            finish();
        }
    }

    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Touches no view consumed dismiss the keyboard, and the event is left unconsumed.
        HideKeyboard();
        return false;
    }

    /**
     * Created on first use by either keyboard method and kept afterwards.
     */
    InputMethodManager imm = null;

    public void ShowKeyBoard(View view)
    {
        try
        {
            // The tapped row takes focus before the keyboard is requested for it, and any
            // exception is printed and ignored.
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
            // With no focused view, getCurrentFocus is null. The exception is caught and printed,
            // so the keyboard is left as it is.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
