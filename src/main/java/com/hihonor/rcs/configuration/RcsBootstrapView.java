/*
 * Drives a four-page onboarding screen whose page number lives in state (1 to 4). init reads the
 * welcome and enriched-calling flags, picks the first page, starts a thread that reads the
 * protocol name, and binds the views. The left and right buttons step state through moveStep, and
 * refreshView redraws it. On page 4 the right button closes the flow through the callback instead.
 * The protocol name arrives later through UpdateHandler, and the agreement checkbox then decides
 * whether that close button works.
 */
package com.hihonor.rcs.configuration;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

import com.hihonor.rcsserviceapplication.R;
import com.hihonor.uikit.phone.hwcheckbox.widget.HwCheckBox;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import app.common.CommonUtils;
import app.common.ConfigReader;
import app.common.RcsLog;
import app.network.CallbackClickableSpan;
import app.network.TextStyler;

public class RcsBootstrapView implements View.OnClickListener {

    /**
     * Message code that ProtocolLoadThread posts once protocolName has been read, so the UI update
     * happens on the handler's looper rather than on the loader thread.
     */
    private static final int SYNC_PROTOCOL_NAME = 1001;

    private static final String TAG = "RcsBootstrapView";

    public UpdateHandler updateHandler = null;

    public Context context;

    public BootstrapCallback callback;

    /**
     * Current page; refreshView draws only 1 to 4, and moveStep never steps forward past 4.
     */
    public int state = 1;

    public HwTextView titleText;

    public HwTextView contentText;

    public HwTextView leftButtonText;

    public HwTextView rightButtonText;

    public HwTextView agreementText;

    public View leftButton;

    public View rightButton;

    public View agreementView;

    public HwCheckBox agreementCheckBox;

    public HwImageView imageView;

    public HwImageView rightImageView;

    /**
     * Both flags are read in init; they choose the starting page and which pages moveStep skips or
     * jumps back to.
     */
    public boolean enrichedCallingEnabled = true;

    public boolean welcomeEnabled = false;

    /**
     * Written by the loader thread; null or empty means page 4 shows no agreement row and leaves
     * its close button enabled.
     */
    public String protocolName;

    /**
     * Optional HTML from setWelcomeMessage; when present, page 1 shows it instead of the default
     * welcome string.
     */
    public String welcomeMessage;

    public interface BootstrapCallback {
        void onProtocolClicked();

        void onBootstrapClosed();
    }

    /**
     * Created in init with no looper argument, so it uses the looper of the thread that called
     * init; the view updates in updateAgreementState therefore run on that thread.
     */
    public class UpdateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            switch (msg.what) {
                case SYNC_PROTOCOL_NAME:
                    updateAgreementState();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * With a null rootView only context and callback are stored: no handler, no loader thread, no
     * views, and state keeps its default of 1. computeState must come before bindViews, which ends
     * by drawing the current page, and the handler must exist before loadProtocolName, whose
     * thread posts to it.
     */
    public void init(Context context, View rootView, BootstrapCallback callback) {
        this.context = context;
        this.callback = callback;
        if (rootView == null) {
            return;
        }
        welcomeEnabled = CommonUtils.isWelcomeEnabled();
        enrichedCallingEnabled = CommonUtils.isEnrichedCallEnabled();
        RcsLog.logInfoFormatIfEnabled(
            TAG, "mIsWelcomeEnabled = %{public}b mIsEnrichedCallingEnabled = %{public}b",
            welcomeEnabled, enrichedCallingEnabled);
        computeState();
        updateHandler = new UpdateHandler();
        loadProtocolName();
        bindViews(rootView);
    }

    /**
     * Only context is cleared. After this, refreshView, initAgreementText and the default branch
     * of setWelcomeContent return early, but views bound earlier are still referenced.
     */
    public void release() {
        context = null;
    }

    /**
     * Puts the protocol string into the agreement sentence and then links that substring; tapping
     * it reaches ProtocolClickableSpan, which is wrapped in a CallbackClickableSpan.
     */
    public final void initAgreementText() {
        if (context == null) {
            RcsLog.logInfoIfEnabled(TAG, "initAgreementView context is null");
            return;
        }
        ProtocolClickableSpan span = new ProtocolClickableSpan();
        CallbackClickableSpan callbackClickableSpan = new CallbackClickableSpan(span);
        String protocol = context.getResources().getString(R.string.rcs_bootstrap_protocol);
        String text = context.getResources().getString(R.string.rcs_bootstrap_protocol_argee, protocol);
        agreementText.setText(text);
        setClickableSpan(agreementText, protocol, callbackClickableSpan);
    }

    /**
     * Welcome enabled gives 1 whatever the other flag is; otherwise enriched calling enabled gives
     * 2; with both off, the flow starts on page 3.
     */
    public final void computeState() {
        this.state = welcomeEnabled ? 1 : enrichedCallingEnabled ? 2 : 3;
    }

    /**
     * Pages 1 and 2 are drawn here and every other value goes to showLateStates. Both pages hide
     * the agreement row and enable the next button, because page 4 may have disabled it earlier.
     */
    public final void showViewForState(Resources resources) {
        switch (state) {
            case 1:
                imageView.setImageResource(R.drawable.rcs_bootstrap_init);
                rightImageView.setVisibility(View.VISIBLE);
                titleText.setText(resources.getText(R.string.rcs_bootstrap_welcome_title));
                titleText.setVisibility(View.VISIBLE);
                setWelcomeContent();
                leftButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.VISIBLE);
                rightButtonText.setText(resources.getText(R.string.rcs_bootstrap_btn_next));
                agreementView.setVisibility(View.GONE);
                setNextButtonEnabled(true);
                break;
            case 2:
                imageView.setImageResource(R.drawable.rcs_bootstrap_first);
                rightImageView.setVisibility(View.VISIBLE);
                titleText.setText(resources.getText(R.string.rcs_bootstrap_first_title));
                titleText.setVisibility(View.VISIBLE);
                contentText.setText(resources.getText(R.string.rcs_bootstrap_first_content));
                // Page 2 has a back button only when page 1 exists to return to.
                if (welcomeEnabled) {
                    leftButton.setVisibility(View.VISIBLE);
                    leftButtonText.setText(resources.getText(R.string.rcs_bootstrap_btn_forward));
                } else {
                    leftButton.setVisibility(View.GONE);
                }
                rightButton.setVisibility(View.VISIBLE);
                rightButtonText.setText(resources.getText(R.string.rcs_bootstrap_btn_next));
                agreementView.setVisibility(View.GONE);
                setNextButtonEnabled(true);
                break;
            default:
                showLateStates(resources);
                break;
        }
    }

    /**
     * Page 3 shows a back button only if page 1 or page 2 exists. Page 4 turns the right button
     * into close and leaves the agreement row and the button's enabled state to
     * updateAgreementState.
     */
    public final void showLateStates(Resources resources) {
        switch (state) {
            case 3:
                imageView.setImageResource(R.drawable.rcs_bootstrap_second);
                rightImageView.setVisibility(View.VISIBLE);
                titleText.setText(resources.getText(R.string.rcs_chat_message));
                contentText.setText(resources.getText(R.string.rcs_chat_message_content));
                leftButton.setVisibility(View.VISIBLE);
                leftButtonText.setText(resources.getText(R.string.rcs_bootstrap_btn_forward));
                // This visibility replaces the one set two lines above. Example: with both flags
                // off the flow starts here, so the back button is GONE.
                leftButton.setVisibility(enrichedCallingEnabled || welcomeEnabled ? View.VISIBLE : View.GONE);
                rightButton.setVisibility(View.VISIBLE);
                rightButtonText.setText(resources.getText(R.string.rcs_bootstrap_btn_next));
                agreementView.setVisibility(View.GONE);
                setNextButtonEnabled(true);
                break;
            case 4:
                imageView.setImageResource(R.drawable.rcs_bootstrap_third);
                rightImageView.setVisibility(View.GONE);
                titleText.setText(resources.getText(R.string.rcs_group_chat));
                titleText.setVisibility(View.VISIBLE);
                contentText.setText(resources.getText(R.string.rcs_bootstrap_second_content));
                leftButton.setVisibility(View.VISIBLE);
                leftButtonText.setText(resources.getText(R.string.rcs_bootstrap_btn_forward));
                rightButton.setVisibility(View.VISIBLE);
                rightButtonText.setText(resources.getText(R.string.rcs_bootstrap_btn_close));
                updateAgreementState();
                break;
            default:
                break;
        }
    }

    /**
     * Looks up every view, attaches the click and press-colour listeners, and then draws the
     * current page.
     */
    public final void bindViews(View rootView) {
        imageView = rootView.findViewById(R.id.rcs_rootstrap_image);
        rightImageView = rootView.findViewById(R.id.rcs_rootstrap_right_btn_img);
        titleText = rootView.findViewById(R.id.rcs_rootstrap_first_title);
        contentText = rootView.findViewById(R.id.rcs_rootstrap_first_content);
        leftButtonText = rootView.findViewById(R.id.rcs_rootstrap_left_btn_text);
        rightButtonText = rootView.findViewById(R.id.rcs_rootstrap_right_btn_text);
        leftButton = rootView.findViewById(R.id.rcs_rootstrap_left_btn);
        rightButton = rootView.findViewById(R.id.rcs_rootstrap_right_btn);
        agreementView = rootView.findViewById(R.id.rcs_rootstrap_agreement);
        agreementCheckBox = rootView.findViewById(R.id.rcs_rootstrap_agreement_state);
        agreementText = rootView.findViewById(R.id.rcs_rootstrap_agreement_text);
        TextColorTouchListener textListenerLeft = new TextColorTouchListener(context, leftButtonText);
        leftButton.setOnClickListener(this);
        leftButton.setOnTouchListener(textListenerLeft);
        TextColorTouchListener textListenerRight = new TextColorTouchListener(context, rightButtonText);
        rightButton.setOnClickListener(this);
        rightButton.setOnTouchListener(textListenerRight);
        CompoundButton.OnCheckedChangeListener argeeListener = new AgreementCheckListener();
        // The checkbox is reset before its listener is attached, so this reset does not call
        // setNextButtonEnabled.
        agreementCheckBox.setChecked(false);
        agreementCheckBox.setOnCheckedChangeListener(argeeListener);
        initAgreementText();
        refreshView();
    }

    /**
     * Runs both when page 4 is drawn and when the protocol name arrives, so the result is the same
     * whichever happens first. On any other page it does nothing. With a name, the agreement row
     * is shown and close works only while the box is checked.
     */
    public final void updateAgreementState() {
        if (state != 4) {
            return;
        }
        if (!TextUtils.isEmpty(protocolName)) {
            agreementView.setVisibility(View.VISIBLE);
            setNextButtonEnabled(agreementCheckBox.isChecked());
        } else {
            setNextButtonEnabled(true);
        }
    }

    /**
     * Rebuilds the view's current text as a SpannableString and links the last occurrence of
     * textToLink. Example: "Agree to X" with "X" gives start 9 and end 10. If the substring is
     * absent, start is -1, no span is set, and the text and movement method are still applied.
     */
    public final void setClickableSpan(HwTextView tv, String textToLink, CallbackClickableSpan span) {
        if ((tv == null) || (textToLink == null)) {
            return;
        }
        SpannableString spanString = new SpannableString(tv.getText());
        int start = spanString.toString().lastIndexOf(textToLink);
        int end = start + textToLink.length();
        if ((start >= 0) && (start < end) && (end <= tv.length())) {
            spanString.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv.setText(spanString);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        // The text view itself takes no focus and no clicks, so taps act only through
        // LinkMovementMethod on the span.
        tv.setFocusable(false);
        tv.setClickable(false);
        tv.setLongClickable(false);
    }

    @Override
    public void onClick(View clickView) {
        if (clickView == null) {
            return;
        }
        int id = clickView.getId();
        if (id == R.id.rcs_rootstrap_left_btn) {
            // Back is ignored on the first page of the flow: page 1 when welcome is on, or page 3
            // when both flags are off.
            if (welcomeEnabled && state == 1) {
                return;
            }
            if (!welcomeEnabled && !enrichedCallingEnabled && state == 3) {
                return;
            }
            moveStep(false);
        } else if (id == R.id.rcs_rootstrap_right_btn) {
            // On the last page the right button closes the flow; on any other page it advances.
            if (state == 4) {
                if (callback != null) {
                    callback.onBootstrapClosed();
                }
            } else {
                moveStep(true);
            }
        }
    }

    /**
     * Server HTML wins and gets clickable links. Without it, the default string is used, which
     * needs a live context.
     */
    public final void setWelcomeContent() {
        if (TextUtils.isEmpty(welcomeMessage)) {
            RcsLog.logDebug(TAG, "server message is empty");
        } else {
            contentText.setClickable(true);
            contentText.setMovementMethod(LinkMovementMethod.getInstance());
            contentText.setText(Html.fromHtml(welcomeMessage, Html.FROM_HTML_MODE_LEGACY));
            return;
        }
        if (context == null) {
            RcsLog.logError(TAG, "setWelcomeContent context is null.");
            return;
        }
        Resources resources = context.getResources();
        if (resources == null) {
            RcsLog.logError(TAG, "setWelcomeContent resource is null");
            return;
        }
        contentText.setText(resources.getText(R.string.rcs_bootstrap_welcome_content));
    }

    /**
     * Only stores the text; it shows the next time page 1 is drawn.
     */
    public void setWelcomeMessage(String message) {
        RcsLog.logInfoFormatIfEnabled(TAG, "setWelcomeMessage message is empty %{public}b", TextUtils.isEmpty(message));
        welcomeMessage = message;
    }

    /**
     * Each call starts a new thread, and the result arrives through updateHandler as
     * SYNC_PROTOCOL_NAME.
     */
    public final void loadProtocolName() {
        Thread loadThread = new ProtocolLoadThread();
        loadThread.start();
    }

    /**
     * Forward goes 1 to 2, or 1 to 3 when enriched calling is off, and stops at 4. Back decrements
     * from page 4 or whenever enriched calling is on; otherwise, with welcome on, it jumps
     * straight to 1. Example: welcome on and enriched off gives 1 to 3 forward and 3 to 1 back.
     * The view is redrawn even when state did not change.
     */
    public final void moveStep(boolean forward) {
        if (forward) {
            if (state < 4) {
                // Skip the enriched calling page when that feature is disabled.
                if ((!enrichedCallingEnabled) && (this.state == 1)) {
                    this.state++;
                }
                this.state++;
            }
        } else if ((this.state > 3) || (enrichedCallingEnabled)) {
            this.state--;
        } else if (welcomeEnabled) {
            this.state = 1;
        } else {
            RcsLog.logInfoIfEnabled(TAG, "invalid case");
        }
        refreshView();
    }

    /**
     * Colours come from contentText's resources rather than context, so this still works after
     * release. An unclickable button is also skipped by TextColorTouchListener, so a press does
     * not recolour it.
     */
    public final void setNextButtonEnabled(boolean enabled) {
        if (enabled) {
            rightButton.setClickable(true);
            rightButtonText.setTextColor(contentText.getResources().getColor(R.color.color_accent));
        } else {
            rightButton.setClickable(false);
            rightButtonText.setTextColor(contentText.getResources().getColor(R.color.color_text_4c));
        }
    }

    /**
     * Redraws nothing when context or resources are missing or when state is outside 1 to 4.
     */
    public final void refreshView() {
        if (context == null) {
            RcsLog.logInfoIfEnabled(TAG, "updateViewState context is null.");
            return;
        }
        Resources resources = context.getResources();
        if (resources == null) {
            RcsLog.logInfoIfEnabled(TAG, "updateViewState resource is null");
            return;
        }
        if ((state < 1) || (state > 4)) {
            RcsLog.logInfoIfEnabled(TAG, "updateViewState error state:" + state);
            return;
        }
        showViewForState(resources);
    }

    /**
     * Gives press feedback by recolouring the button's text on down and restoring it on up or
     * cancel. It returns false so the click is still delivered.
     */
    public static class TextColorTouchListener implements View.OnTouchListener {

        public Context context;
        public HwTextView textView;

        public TextColorTouchListener(Context context, HwTextView textView) {
            this.context = context;
            this.textView = textView;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (view == null || event == null || textView == null || context == null || !view.isClickable()) {
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                textView.setTextColor(context.getResources().getColor(R.color.magic_accent_inverse));
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                textView.setTextColor(context.getResources().getColor(R.color.color_accent));
            } else {
                RcsLog.logDebug(TAG, "All possibilities listed, no else needed");
            }
            return false;
        }
    }

    public class ProtocolLoadThread extends Thread {
        @Override
        public void run() {
            // Runs off the UI thread; the handler message moves the follow-up to the handler's
            // looper.
            protocolName = ConfigReader.getString("hn_rcs_protocol");
            updateHandler.sendEmptyMessage(SYNC_PROTOCOL_NAME);
        }
    }

    /**
     * applyTextPaint colours the link with the accent colour and no underline. reset is the method
     * that forwards to onProtocolClicked.
     */
    public class ProtocolClickableSpan implements TextStyler {
        @Override
        public void applyTextPaint(TextPaint tp) {
            if (context == null || tp == null) {
                return;
            }
            tp.setColor(context.getResources().getColor(R.color.color_accent));
            tp.setUnderlineText(false);
        }

        @Override
        public void reset() {
            if (callback != null) {
                callback.onProtocolClicked();
            }
        }
    }

    /**
     * On page 4 the checkbox directly enables or disables the close button.
     */
    public class AgreementCheckListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            setNextButtonEnabled(isChecked);
        }
    }
}
