/*
 * Records spoken Chinese, shows the recognized text, asks a translation service for English and
 * reads that English aloud. The engine field picks one of two speech backends, and every start,
 * stop, cancel and release helper branches on it. A tap on the record button toggles the idle flag
 * between starting and stopping a recording, and recognizer callbacks also end the recording UI on
 * end of speech or error. Recognized text goes to translate, whose success callback writes the
 * English and starts speech synthesis. Engines are set up in onCreate, cancelled in onPause and
 * released in onDestroy.
 */
package com.syridex.englishnew.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syridex.rx.ApiCallback;
import com.syridex.common.prefs.PrefsHelper;
import com.syridex.common.util.DensityUtil;
import com.syridex.common.util.ResourceUtil;
import com.syridex.core.activity.BaseActivity;
import com.syridex.core.bean.TranslateResult;
import com.syridex.core.data.json.IatResultParser;
import com.syridex.core.speech.BaiduSpeechHelper;
import com.syridex.core.speech.XfSpeechHelper;
import com.syridex.core.ui.voiceline.VoiceLineView;
import com.syridex.network.ApiRequest;
import com.syridex.network.ApiUrls;
import com.syridex.zuoyehe.R;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves the back, help and record buttons and the translation text view.
 */
public class ChatNewActivity extends BaseActivity implements View.OnClickListener {
    private final String imageUrl = "https://img.cdn.example/doc/e8798cdb9fe93b559098177fc823e42f8eb83622_81cea6.png@300w_1x.png";
    private final String soundPath = "sound/ForeignSpeaking.mp3";

    private TextView inputText;
    private TextView transText;
    private VoiceLineView voiceLine;
    private ImageView recordButton;

    /**
     * Compared with "baidu" or "xf" by every speech method; any other value makes them do nothing.
     * It must be assigned before initSpeech runs.
     */
    private String engine;

    private final int mode = 0;
    /**
     * True while no recording runs; onClick reads it to choose start or stop, startRecordUi clears
     * it and stopRecordUi sets it.
     */
    private boolean idle = true;

    // Recognized text segments keyed by their sentence number
    private static HashMap<String, String> recognizedSegments = new LinkedHashMap<>();

    /**
     * Built during activity construction, so its runnables run on the main thread.
     */
    private Handler handler = new Handler();

    @Override
    protected boolean isTitleBarEnabled() {
        return false;
    }

    /**
     * Order matters: engine must be set before initSpeech, and views bound before the delayed
     * sizing code reads them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_chat_new);

        engine = "xf";
        initViews();
        initSpeech();
        initData();

        // The 100 ms delay lets the first layout pass finish, so getWidth and getHeight return
        // measured sizes rather than 0.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Ratios of the measured size to the constants 644 and 381 scale each padding
                // below; e.g. a box 966 px wide gives wRatio 1.5, so the left padding is (int)(50
                // * 1.5) = 75 px.
                float wRatio = inputText.getWidth() / (float)644;
                float hRatio = inputText.getHeight() / (float)381;
                inputText.setPadding((int)(50 * wRatio), (int)(50 * hRatio), (int)(70 * wRatio), (int)(200 * hRatio));
                inputText.setText("点击下面的麦克风按钮开始说话，小外教会帮你翻译成英文！");

                // Width and height use different ratios, so the button stays square only when
                // wRatio equals hRatio.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) recordButton.getLayoutParams();
                lp.bottomMargin = (int)(44 * hRatio);
                lp.width = (int)(126 * wRatio);
                lp.height = (int)(126 * hRatio);
                recordButton.setLayoutParams(lp);

                // The translation box is scaled against its own constants, 647 and 401, reusing
                // the same two variables.
                wRatio = transText.getWidth() / (float)647;
                hRatio = transText.getHeight() / (float)401;
                transText.setPadding((int)(50 * wRatio), (int)(80 * hRatio), (int)(50 * wRatio), (int)(50 * hRatio));
                transText.setText("Hello, my best friend!");

                // A linear interpolator keeps the halo turning at a constant speed.
                Animation anim = AnimationUtils.loadAnimation(ChatNewActivity.this, R.anim.rotate_anim);
                anim.setInterpolator(new LinearInterpolator());
                View haloImage = findViewById(R.id.teach_image_halo);
                haloImage.startAnimation(anim);
            }
        }, 100);
    }

    /**
     * Both text views scroll for long text, and the translation view is clickable so a tap replays
     * its English.
     */
    private void initViews() {
        inputText = (TextView) findView(R.id.tv_input);
        transText = (TextView) findView(R.id.tv_trans);
        voiceLine = (VoiceLineView) findView(R.id.voiceline);
        transText.setOnClickListener(this);
        inputText.setMovementMethod(ScrollingMovementMethod.getInstance());
        transText.setMovementMethod(ScrollingMovementMethod.getInstance());

        recordButton = (ImageView) findView(R.id.btn_record);
        recordButton.setOnClickListener(this);

        findView(R.id.btn_back).setOnClickListener(this);
        findView(R.id.btn_help).setOnClickListener(this);
    }

    /**
     * The baidu branch registers long-lived listeners here; the xf branch only initializes,
     * because its listeners are passed on each startListening and startSpeaking call.
     */
    private void initSpeech() {
        if (engine.equals("baidu")) {
            BaiduSpeechHelper.initRecognizer(this);
            BaiduSpeechHelper.initSynthesizer(this);

            //设置监听器
            BaiduSpeechHelper.recognizer.setRecognitionListener(new RecognitionListener() {
                @Override
                public void onReadyForSpeech(Bundle params) {

                }

                @Override
                public void onBeginningOfSpeech() {
                    com.syridex.core.LogUtil.log("开始说话");
                }

                @Override
                public void onRmsChanged(float rmsdB) {

                }

                @Override
                public void onBufferReceived(byte[] buffer) {

                }

                // Resets the button so the next tap starts a new recording.
                @Override
                public void onEndOfSpeech() {
                    com.syridex.core.LogUtil.log("结束说话");
                    stopRecordUi();

                }

                // Maps SpeechRecognizer error codes to a Chinese label for the log and then
                // appends the code, so an unlisted code logs only ":" and the number; the
                // recording UI is reset in every case.
                @Override
                public void onError(int error) {
                    StringBuilder sb = new StringBuilder();
                    switch (error) {
                        case SpeechRecognizer.ERROR_AUDIO:
                            sb.append("音频问题");
                            break;
                        case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                            sb.append("没有语音输入");
                            break;
                        case SpeechRecognizer.ERROR_CLIENT:
                            sb.append("其它客户端错误");
                            break;
                        case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                            sb.append("权限不足");
                            break;
                        case SpeechRecognizer.ERROR_NETWORK:
                            sb.append("网络问题");
                            break;
                        case SpeechRecognizer.ERROR_NO_MATCH:
                            sb.append("没有匹配的识别结果");
                            break;
                        case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                            sb.append("引擎忙");
                            break;
                        case SpeechRecognizer.ERROR_SERVER:
                            sb.append("服务端错误");
                            break;
                        case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                            sb.append("连接超时");
                            break;
                    }
                    sb.append(":" + error);
                    com.syridex.core.LogUtil.log(sb.toString());
                    stopRecordUi();
                }

                // Only the first candidate in the result list is shown and translated.
                @Override
                public void onResults(Bundle data) {
                    //语音转文字返回结果
                    ArrayList<String> msgs = data.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                    inputText.setText(msgs.get(0));
                    translate(msgs.get(0));

                }

                @Override
                public void onPartialResults(Bundle partialResults) {

                }

                @Override
                public void onEvent(int eventType, Bundle params) {

                }
            });

            // Every synthesis callback is empty, so playback progress and errors are not tracked.
            BaiduSpeechHelper.synthesizer.setSpeechSynthesizerListener(new com.baidu.tts.client.SpeechSynthesizerListener() {
                @Override
                public void onSynthesizeStart(String s) {

                }

                @Override
                public void onSynthesizeDataArrived(String s, byte[] bytes, int i) {

                }

                @Override
                public void onSynthesizeFinish(String s) {

                }

                @Override
                public void onSpeechStart(String s) {

                }

                @Override
                public void onError(String s, com.baidu.tts.client.SpeechError info) {

                }

                @Override
                public void onSpeechProgressChanged(String s, int i) {

                }

                @Override
                public void onSpeechFinish(String s) {

                }
            });
        } else if (engine.equals("xf")) {
            XfSpeechHelper.initRecognizer();
            XfSpeechHelper.initSynthesizer();
        }
    }

    /**
     * The tips dialog appears only while the stored flag, keyed by this class's simple name, is
     * false; the flag is then stored as true so later resumes skip it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!PrefsHelper.getInstance().getBoolean(getClass().getSimpleName(), false)) {
            showTipsDialog();
            PrefsHelper.getInstance().putBoolean(getClass().getSimpleName(), true);
        }
    }

    /**
     * Size and content are set after show(), making the dialog full screen with the DensityUtil
     * dimensions and showing the inflated tips layout instead of default alert content. Outside
     * touches do not dismiss it; the close button does.
     */
    private void showTipsDialog() {
        final Dialog dialog = new AlertDialog.Builder(this, R.style.Dialog_FullScreen).create();
        View view = ResourceUtil.getInflater().inflate(R.layout.dialog_chat_tips, null);
        view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        params.width = DensityUtil.screenWidth;
        params.height = DensityUtil.screenHeight;
        window.setAttributes(params);
        window.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Stops recognition and playback whenever the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        cancelSpeech();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseEngine();
    }

    /**
     * Each record branch logs two analytics events before changing the UI and the engine. Tapping
     * the translation text speaks whatever English it currently shows.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        } else if (v.getId() == R.id.btn_help) {
            showTipsDialog();

        } else if (v.getId() == R.id.btn_record) {
            if (idle) {
                com.syridex.core.analytics.Analytics.onEvent(this, "bluefat_record_begin");
                com.syridex.core.analytics.Analytics.onEvent(this, "bluefat_record");
                startRecordUi();
                startListening();
            } else {
                com.syridex.core.analytics.Analytics.onEvent(this, "bluefat_record_stop");
                com.syridex.core.analytics.Analytics.onEvent(this, "record_stop");
                stopRecordUi();
                stopListening();
            }
        } else if (v.getId() == R.id.tv_trans) {
            startSpeaking();
        }
    }

    private void initData() {
    }

    /**
     * Because the map is static, clearing it also drops segments stored by any other instance of
     * this activity.
     */
    private void prepareRecord() {
        // a new utterance: the pieces of the earlier ones are dropped
        recognizedSegments.clear();
    }


    /**
     * Clears old segments, swaps in the stop icon with a breathing animation, shows the voice
     * line, empties the input text and marks a recording in progress.
     */
    private void startRecordUi() {
        prepareRecord();
        recordButton.setImageResource(R.drawable.dub_button_record_stop);
        recordButton.startAnimation(AnimationUtils.loadAnimation(ChatNewActivity.this, R.anim.breath_zoomin));
        voiceLine.setVisibility(View.VISIBLE);
        inputText.setText("");
        idle = false;
    }

    /**
     * May run more than once per recording (button tap, end of speech, error); each step gives the
     * same state when repeated.
     */
    private void stopRecordUi() {
        initData();
        recordButton.clearAnimation();
        recordButton.setImageResource(R.drawable.dub_button_record_start);
        voiceLine.setVisibility(View.INVISIBLE);
        idle = true;
    }

    /**
     * A fresh listener is passed on every start; volume updates drive the voice line and each
     * result chunk is passed to handleResult.
     */
    private void startXfListening() {
        XfSpeechHelper.recognizer.startListening(new RecognizerListener() {
            @Override
            public void onVolumeChanged(int i, byte[] bytes) {
                voiceLine.setVolume(i);
            }

            @Override
            public void onBeginOfSpeech() {

            }

            @Override
            public void onEndOfSpeech() {
                stopRecordUi();
            }

            @Override
            public void onResult(RecognizerResult recognizerResult, boolean b) {
                // The boolean marking the last chunk is ignored, so handleResult and a translation
                // request run for every chunk.
                handleResult(recognizerResult);
            }

            @Override
            public void onError(SpeechError speechError) {
                stopRecordUi();
            }

            @Override
            public void onEvent(int i, int i1, int i2, Bundle bundle) {

            }
        });
    }

    /**
     * Speaks the text shown in transText at call time; all callbacks are empty.
     */
    private void startXfSpeaking() {
        XfSpeechHelper.synthesizer.startSpeaking(transText.getText().toString(), new SynthesizerListener() {
            @Override
            public void onSpeakBegin() {

            }

            @Override
            public void onBufferProgress(int i, int i1, int i2, String s) {

            }

            @Override
            public void onSpeakPaused() {

            }

            @Override
            public void onSpeakResumed() {

            }

            @Override
            public void onSpeakProgress(int i, int i1, int i2) {

            }

            @Override
            public void onCompleted(SpeechError speechError) {

            }

            @Override
            public void onEvent(int i, int i1, int i2, Bundle bundle) {

            }
        });
    }

    /**
     * The recognition language is passed as an intent extra built fresh for each start.
     */
    private void startBaiduListening() {
        Intent intent = new Intent();
        putLanguage(intent);
        BaiduSpeechHelper.recognizer.startListening(intent);
    }

    private void startBaiduSpeaking() {
        BaiduSpeechHelper.synthesizer.speak(transText.getText().toString());
    }

    /**
     * "cmn-Hans-CN" is the BCP 47 tag for Mandarin in Simplified Chinese, China.
     */
    private void putLanguage(Intent intent) {
        intent.putExtra("language", "cmn-Hans-CN");
    }

    private void startListening() {
        if (engine.equals("baidu")) {
            startBaiduListening();
        } else if (engine.equals("xf")) {
            startXfListening();
        }
    }

    private void startSpeaking() {
        if (engine.equals("baidu")) {
            startBaiduSpeaking();
        } else if (engine.equals("xf")) {
            startXfSpeaking();
        }
    }


    /**
     * Ends audio capture with stopListening; cancelSpeech is the path that uses cancel and also
     * halts synthesis.
     */
    private void stopListening() {
        if (engine.equals("baidu")) {
            BaiduSpeechHelper.recognizer.stopListening();
        } else if (engine.equals("xf")) {
            XfSpeechHelper.recognizer.stopListening();
        }
    }

    private void cancelSpeech() {
        if (engine.equals("baidu")) {
            BaiduSpeechHelper.recognizer.cancel();
            BaiduSpeechHelper.synthesizer.stop();
        } else if (engine.equals("xf")) {
            XfSpeechHelper.recognizer.cancel();
            XfSpeechHelper.synthesizer.stopSpeaking();
        }
    }

    /**
     * Runs from onDestroy, after which the engine objects are not used by this activity.
     */
    private void releaseEngine() {
        if (engine.equals("baidu")) {
            BaiduSpeechHelper.release();
        } else if (engine.equals("xf")) {
            XfSpeechHelper.destroy();
        }
    }

    /**
     * Rebuilds the whole utterance from the segments received so far, keyed by the "sn" field of
     * each result JSON. E.g. sn "1" → "你好" then sn "2" → "朋友" shows and translates "你好朋友".
     */
    public void handleResult(RecognizerResult results) {
        String text = IatResultParser.parse(results.getResultString());
        String sn = null;

        // If parsing fails, sn stays null and the text is stored under the null key, which a
        // LinkedHashMap accepts.
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A repeated sn overwrites the earlier text but keeps its original position in the order.
        recognizedSegments.put(sn, text);

        // The LinkedHashMap iterates in insertion order, so segments join in the order they first
        // arrived.
        StringBuffer resultBuffer = new StringBuffer();
        for(String key : recognizedSegments.keySet()){
            resultBuffer.append(recognizedSegments.get(key));
        }

        // The input box and the translation both receive the full text so far, not just the newest
        // chunk.
        inputText.setText(resultBuffer.toString());
        translate(resultBuffer.toString());
    }

    /**
     * Sends action=translate with the Chinese as "cn", with caching off so a repeated phrase is
     * requested again; Gson parses the reply into TranslateResult and a loading indicator is
     * enabled.
     */
    private void translate(String text) {
        ApiRequest.create(ChatNewActivity.this, 2, ApiUrls.himiUrl)
                .setCache(false)
                .setType(new com.google.gson.reflect.TypeToken<TranslateResult>(){}.getType())
                .addParams("action", "translate", "cn", text)
                .execute(new ApiCallback<TranslateResult>() {
                    @Override
                    public void onSuccess(TranslateResult result) {
                        super.onSuccess(result);
                        // The English is written before startSpeaking because both speak methods
                        // read transText when called.
                        transText.setText(result.en);
                        startSpeaking();
                    }
                }.setShowLoading(true));
    }
}
