/*
 * Shows a full-screen dialog that plays a sequence of splash entries, images and videos, one after
 * another, and closes itself after the last. The constructor splits the pipe-separated contents
 * into entries and counts them. doShowSplash shows the dialog and calls DoShowNext, which moves a
 * shared index forward and posts a message to mHandler. The handler either runs a timed alpha
 * animation on the image view or starts the video view. The end of that animation, a finished
 * video or a video error calls DoShowNext again, and once the index passes the last entry the
 * dialog dismisses itself and records that the show finished.
 */
package com.game.main;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.VideoView;

import com.obrelin.autochessmini.R;

public class SplashDialog extends Dialog {

    public static final String TAG = "SplashDialog";

    /**
     * Called once the animation or playback step it was handed to has ended.
     */
    private interface AnimationCallBack{void onFinish();}

    private Context _context;
    /**
     * Raw contents as given, entries separated by '|'; an entry starting with 's' is an image, and
     * any other entry is handled as a video.
     */
    private String _showContents;
    /**
     * Entries split from _showContents; stays null when the contents are null or empty.
     */
    private String[] _showArray;
    /**
     * What-values of the messages handled by mHandler, together with SHOW_IMAGE and SHOW_VIDEO
     * below.
     */
    private static final int CLOSE              = 0x28;

    private static final int SHOW_IMAGE         = 0x7d0;
    private static final int SHOW_VIDEO         = 0x3e8;
    /**
     * Single bits; initShowDataFlag sets the lowest n of them for n entries of one kind, so at
     * most five entries of a kind are tracked.
     */
    private static final int FLAG_001           = 0x01;
    private static final int FLAG_002           = 0x02;
    private static final int FLAG_003           = 0x04;
    private static final int FLAG_004           = 0x08;
    private static final int FLAG_005           = 0x10;
    /**
     * Length in milliseconds of each fade; STOP_TIME is how long a shown image holds at full
     * opacity between its fades.
     */
    public  static final int SHOW_HIDE_TIME     = 1000;
    public  static final int STOP_TIME           = 2500;

    /**
     * Bit sets built from the image and video counts; SHOW_VIDEO clears one bit of _videoFlag for
     * each video it plays.
     */
    private int _imageFlag = 0;
    private int _videoFlag = 0;
    /**
     * Index of the entry on screen; -1 before the first, so the first DoShowNext moves it to 0.
     */
    private int _showIdx = -1;
    private boolean _bNeedDismiss = false;
    /**
     * Set to true once DoShowNext runs past the last entry.
     */
    private boolean _bShowFinish  = false;
    /**
     * Stores the flag and dismisses at once only if the sequence has already run past its last
     * entry; DoShowNext dismisses the dialog itself when the sequence ends, whatever this flag
     * holds.
     */
    public void setAutoDismiss(boolean bCanDismiss)
    {
        _bNeedDismiss = bCanDismiss;
        if (_bNeedDismiss && _bShowFinish)  //让自动闪屏完整播放
        {
            this.dismiss();
        }
    }

    /**
     * show() runs onCreate on the first show, which binds iv1 and vv1 and their listeners, so it
     * has to come before DoShowNext posts the first message that uses those views.
     */
    public void doShowSplash()
    {
        this.show();
        DoShowNext();
    }

    /**
     * Splits the contents on a literal '|' (escaped because split takes a regex) and counts
     * entries starting with 's' and with 'v'. For "s1|v1|v2" it counts one image and two videos,
     * giving _imageFlag 0x01 and _videoFlag 0x03.
     */
    private void initShowData ()
    {
        // Null or empty contents leave _showArray null; DoShowNext then does nothing, so no entry
        // is shown and the sequence never dismisses the dialog.
        if(_showContents == null || _showContents.length() == 0){
            return;
        }
        _showArray = _showContents.split("\\|");
        int imageCount = 0;
        int videoCount = 0;
        for (int i = 0; i < _showArray.length; i++ ){
            if(_showArray[i].startsWith("s")){
                imageCount++;
            }else if (_showArray[i].startsWith("v")) {
                videoCount++;
            }
        }

        _imageFlag = initShowDataFlag(_imageFlag, imageCount);
        _videoFlag = initShowDataFlag(_videoFlag, videoCount);

        Log.e("--FLAG--",("img "+_imageFlag)+" video "+_videoFlag);
    }

    /**
     * Parses the contents here, so the entry list and flags are ready before any show.
     */
    public SplashDialog(Context context, String showContents) {
        super(context, R.style.ilong_dialog_fullscreen);
        this._context = context;
        this._showContents = showContents;
        initShowData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before initDialogView, whose findViewById calls look up views in this layout.
        setContentView(R.layout.ilong_dialog_splash);
        // The window fills the screen.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);

        Window window = getWindow(); //全屏显示
        if (window != null) {
            // FLAG_FULLSCREEN hides the status bar.
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            View decorView = window.getDecorView();
            decorView.setPadding(0, 0, 0, 0);
            decorView.setBackgroundColor(Color.BLACK);
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
            attrs.height = WindowManager.LayoutParams.MATCH_PARENT;

            // From Android P on, the content may also extend into the display cutout on the short
            // edges, and the layout flags let it lay out under the system bars.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(lp);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }

            window.setAttributes(attrs);
        }


        initDialogView();
        initListener();
    }

    private void initDialogView() {

        iv1 = findViewById(R.id.iv1);
        vv1 = findViewById(R.id.vv1);

        // Both views start hidden; the handler makes visible the one the current entry needs.
        iv1.setVisibility(View.INVISIBLE);
        vv1.setVisibility(View.INVISIBLE);

        // A playback error skips to the next entry instead of stopping the sequence; it is handled
        // here, so the view's own error dialog and completion do not advance again.
        vv1.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e("Splash Video","onError:"+what+" "+extra);
                DoShowNext();
                return true;
            }
        });
        vv1.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                Log.e("Splash Video","onInfo "+what+" "+extra);
                return false;
            }
        });
        vv1.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.e("Splash Video","onPrepared");
            }
        });
        // A finished video moves on to the next entry.
        vv1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.e("Splash Video","onCompletion");
                DoShowNext();
            }

        });

        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    //显示下一张image或video
    private void DoShowNext()
    {
        // With no entries there is nothing to advance.
        if (_showArray == null)
            return;

        // Moving past the last entry ends the sequence: it marks the show finished and dismisses
        // the dialog, which is how the dialog closes after its last image or video.
        this._showIdx ++;
        if (_showIdx < 0 || _showIdx >= _showArray.length)
        {
            _bShowFinish = true;
            Log.e("-Splash-", "-------Auto Splash Dismiss----------");
            SplashDialog.this.dismiss();
            return;
        }

        Log.e("--DoShowNext--",_showArray[_showIdx]);
        // Entries starting with 's' become images; every other entry, an empty one included, is
        // played as a video. The step is posted to mHandler rather than run here, so it runs from
        // the message loop even when this is called from a media or animation callback.
        if (_showArray[_showIdx].startsWith("s"))
        {
            mHandler.sendEmptyMessage(SHOW_IMAGE);
        }else {
            mHandler.sendEmptyMessage(SHOW_VIDEO);
        }
    }

    private void initListener()
    {
        this.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes back-key events with a repeat count of zero, which covers a plain press
                // and its release, so the back key does not cancel the splash.
                return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
            }
        });
    }

    // 隐藏 ImageView 平滑过渡动画
    public void setHideAnimation(final View view,final AnimationCallBack callBack){
        if(null == view){

            return;
        }
        //透明度从不透明->到完全透明
        AnimationSet set = new AnimationSet(true);
        // Fades from opaque to transparent over SHOW_HIDE_TIME; fillAfter keeps the view
        // transparent until onAnimationEnd sets it GONE and calls the optional callback.
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(SHOW_HIDE_TIME);

        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
                if(callBack != null){
                    callBack.onFinish();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        set.addAnimation(animation);
        view.startAnimation(set);
    }

    //显示 ImageView 平滑过渡动画
    public void setShowAnimation(final View view,final AnimationCallBack callBack){
        if(null == view){

            return;
        }
        //透明度从完全透明 -> 到不透明
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        // Fades in over SHOW_HIDE_TIME, making the view visible as it starts; callBack is called
        // at the end without a null check, so it must be non-null.
        animation.setDuration(SHOW_HIDE_TIME);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                callBack.onFinish();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }

    private ImageView iv1;
    private VideoView vv1;



    /**
     * Stops any running playback before loading the new URI; start() may come before the view is
     * prepared, and playback begins once it is. The end of playback is reported through the
     * completion and error listeners set in initDialogView, which advance the sequence.
     */
    public void playVideo(VideoView vf,Uri uri,AnimationCallBack callBack)
    {
        if(vf.isPlaying()){
            vf.stopPlayback();
        }
        vf.setVideoURI(uri);
        vf.start();
    }

    /**
     * Runs one AnimationSet on the image with a timeline in milliseconds: a fade-in from 0 to 1000
     * when bShow, a hold at full opacity from 1000 to 3500, and, when bHide, a fade-out from 3500
     * to 4500. callBack, which must be non-null, fires at 3500 without bHide, or at 4500 with it
     * after the view is made invisible.
     */
    public void showImage(final ImageView imageView,final boolean bShow,final boolean bHide,final AnimationCallBack callBack) {
        if(null == imageView){
            return;
        }
        // Removes any animation left on the view before the new set starts.
        imageView.clearAnimation();

        imageView.setVisibility(View.VISIBLE);

        AnimationSet set1 = new AnimationSet(true);
        if (bShow) {
            AlphaAnimation animation1 = new AlphaAnimation(0f, 1f);
            animation1.setDuration(SHOW_HIDE_TIME);
            animation1.setFillAfter(true);
            set1.addAnimation(animation1);
        }

        // A constant-alpha animation that serves only as a timer: its start offset lets the
        // fade-in finish first, and without bHide its end is where callBack fires.
        AlphaAnimation animation2 = new AlphaAnimation(1f, 1f);
        animation2.setDuration(STOP_TIME);
        animation2.setFillAfter(true); //延时显示
        animation2.setStartOffset(SHOW_HIDE_TIME);
        animation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                if (!bHide) callBack.onFinish();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        set1.addAnimation(animation2); //展示延时时间

        if (bHide) {
            AlphaAnimation animation3 = new AlphaAnimation(1f, 0f);
            animation3.setDuration(SHOW_HIDE_TIME);
            animation3.setFillAfter(true);
            // Starts only after both the fade-in and the hold are over.
            animation3.setStartOffset(SHOW_HIDE_TIME + STOP_TIME);
            animation3.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    imageView.setVisibility(View.INVISIBLE);
                    callBack.onFinish();
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            set1.addAnimation(animation3);
        }
        imageView.startAnimation(set1);
    }

    /**
     * Sets the lowest count bits, one per entry: a count of 2 gives FLAG_001 + FLAG_002 = 0x03. A
     * count of 0 or above 5 returns flag unchanged, which is 0 when called from initShowData.
     */
    private int initShowDataFlag(int flag, int count){
        switch (count) {
            case 1:
                flag = 0x00 + FLAG_001;
                break;

            case 2:
                flag = 0x00 + FLAG_001 + FLAG_002;
                break;

            case 3:
                flag = 0x00 + FLAG_001 + FLAG_002 + FLAG_003;
                break;

            case 4:
                flag = 0x00 + FLAG_001 + FLAG_002 + FLAG_003 + FLAG_004;
                break;

            case 5:
                flag = 0x00 + FLAG_001 + FLAG_002 + FLAG_003 + FLAG_004 + FLAG_005;
                break;

            default:
                break;
        }
        return flag;
    }

    /**
     * Built with the Callback constructor and no looper, so it uses the looper of the thread that
     * constructs the dialog and runs each step there.
     */
    private Handler mHandler =new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.e(TAG, "msg.WHAT " + msg.what);

            Uri uri;
            boolean bHide = false;
            switch (msg.what) {
                // Dismisses only while the dialog is still showing.
                case CLOSE:
                    if (SplashDialog.this.isShowing()) SplashDialog.this.dismiss();
                    break;

                case SHOW_IMAGE:
                    vv1.setVisibility(View.INVISIBLE);
                    // The last entry is not faded out: its callback fires after the hold, and the
                    // DoShowNext it calls then dismisses the dialog.
                    if (_showIdx == _showArray.length - 1)
                        bHide = false;//最后一张不淡出
                    else bHide = true;
                    showImage(iv1,true, bHide, new AnimationCallBack() {
                        @Override
                        public void onFinish() {
                            DoShowNext();
                        }
                    });
                    break;

                case SHOW_VIDEO:
                    vv1.setVisibility(View.VISIBLE);
                    // Clears the lowest set bit among the first three, one per video: with
                    // _videoFlag 0x03 the first video leaves 0x02 and the second leaves 0x00.
                    if ((_videoFlag & FLAG_001) != 0) { //指示0000 0001
                        uri = Uri.parse("android.resource://" + _context.getPackageName() + "/" + R.raw.longyuanen);
                        _videoFlag = _videoFlag & (~FLAG_001); // 掩码 位与
                    } else if ((_videoFlag & FLAG_002) != 0) { //0000 0010
                        uri = Uri.parse("android.resource://" + _context.getPackageName() + "/" + R.raw.longyuanen);
                        _videoFlag = _videoFlag & (~FLAG_002);
                    } else {
                        uri = Uri.parse("android.resource://" + _context.getPackageName() + "/" + R.raw.longyuanen);
                        _videoFlag = _videoFlag & (~FLAG_003);
                    }

                    playVideo(vv1, uri, new AnimationCallBack() {
                        @Override
                        public void onFinish() {
                        }
                    });
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

}
