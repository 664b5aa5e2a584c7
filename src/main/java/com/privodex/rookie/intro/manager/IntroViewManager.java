/*
 * Builds and drives the layered view stack of a five-page intro screen inside one RelativeLayout:
 * a video texture band at the top, a resized background strip below it, a transparent ViewPager, a
 * page indicator and a dimming overlay. The constructor sizes every part from the display's short
 * and long sides. The host then forwards pager callbacks to actionPageScrolled and
 * actionPageSelected. Scrolling from the page before the last stretches the video toward full
 * screen and cross-fades the indicator, page text and overlay. The first selection of index 4
 * builds the logo, start text and camera button, animates them in, then removes the pager.
 */
package com.privodex.rookie.intro.manager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.ui.JBTextureLayout;
import com.privodex.rookie.intro.adapter.IntroPagerAdapter;
import com.privodex.rookie.intro.ui.IntroCircleAnimatedView;
import com.privodex.rookie.intro.ui.IntroCircleView;
import com.privodex.rookie.intro.ui.IntroIndicatorView;
import com.privodex.rookie.intro.ui.IntroNonExtraSpaceTextView;
import com.privodex.rookie.intro.ui.fragment.TextFragment;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class IntroViewManager {

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // member variable

    private static final String TAG = "IntroViewManager";

    /**
     * Holds the instance made by the most recent newManager call; it is null until then, and
     * release does not clear it.
     */
    private static IntroViewManager sharedInstance = null;

    /**
     * Every other view hangs from this layout; children added later draw above earlier ones, so
     * the add order in the constructor decides the stacking.
     */
    private RelativeLayout rootLayout;                          // 메인(최상위) 뷰

    private ViewPager viewPagerView;                            // 1~4 까지의 뷰를 감싸고 있는 뷰패저 pagerView
    /**
     * Its count decides which position actionPageScrolled treats as the page before the last.
     */
    private IntroPagerAdapter viewPagerAdapter;

    private IntroIndicatorView  indicatorView;                  // 페이지 인디케이터

    /**
     * Full-screen black overlay whose colour alpha is 64 of 255; its view alpha starts at 0 and
     * climbs to 1 as the indicator fades during the last scroll.
     */
    private View backgroundLayout;                              // 페이지가 넘어가면서 투명도가 증가하는 레이아웃

    /**
     * This field and the next five are built only by addLastPage, on the first selection of index
     * 4, so they are null before then.
     */
    private ImageView logoView;                                 // Rookiecam 로고 이미지
    private IntroNonExtraSpaceTextView startMessageTextView;    // Start 텍스트뷰
    private LinearLayout lastLayout;                            // 5번째 페이지에 로고와 스타트 텍스트뷰를 감싸고 있는 레이아웃

    private RelativeLayout startButtonLayout;                   // 카메라 버튼 애니메이션 뷰들 담고있는 레이아웃
    private IntroCircleView circleView;                         // 카메라 버튼 서클 이미지뷰
    private IntroCircleAnimatedView circleAnimatedView;         // 카메라 버튼 서클 애니메이션 뷰


    /**
     * Starts at introVideoWidth by introVideoHeight and is later resized by topTextureViewScroll,
     * up to the whole display; it holds topTextureLayout.
     */
    private RelativeLayout topTextureFrameView;                 // 비디오가 재생될 텍스쳐 레이아웃
    /**
     * Fills the strip below the video band, the long side minus introVideoHeight tall, and is the
     * bottom-most child of rootLayout.
     */
    private RelativeLayout bottomTextureFrameView;

    /**
     * Shows intro_bg after resizeBitmap has fitted it to exactly that strip.
     */
    private ImageView bottomImageView;

    /**
     * Receives its scale matrix and size from updateTextureViewSize and topTextureViewScroll; it
     * is built with the bitmap from the raw rookiecam_intro resource, which is null if decoding
     * threw.
     */
    private JBTextureLayout topTextureLayout;                   // 상단 텍스쳐 레이아웃

    /**
     * Only set to null in release; both scaling methods build their own local Matrix.
     */
    private Matrix matrix;

    /**
     * Fixed at 960 by 640 by setOriginalVideoSize; the scaling methods use these to derive how far
     * to stretch the texture horizontally.
     */
    private float videoWidth;                               // 비디오가 원본 비디오 사이즈
    private float videoHeight;

    /**
     * Given its data source in initMediaData but not prepared or started here; releaseMediaPlayer
     * stops, frees and nulls it, and release leaves it alone.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Closed right after setDataSource returns; MediaPlayer lets the caller close the descriptor
     * once that call is done.
     */
    private AssetFileDescriptor assetFileDescriptor;

    /**
     * Height of the video band, computed in initValue; the strip below it is always the display's
     * long side minus this value.
     */
    private int introVideoHeight;
    /**
     * Set to the display's short side, so the band spans the full width in portrait.
     */
    private int introVideoWidth;

    // 마지막 페이지 애니메이션이 끝나면 뷰페이저를 제거하고 스크롤 처리를 막기 위해 별도로 선언
    private boolean viewPagerNonTouch = false;                  // (관리용) 뷰페이저 터치 제어용

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // constructor

    public static void newManager(Context context, FragmentManager fm) {
        // Each call builds a fresh manager and replaces the shared one; views of an earlier
        // instance are not detached here.
        sharedInstance = new IntroViewManager(context, fm);
    }

    /**
     * Returns null before the first newManager call.
     */
    public static IntroViewManager getManager() {
        return sharedInstance;
    }

    /**
     * The init calls depend on this order: initValue sets introVideoWidth, introVideoHeight,
     * videoWidth and videoHeight, which initIndicatorView and initTextureView read for margins,
     * sizes and the texture scale.
     */
    private IntroViewManager(Context context, FragmentManager fm) {

        // 기본 값 설정
        initValue(context);

        // 트랜지션에 필요한 미디어 데이터 설정
        initMediaData(context);

        // 메인 최상위 뷰
        initRootLayout(context);

        // 뷰페이저뷰 생성 (1~4페이지)
        initViewPagerView(context, fm);

        // 뷰페이저뷰 상단에 위치할 인디케이터
        initIndicatorView(context);

        // 트랜지션에 필요한 텍스쳐 뷰 생성
        initTextureView(context);

        // 풀 스크린 레이아웃 생성
        initBackgroundLayout(context);


        // 뷰들 하나의 레이아웃으로 감싸서 add 해야함
        rootLayout.addView(bottomTextureFrameView);
        // Stacking from bottom to top is strip, pager, indicator, video frame, overlay: the video
        // frame covers the pager's top band and the overlay dims everything beneath it.
        rootLayout.addView(viewPagerView);
        rootLayout.addView(indicatorView);
        rootLayout.addView(topTextureFrameView);
        rootLayout.addView(backgroundLayout);

    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // user action definition

    // 뷰들 해제 설정 (rootLayout 기준 child 제거)
    public void release() {

        // Detaches children from the pager, the two last-page layouts and finally the root; the
        // null and child-count checks let it run before the last page exists or a second time.
        matrix = null;

        // 뷰페이저뷰 제거
        if( viewPagerView != null ) {
            viewPagerView.removeAllViews();
        }

        // 마지막 페이지에 들어간 뷰들 다 제거
        if( lastLayout != null && lastLayout.getChildCount() > 0 ) {
            lastLayout.removeAllViews();
        }

        // 서클뷰들 다 제거
        if( startButtonLayout != null && startButtonLayout.getChildCount() > 0 ) {
            startButtonLayout.removeAllViews();
        }

        // 뷰 전체 다 제거
        if( rootLayout != null && rootLayout.getChildCount() > 0 ) {
            rootLayout.removeAllViews();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // initialize

    ////////////////////////////////////////////////////////////////////////////////
    // introFragment initialize

    // 기본 값 설정
    private void initValue(Context context) {

        // 아래 공백 최소 크기 설정
        // 비디오 뷰 (레이아웃) 의 사이즈는 화면 너비에 1.1배를 곱한 값
        int minimumBottomSpace = (int) JBResource.getDimension("intro_bottom_min_height_size");
        Log.i(TAG, "minimumBottomSpace : " + minimumBottomSpace);

        // The band is 1.1 times the short side unless that leaves less than minimumBottomSpace
        // below; e.g. short 1080 and long 1920 give 1188, while short 720, long 1280 and a 600 px
        // minimum give 792 + 600 = 1392 > 1280, so the height becomes 1280 - 600 = 680.
        float videoViewRatio = 1.1f;
        int shouldHeight = (int) ((((int)JBDevice.getDisplaySize().getShortLength()) * videoViewRatio));

        if( (shouldHeight + minimumBottomSpace) > (int)JBDevice.getDisplaySize().getLongLength() ) {

            introVideoHeight = ((int)JBDevice.getDisplaySize().getLongLength()) - minimumBottomSpace;

        } else {

            introVideoHeight = (int) ( (((int)JBDevice.getDisplaySize().getShortLength()) * videoViewRatio) );
        }



        introVideoWidth = ((int)JBDevice.getDisplaySize().getShortLength());

        Log.i("FirstFragment", "introVideoHeight : " +  introVideoHeight);


        // 비디오 원본 사이즈 설정
        setOriginalVideoSize(context);
    }

    // 트랜지션에 필요한 미디어 데이터 설정
    public void initMediaData(Context context) {

        // 비디오 재생에 필요한 초기화
        mediaPlayer = new MediaPlayer();
        // A raw resource sits inside the APK, so the player gets the file descriptor plus this
        // resource's start offset and length instead of a path.
        assetFileDescriptor = context.getResources().openRawResourceFd(JBResource.getId("raw", "rookiecam"));

        try {
            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            assetFileDescriptor.close();
        } catch (IOException e) {
            // On failure the trace is printed and the player is left without a data source.
            e.printStackTrace();
        }

    }

    // 메인 최상위 뷰
    private void initRootLayout(Context context) {

        this.rootLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams rootViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.rootLayout.setLayoutParams(rootViewParams);
    }

    // 뷰페이저뷰 생성 (1~4페이지)
    private void initViewPagerView(Context context, FragmentManager fm) {

        this.viewPagerView = new ViewPager(context);

        RelativeLayout.LayoutParams viewPagerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.viewPagerView.setLayoutParams(viewPagerParams);

        // The ViewPager needs a view id before the FragmentManager can attach page fragments to
        // it.
        this.viewPagerView.setId(JBFeature.generateViewId());
        this.viewPagerAdapter = new IntroPagerAdapter(fm);
        this.viewPagerView.setAdapter(this.viewPagerAdapter);

        // Transparent so the strip and video drawn beneath it show through the pages.
        this.viewPagerView.setBackgroundColor(Color.TRANSPARENT);
    }

    // 뷰페이저뷰 상단에 위치할 인디케이터
    private void initIndicatorView(Context context) {

        int indicatorSpacingPxSize = (int) JBResource.getDimension("intro_bottom_indicator_spacing");
        int indicatorSizePxSize = (int) JBResource.getDimension("intro_bottom_indicator_size");

        // The margin is 12% of the strip below the video, e.g. (1920 - 1188) * 0.12 = 87.84,
        // truncated to 87 px.
        int indicatorViewBottomMargin = (int) ((((int) JBDevice.getDisplaySize().getLongLength()) - introVideoHeight) * 0.12);

        this.indicatorView = new IntroIndicatorView(context, 5, indicatorSizePxSize, indicatorSpacingPxSize);

        RelativeLayout.LayoutParams indicatorViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Anchored to bottom centre, so it sits inside the strip under the video band.
        indicatorViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        indicatorViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        indicatorViewParams.setMargins(
                0,
                0,
                0,
                indicatorViewBottomMargin);

        this.indicatorView.setLayoutParams(indicatorViewParams);
    }

    // 트랜지션에 필요한 텍스쳐 뷰 생성 (비디오가 틀어질 텍스쳐 뷰)
    private void initTextureView(Context context) {


        // 캐처에 들어가기 전 화면을 비트맵형태로 가져옴 (raw 리소스)
        Bitmap backgroundBitmap = null;

        // If opening or decoding throws, the trace is printed and JBTextureLayout is built with a
        // null bitmap.
        try {
            InputStream inputStream = context.getResources().openRawResource(JBResource.getId("raw", "rookiecam_intro"));
            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
            backgroundBitmap = BitmapFactory.decodeStream(bufferedInputStream);
        } catch (Exception e) {
            e.printStackTrace();
        }


        this.topTextureLayout = new JBTextureLayout(context, backgroundBitmap);


        this.bottomImageView = new ImageView(context);

        RelativeLayout.LayoutParams bottomImageViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.bottomImageView.setLayoutParams(bottomImageViewParams);




        Bitmap introBackgroundBitmap = BitmapFactory.decodeResource(context.getResources(), JBResource.getId("drawable", "intro_bg"));

        // Fitted to the strip exactly: introVideoWidth wide and long side minus introVideoHeight
        // tall, the same size as bottomTextureFrameView.
        bottomImageView.setImageBitmap(
                resizeBitmap(
                        introBackgroundBitmap,
                        introVideoWidth,
                        ((int) JBDevice.getDisplaySize().getLongLength()) - introVideoHeight));



        // 최상위 비디오가 재생될 레이아웃
        this.topTextureFrameView = new RelativeLayout(context);

        // This frame and topTextureLayout both exist before the updateTextureViewSize call below,
        // which sets the layout's matrix and then replaces both views' params with plain ones of
        // the same size and no rules; with no rules RelativeLayout still places the frame at the
        // top left.
        RelativeLayout.LayoutParams topTextureFrameParams = new RelativeLayout.LayoutParams(introVideoWidth, introVideoHeight);
        topTextureFrameParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        this.topTextureFrameView.setLayoutParams(topTextureFrameParams);

        // 최상위 비디오뷰 사이즈 조정
        updateTextureViewSize(introVideoWidth, introVideoHeight);

        // 아래 배경 이미지가 있는 뷰
        bottomTextureFrameView = new RelativeLayout(context);

        // Aligned to the bottom so its top edge meets the bottom of the video band.
        RelativeLayout.LayoutParams bottomTextureParams = new RelativeLayout.LayoutParams(introVideoWidth, ((int)JBDevice.getDisplaySize().getLongLength()) - introVideoHeight);
        bottomTextureParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.bottomTextureFrameView.setLayoutParams(bottomTextureParams);

        topTextureFrameView.addView(topTextureLayout);

        bottomTextureFrameView.addView(bottomImageView);
    }

    // 풀 스크린 레이아웃 생성
    private void initBackgroundLayout(Context context) {

        this.backgroundLayout = new View(context);

        RelativeLayout.LayoutParams backgroundParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.backgroundLayout.setLayoutParams(backgroundParams);
        this.backgroundLayout.setBackgroundColor(Color.argb(64, 0, 0, 0));

        // 페이지가 넘어감에 따라 검은 배경이 점점 보이도록 처음에는 알파값 0 (안보임)
        this.backgroundLayout.setAlpha(0f);
    }


    ////////////////////////////////////////////////////////////////////////////////
    // lastPage initialize

    // 마지막 페이지에 들어가는 레이아웃
    private void initLastLayout(Context context) {

        // Takes RelativeLayout params because it is added straight to rootLayout, centred over the
        // whole screen; its children use LinearLayout params.
        this.lastLayout = new LinearLayout(context);

        RelativeLayout.LayoutParams lastLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lastLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        this.lastLayout.setLayoutParams(lastLayoutParams);

        // Vertical, so logo, start text and camera button stack top to bottom in the order
        // addLastPage adds them.
        this.lastLayout.setOrientation(LinearLayout.VERTICAL);
    }

    // 로고이미지
    private void initLogoView(Context context) {

        // All sizes come from dimension resources; the view is only made visible by the 300 ms
        // fade in showLastPageWithAnimate.
        int introLogoW = (int) JBResource.getDimension("intro_logo_image_width_size");
        int introLogoH = (int) JBResource.getDimension("intro_logo_image_height_size");

        int introLogoImageAndStartTextSpacing = (int) JBResource.getDimension("intro_logo_start_text_spacing");

        Drawable logo = JBResource.getDrawable("intro_logo");
        logo.setBounds(0, 0, introLogoW, introLogoH);

        this.logoView = new ImageView(context);
        this.logoView.setImageDrawable(logo);

        LinearLayout.LayoutParams logoViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The bottom margin is the gap between the logo and the start text under it.
        logoViewParams.setMargins(0, 0, 0, introLogoImageAndStartTextSpacing);
        logoViewParams.gravity = Gravity.CENTER_HORIZONTAL;
        this.logoView.setLayoutParams(logoViewParams);

        // 알파값 처음에 안보이도록 0
        this.logoView.setAlpha(0f);
    }

    // start 텍스트뷰
    private void initStartTextView(Context context) {

        int introStartTextAndStartBtnSpacing = (int) JBResource.getDimension("intro_start_text_start_button_spacing");

        this.startMessageTextView = new IntroNonExtraSpaceTextView(context);


        LinearLayout.LayoutParams startTextViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        startTextViewParams.setMargins(0, 0, 0, introStartTextAndStartBtnSpacing);
        startTextViewParams.gravity = Gravity.CENTER_HORIZONTAL;
        this.startMessageTextView.setLayoutParams(startTextViewParams);
        this.startMessageTextView.setText(JBResource.getString("intro_start"));
        // COMPLEX_UNIT_PX applies the intro_start_text_size value as pixels with no further
        // scaling.
        this.startMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, JBResource.getDimension("intro_start_text_size"));
        this.startMessageTextView.setTextColor(Color.WHITE);

        // 알파값 처음에 안보이도록 0
        this.startMessageTextView.setAlpha(0f);

    }

    // 카메라 버튼들 레이아웃
    private void initStartButtonLayout(Context context) {

        int introAnimationBigSize = (int) JBResource.getDimension("intro_animate_max_size");

        this.startButtonLayout = new RelativeLayout(context);

        // LinearLayout params because its parent is lastLayout; its alpha jumps to 0.6 when the
        // last-page animation starts.
        LinearLayout.LayoutParams startButtonLayoutParams = new LinearLayout.LayoutParams(introAnimationBigSize, introAnimationBigSize);
        startButtonLayoutParams.gravity = Gravity.CENTER;
        this.startButtonLayout.setLayoutParams(startButtonLayoutParams);

        // 알파값 처음에 안보이도록 0
        this.startButtonLayout.setAlpha(0f);

        int bottomCameraButtonSize = (int) JBResource.getDimension("intro_camera_start_button_size");

        this.circleAnimatedView = new IntroCircleAnimatedView(context);

        RelativeLayout.LayoutParams circleAnimatedViewParams = new RelativeLayout.LayoutParams(bottomCameraButtonSize, bottomCameraButtonSize);
        circleAnimatedViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.circleAnimatedView.setLayoutParams(circleAnimatedViewParams);

        this.circleView = new IntroCircleView(context);

        RelativeLayout.LayoutParams circleViewParams = new RelativeLayout.LayoutParams(bottomCameraButtonSize, bottomCameraButtonSize);
        circleViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.circleView.setLayoutParams(circleViewParams);


        // The animated circle is added first so the static circleView draws over it; both are
        // centred on the same point.
        this.startButtonLayout.addView(this.circleAnimatedView);
        this.startButtonLayout.addView(this.circleView);
    }


    ////////////////////////////////////////////////////////////////////////////////
    // add last_fragment

    // 마지막 페이지에 들어가는 뷰들 rootLayout 에 add 됨
    private void addLastPage() {

        // Runs only from actionPageSelected, guarded by lastLayout being null, so the last-page
        // views are created once, from the root's context.
        initLastLayout(this.rootLayout.getContext());
        initLogoView(this.rootLayout.getContext());
        initStartTextView(this.rootLayout.getContext());
        initStartButtonLayout(this.rootLayout.getContext());

        lastLayout.addView(logoView);
        lastLayout.addView(startMessageTextView);
        lastLayout.addView(startButtonLayout);

        // Added after the overlay, so the last page draws above every view the constructor added.
        rootLayout.addView(lastLayout);

    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // user action definition

    ////////////////////////////////////////////////////////////////////////////////
    // rootLayout

    public RelativeLayout getRootLayout() {
        return this.rootLayout;
    }


    ////////////////////////////////////////////////////////////////////////////////
    // viewPagerView

    public ViewPager getViewPager() {
        return this.viewPagerView;
    }


    ////////////////////////////////////////////////////////////////////////////////
    // textureLayout

    public JBTextureLayout getTopTextureLayout() {
        return this.topTextureLayout;
    }


    ////////////////////////////////////////////////////////////////////////////////
    // circleView

    public IntroCircleView getCircleView() {
        // Null until actionPageSelected has built the last page.
        return this.circleView;
    }


    ////////////////////////////////////////////////////////////////////////////////
    // topTextureFrameView

    public RelativeLayout getTopTextureFrameView() {
        return this.topTextureFrameView;
    }


    ////////////////////////////////////////////////////////////////////////////////
    // MediaPlayer

    public MediaPlayer getMediaPlayer() {
        // Null after releaseMediaPlayer.
        return mediaPlayer;
    }

    // 미디어 비디오의 원본 사이즈 설정 (고정값)
    private void setOriginalVideoSize(Context c) {

        // Fixed 3:2 size; the Context argument is not read.
        videoWidth = 960;
        videoHeight = 640;

    }

    // 비디오 텍스처 뷰 사이즈 조정
    public void updateTextureViewSize(float viewWidth, float viewHeight) {

        // After the normalising below, every branch ends with scaleY = 1 and scaleX = (viewHeight
        // / videoHeight) / (viewWidth / videoWidth); for a 1080 by 1188 view that is (1188/640) /
        // (1080/960) = 1.65. No branch matches only when a view side equals the video's and the
        // other is not larger, and then both stay 1.
        float scaleX = 1.0f;
        float scaleY = 1.0f;

        if (videoWidth > viewWidth && videoHeight > viewHeight) {
            scaleX = videoWidth / viewWidth;
            scaleY = videoHeight / viewHeight;
        } else if (videoWidth < viewWidth && videoHeight < viewHeight) {
            scaleY = viewWidth / videoWidth;
            scaleX = viewHeight / videoHeight;
        } else if (viewWidth > videoWidth) {
            scaleY = (viewWidth / videoWidth) / (viewHeight / videoHeight);
        } else if (viewHeight > videoHeight) {
            scaleX = (viewHeight / videoHeight) / (viewWidth / videoWidth);
        }

        // scaleY 를 1 로 맞추고 scaleX 를 같은 비율로 조정
        float scale = scaleY / 1.0f;
        // Dividing both by scaleY keeps their ratio; with 1.65 about the centre pivot, a 1080 by
        // 1188 frame maps to 1782 by 1188 px, the video's 3:2 ratio, with 351 px past each side
        // edge.
        scaleY /= scale;
        scaleX /= scale;

        // The pivot is the view centre, so the horizontal stretch spreads equally left and right.
        int pivotPointX = (int) viewWidth / 2;
        int pivotPointY = (int) viewHeight / 2;

        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, pivotPointX, pivotPointY);

        topTextureLayout.setTransform(matrix);
        topTextureLayout.setLayoutParams(new RelativeLayout.LayoutParams((int) viewWidth, (int) viewHeight));

        topTextureFrameView.setLayoutParams(new RelativeLayout.LayoutParams((int) viewWidth, (int) viewHeight));
    }

    // 비트맵 사이즈 비율에 맞게 조정하는 함수
    public Bitmap resizeBitmap(Bitmap bitmap, float width, float height) {

        Matrix matrix = new Matrix();

        float newScale = 0f; //the value to scale the image by
        // dx is never changed, so the image starts at the left edge; after width fitting it
        // already spans the whole width.
        int dx = 0; //the value to translate the image's x-axis position by
        float dy = 0f; //the value to translate the image's y-axis position by

        // Both branches reduce to width / bitmap.getWidth(): min/max when the bitmap is wider,
        // max/min otherwise, and 1 when the widths are equal, so the image is always fitted to the
        // target width.
        if(bitmap.getWidth() > width){
            newScale = Math.min(bitmap.getWidth(), width) / Math.max(bitmap.getWidth(), width);
        }else {
            newScale = Math.max(bitmap.getWidth(), width) / Math.min(bitmap.getWidth(), width);
        }

        // dy centres the scaled image vertically; e.g. a 720 by 600 bitmap into 1080 by 732 scales
        // by 1.5 to 900 px high, so dy = (732 - 900) / 2 = -84 and 84 px are cut from both top and
        // bottom.
        dy = (height - (bitmap.getHeight() * newScale)) / 2;
/*< set scale and translation value >*/
        Log.i(TAG, "dy : " + dy);

        matrix.setScale(newScale, newScale);
        // The translation is applied after the scale, so dy is in output pixels; both offsets are
        // rounded to whole pixels.
        matrix.postTranslate(Math.round(dx), Math.round(dy));
/*</ set scale and translation value >*/
/*< create new created scaled bitmap with the defined settings >*/
        Bitmap scaledBitmap = Bitmap.createBitmap((int)width, (int) height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.drawBitmap(bitmap, matrix, new Paint());
/*</ create new created scaled bitmap with the defined settings >*/

        return scaledBitmap;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Listener 동작

    // 스크롤 동작시 텍스쳐 스케일 조정, 백그라운드 알파 처리, 텍스트 프래그먼트 알파 처리
    public void actionPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        // 마지막 전 페이지에서 스크롤할 때만 상위 뷰 스케일링 (뷰페이저 제거 전까지)
        if (position == (viewPagerAdapter.getCount() - 2) && !viewPagerNonTouch) {


            // differenceHeight is the strip below the band, so the frame grows linearly with
            // positionOffset, e.g. 1188 + 732 * 0.5 = 1554 px halfway, approaching the full 1920
            // as the offset nears 1.
            int differenceHeight = ((int)JBDevice.getDisplaySize().getLongLength()) - introVideoHeight;

            // 스크롤 비율만큼 아래 공백 영역까지 높이 증가
            topTextureViewScroll(
                    (float) introVideoWidth,
                    introVideoHeight + differenceHeight * positionOffset);

            // Falls from 1 to 0 as the last page slides in, with the page width taken as the short
            // display side; e.g. 270 of 1080 px gives |270 - 1080| / 1080 = 0.75, so indicator and
            // page text sit at 0.75 and the overlay at 0.25.
            float alpha = (float) Math.abs(positionOffsetPixels - ((int)JBDevice.getDisplaySize().getShortLength()))
                    / ((int)JBDevice.getDisplaySize().getShortLength());

            // Clamped to 0..1 before being used as a view alpha.
            if (alpha < 0f) {
                alpha = 0f;
            } else if (alpha > 1.0f) {
                alpha = 1.0f;
            }

            // 인디케이터 알파 처리
            indicatorView.setAlpha(alpha);

            // 백그라운드 알파 처리
            backgroundLayout.setAlpha(1.0f - alpha);

            // 텍스트 프래그먼트 알파 처리
            TextFragment fragment = (TextFragment) viewPagerView.getAdapter().instantiateItem(viewPagerView, position);

            // instantiateItem hands back the fragment at this position so its text fades with the
            // scroll; the cast requires that page to be a TextFragment.
            if (fragment != null) {
                fragment.setAlpha(alpha);
            }
        }
    }

    // 페이지 선택 시 인디케이터 갱신, 마지막 페이지에서 마지막 화면 추가
    public void actionPageSelected(int position) {

        // invalidate makes the indicator redraw with the new current page.
        indicatorView.setCurrentPage(position);
        indicatorView.invalidate();

        // 나중에 시작버튼에 adapter count 등으로 변수 지정 필요
        if (position == 4 && lastLayout == null) {

            // Index 4 is the fifth and last page. The last-page views are built on its first
            // selection only.
            addLastPage();

            // Runs the fade-in on the UI thread 100 ms after the new views were added to
            // rootLayout.
            lastLayout.postDelayed(new Runnable() {
                @Override public void run() {
                    showLastPageWithAnimate();
                }
            }, 100);
        }
    }

    // 미디어 플레이어 소멸
    public void releaseMediaPlayer() {
        // The null check and the nulling make later calls do nothing; getMediaPlayer returns null
        // afterwards.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    // 텍스쳐 뷰의 스크롤 조정
    public void topTextureViewScroll(float viewWidth, float viewHeight) {

        // Same scaling as updateTextureViewSize, applied on each scroll frame with the growing
        // height; e.g. 1080 by 1554 gives scaleX = (1554/640) / (1080/960) ≈ 2.16, and the full
        // 1080 by 1920 display gives 2.67, so the video keeps its 3:2 ratio as it grows.
        float scaleX = 1.0f;
        float scaleY = 1.0f;

        if (videoWidth > viewWidth && videoHeight > viewHeight) {
            scaleX = videoWidth / viewWidth;
            scaleY = videoHeight / viewHeight;
        } else if (videoWidth < viewWidth && videoHeight < viewHeight) {
            scaleY = viewWidth / videoWidth;
            scaleX = viewHeight / videoHeight;
        } else if (viewWidth > videoWidth) {
            scaleY = (viewWidth / videoWidth) / (viewHeight / videoHeight);
        } else if (viewHeight > videoHeight) {
            scaleX = (viewHeight / videoHeight) / (viewWidth / videoWidth);
        }

        // scaleY 를 1 로 맞추고 scaleX 를 같은 비율로 조정
        float scale = scaleY / 1.0f;
        scaleY /= scale;
        scaleX /= scale;


        int pivotPointX = (int) viewWidth / 2;
        int pivotPointY = (int) viewHeight / 2;

        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, pivotPointX, pivotPointY);

        topTextureLayout.setTransform(matrix);
        topTextureLayout.setLayoutParams(new RelativeLayout.LayoutParams((int) viewWidth, (int) viewHeight));

        topTextureFrameView.setLayoutParams(new RelativeLayout.LayoutParams((int) viewWidth, (int) viewHeight));
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    // animation 동작

    // 마지막 페이지 넘어갔을 때 화면 보여주기 애니메이션 (Start 텍스트, RookieCam 이미지, 하단 버튼) 들 한번에 애니메이션 적용
    private void showLastPageWithAnimate() {

        // With a single value, ofFloat animates from the view's current alpha, 0 from init, up to
        // 1.
        Animator logoViewAlphaAnimator = ObjectAnimator.ofFloat(logoView, "alpha", 1f);
        logoViewAlphaAnimator.setDuration(300);

        Animator startMessageTextViewAlphaAnimator = ObjectAnimator.ofFloat(startMessageTextView, "alpha", 1f);
        startMessageTextViewAlphaAnimator.setDuration(300);

        // 서클뷰 x, y 스케일 1.2 -> 1.0
        Animator scaleUpAnimatorX = ObjectAnimator.ofFloat(circleView, "scaleX", 1.2f, 1f);
        // The circle snaps to 1.2 and settles to 1 in 150 ms, half the 300 ms of the fades.
        scaleUpAnimatorX.setDuration(150);
        Animator scaleUpAnimatorY = ObjectAnimator.ofFloat(circleView, "scaleY", 1.2f, 1f);
        scaleUpAnimatorY.setDuration(150);

        AnimatorSet animation = new AnimatorSet();
        // The set ends when its longest children, the 300 ms fades, end, and only then does
        // onAnimationEnd run.
        animation.playTogether(logoViewAlphaAnimator, startMessageTextViewAlphaAnimator, scaleUpAnimatorX, scaleUpAnimatorY);
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The camera button container jumps from 0 to 0.6 at once instead of fading, and
                // stays there.
                startButtonLayout.setAlpha(0.6f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                startCircleAnimatedView();

                // Grows the video to the whole display, short side by long side, over the area the
                // pager and bottom strip used.
                topTextureViewScroll(((int)JBDevice.getDisplaySize().getShortLength()), ((int)JBDevice.getDisplaySize().getLongLength()));

                // Set before the pager goes so that any later scroll callback no longer resizes
                // the video or changes the alphas.
                viewPagerNonTouch = true;

                // Once the pager is removed, the video, strip, indicator, overlay and last-page
                // layout stay in the root.
                rootLayout.removeView(viewPagerView);
            }
        });
        animation.start();
    }


    // 하단 link 버튼 애니메이션들
    private void startCircleAnimatedView() {

        // Both animators target circleAnimatedView with the same 1.4f argument: this one drives
        // its alpha to 0, the next its scale to 1.3 on both axes, so the ring grows as it fades.
        ObjectAnimator fadeOutAnimator = (ObjectAnimator) JBAnimator.animateView(circleAnimatedView, 1.4f, new JBAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View v, List<PropertyValuesHolder> targetHolders) {
                targetHolders.add(JBAnimator.getAlphaHolder(0.0f));
            }
        });
        // Repeats without end, like the scale animator below.
        fadeOutAnimator.setRepeatCount(ObjectAnimator.INFINITE);

        ObjectAnimator scaleUpAnimator = (ObjectAnimator) JBAnimator.animateView(circleAnimatedView, 1.4f, new JBAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View v, List<PropertyValuesHolder> targetHolders) {
                List<PropertyValuesHolder> list = JBAnimator.getScaleXYHolder(1.3f, 1.3f);

                // The returned list must hold at least two holders; the first two are both added
                // so X and Y scale together.
                targetHolders.add(list.get(0));
                targetHolders.add(list.get(1));
            }
        });
        scaleUpAnimator.setRepeatCount(ObjectAnimator.INFINITE);

    }

}
