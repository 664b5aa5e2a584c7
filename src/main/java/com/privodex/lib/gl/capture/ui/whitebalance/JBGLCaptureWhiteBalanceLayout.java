/*
 * Builds a camera white-balance picker: a strip as wide as the display, with a translucent dark
 * background and one icon per white-balance mode other than UNKNOWN in a horizontal row. The
 * constructor sizes everything from dimension resources and creates the background and icon row.
 * It stacks the row over the background, starts hidden and swallows touches so nothing underneath
 * reacts. Tapping an icon turns its position in the row into a mode, reports it to the registered
 * listener, then moves the selected state to that icon through setCurrentType, which also updates
 * currentType. Icon positions, enum order and fromInt numbering must stay aligned for that round
 * trip to reach the right mode.
 */
package com.privodex.lib.gl.capture.ui.whitebalance;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.lib.gl.camera.JBGLCameraApiFeature;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.ui.JBStateImageView;

import java.util.ArrayList;

public class JBGLCaptureWhiteBalanceLayout extends RelativeLayout {

    private final String TAG = JBGLCaptureWhiteBalanceLayout.class.getSimpleName();

    // 배경색
    private final String BG_COLOR = "#0a0a0a";
    // 투명도
    private final float BG_OPACITY = 0.65f;
    // 비활성화 투명도
    private final float INACTIVATE_OPACIRTT = 0.3f;

    private ImageView bgView;
    private LinearLayout wbListLayout;
    /**
     * Icons in the order they were added to the row; a view's index here is what the click handler
     * converts to a mode and what setCurrentType compares against the enum values.
     */
    private ArrayList<ImageView> whiteBalanceViewList = new ArrayList<ImageView>();

    // white balance 를 위한 리스너 만들기
    private OnWhiteBalanceClickListener whiteBalanceListener;
    /**
     * Last mode passed to setCurrentType, starting at AUTO; the icon first shown as selected is
     * chosen from getDefaultWhiteBalanceMode in initWbView, independently of this starting value.
     */
    public JBGLCameraApiFeature.WhiteBalanceMode currentType = JBGLCameraApiFeature.WhiteBalanceMode.AUTO;
    public boolean shown = false;

    // 레이아웃에 들어온 터치 이벤트를 모두 소비하여 아래로 전달되지 않도록 처리
    private OnTouchListener noneLinstener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true consumes every touch that reaches this layout itself, so touches on
            // the strip go no further down.
            return true;
        }
    };

    private JBSize<Integer> wbLayoutSize;
    private JBSize<Integer> wbSize;
    /**
     * Six spacing values read in order; entry i becomes the left margin of the icon for enum
     * position i.
     */
    private ArrayList<Integer> iconSpacingList;


    //constructor
    public JBGLCaptureWhiteBalanceLayout( Context context ) {
        super(context);

        // Layout Size 초기화
        initViewSize();

        // 배경 Layout 생성
        initBgView( context);

        // white balance layout
        initWbView( context);

        // The background is added first so the icon row, added second, draws above it; both get
        // the same size, so they overlap exactly.
        addView( bgView);
        addView( wbListLayout);

        setVisibility( View.INVISIBLE);

        setOnTouchListener( noneLinstener);
    }

    public void release() {
    }

    private void initViewSize() {

        // Width spans the whole display; the height and the square icon side come from dimension
        // resources, truncated to int.
        wbLayoutSize = new JBSize<Integer>( JBDevice.getDisplaySize().width, (int) (JBResource.getDimension("capture_sub_wb_view_height")) );
        wbSize = new JBSize<Integer>( (int) JBResource.getDimension( "capture_sub_wb_icon_length" ), (int) JBResource.getDimension( "capture_sub_wb_icon_length" ) );

        iconSpacingList = new ArrayList<Integer>();
        iconSpacingList.add( (int) JBResource.getDimension( "capture_sub_wb_icon_spacing_1" ) );
        iconSpacingList.add( (int) JBResource.getDimension( "capture_sub_wb_icon_spacing_2" ) );
        iconSpacingList.add( (int) JBResource.getDimension( "capture_sub_wb_icon_spacing_3" ) );
        iconSpacingList.add( (int) JBResource.getDimension( "capture_sub_wb_icon_spacing_4" ) );
        iconSpacingList.add( (int) JBResource.getDimension( "capture_sub_wb_icon_spacing_5" ) );
        iconSpacingList.add( (int) JBResource.getDimension( "capture_sub_wb_icon_spacing_6" ) );
    }


    private void initBgView(Context context) {

        LayoutParams bgLayoutParams = new LayoutParams( wbLayoutSize.width, wbLayoutSize.height );
        bgView = new ImageView(context);
        bgView.setBackgroundColor( Color.parseColor( BG_COLOR) );
        // Alpha is set on the background view only, so the icons in the sibling row are dimmed
        // only by their own state alpha.
        bgView.setAlpha( BG_OPACITY);
        bgView.setLayoutParams( bgLayoutParams);
    }

    private void initWbView( Context context ) {

        LayoutParams wbListLayoutParams = new LayoutParams( wbLayoutSize.width, wbLayoutSize.height );
        wbListLayout = new LinearLayout( context);
        wbListLayout.setOrientation( LinearLayout.HORIZONTAL );
        // Centering splits whatever width setChildExtraSpacing does not hand out evenly between
        // the two ends of the row.
        wbListLayout.setGravity( Gravity.CENTER );
        wbListLayout.setLayoutParams( wbListLayoutParams);

        // match white balance view
        JBGLCameraApiFeature.WhiteBalanceMode[] whiteBalanceTypeValues = JBGLCameraApiFeature.WhiteBalanceMode.values();
        for ( int i = 0; i < whiteBalanceTypeValues.length; i++ ) {

            // UNKNOWN gets no icon; every other mode gets one, added in enum order.
            if( whiteBalanceTypeValues[i] != JBGLCameraApiFeature.WhiteBalanceMode.UNKNOWN ) {

                LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams( wbSize.width, wbSize.height );
                JBStateImageView child = new JBStateImageView(context);
                child.setUseAlphaValue( true );
                // Unselected icons draw at half opacity, the selected one at full opacity, and a
                // pressed one at 0.3.
                child.setStateNormalAlpha( 0.5f );
                child.setStateSelectedAlpha( 1.0f );
                child.setStatePressedAlpha( INACTIVATE_OPACIRTT );

                // 좌우 여백 설정
                if (i == 0) {
                    childParams.leftMargin = iconSpacingList.get( i );
                } else if ( i == whiteBalanceTypeValues.length - 2) {
                    // At the second-to-last enum position the icon also takes the next spacing
                    // entry as its right margin, the only right margin set before
                    // setChildExtraSpacing runs.
                    childParams.leftMargin = iconSpacingList.get( i );
                    childParams.rightMargin = iconSpacingList.get( i + 1 );
                } else {
                    childParams.leftMargin = iconSpacingList.get( i );
                }

                // default 설정
                if ( i== JBGLCameraApiFeature.getDefaultWhiteBalanceMode().asInt() ) {
                    // An icon starts selected when its enum position equals the default mode's
                    // asInt value; for example, a value of 0 lights the first icon.
                    child.setSelected(true);
                }
                else {
                    child.setSelected(false);
                }

                // 눌림 상태 투명도 설정
                child.setStatePressedAlpha( INACTIVATE_OPACIRTT );

                child.setImageDrawable( whiteBalanceTypeValues[i].asDrawable());
                child.setLayoutParams(childParams );
                // whiteBalanceClickListener is set by a field initializer, and Java runs every
                // initializer before the constructor body, so it already holds its listener when
                // the constructor reaches this method.
                child.setOnClickListener(whiteBalanceClickListener);
                whiteBalanceViewList.add( child);

                wbListLayout.addView( child);
            }
        }

        // This call must come after every icon has its width and base margins, because it shares
        // out the width they leave unused.
        setChildExtraSpacing( wbListLayout );
    }


    public JBGLCameraApiFeature.WhiteBalanceMode getCurrentType() {
        return currentType;
    }

    public void setOnWhiteBalanceClickListener( OnWhiteBalanceClickListener listener )
    {
        whiteBalanceListener = listener;
    }

    /**
     * Callback that receives the tapped icon view and the mode worked out from its position in the
     * row.
     */
    public interface OnWhiteBalanceClickListener {
        public void onWhiteBalanceClick(View v, JBGLCameraApiFeature.WhiteBalanceMode whiteBalanceType );
    }

    private OnClickListener whiteBalanceClickListener = new OnClickListener() {

        public void onClick(View v) {

            // indexOf compares references to find the tapped icon's position; fromInt turns that
            // position into a mode, so positions must follow fromInt's numbering.
            int childIndex = whiteBalanceViewList.indexOf( v);
            JBGLCameraApiFeature.WhiteBalanceMode newWhiteBalanceMode = JBGLCameraApiFeature.WhiteBalanceMode.fromInt( childIndex);
            // The listener is called without a null check, so one must be registered with
            // setOnWhiteBalanceClickListener before an icon can be tapped; it runs before the
            // selection moves, so currentType still holds the previous mode during the callback.
            whiteBalanceListener.onWhiteBalanceClick(v, newWhiteBalanceMode);

            // 화이트 밸런스 변경
            setCurrentType( newWhiteBalanceMode );
        }
    };


    /**
     * Shares the row's unused width among the icons by widening their margins, so the icons spread
     * across the strip instead of bunching in the middle.
     */
    private void setChildExtraSpacing( LinearLayout layout )
    {
        int EXTRA_AREA_LENGTH;
        int EXTRA_CHILD_SPACING;
        int totalChildWidth = 0;

        int childCount = layout.getChildCount();

        for( int i = 0; i < childCount; i++ )
        {
            View child = layout.getChildAt( i );

            int childSpacingLeft = (( LinearLayout.LayoutParams ) child.getLayoutParams()).leftMargin;
            int childSpacingRight = (( LinearLayout.LayoutParams ) child.getLayoutParams()).rightMargin;

            // Reads the width from the layout params rather than the measured width, so this works
            // before any layout pass has run.
            totalChildWidth += ( child.getLayoutParams().width + childSpacingLeft + childSpacingRight );
        }

        int mainMenuLayoutPadding = layout.getPaddingLeft() + layout.getPaddingRight();

        // The row's width is the exact pixel value set in initWbView, here the display width.
        EXTRA_AREA_LENGTH = layout.getLayoutParams().width  - mainMenuLayoutPadding - totalChildWidth;
        // Example: a 1080 px row with 5 icons that use 780 px including margins leaves 300 px; 300
        // / 6 gives a share of 50 px, and each icon gets 25 px more on each side.
        EXTRA_CHILD_SPACING = EXTRA_AREA_LENGTH / ( childCount + 1 );

        // A zero share, when fewer pixels are left over than childCount + 1, leaves the margins as
        // they are; a negative share, when icons and margins are wider than the row, shrinks every
        // margin.
        if ( EXTRA_CHILD_SPACING != 0 )
        {
            for( int i = 0; i < childCount; i++ )
            {

                View childView = layout.getChildAt( i );
                LinearLayout.LayoutParams itemParams = (LinearLayout.LayoutParams)childView.getLayoutParams();

                // Adding half the share on each side widens the gap between neighbours by one full
                // share and each end by half; integer halving drops an odd pixel.
                itemParams.leftMargin += EXTRA_CHILD_SPACING / 2;
                itemParams.rightMargin += EXTRA_CHILD_SPACING / 2;

                // Setting the params again makes the view apply the changed margins.
                childView.setLayoutParams( itemParams );
            }
        }
    }

    /**
     * Stores the mode and marks the icon at the matching enum position as selected while clearing
     * every other icon; a mode that matches no compared position leaves all icons unselected.
     */
    public void setCurrentType( JBGLCameraApiFeature.WhiteBalanceMode currentType )
    {
        this.currentType = currentType;

        JBGLCameraApiFeature.WhiteBalanceMode[] whiteBalanceTypeValues = JBGLCameraApiFeature.WhiteBalanceMode.values();

        // Icon i is compared with values()[i], so icon order and enum order must line up.
        for( int i = 0; i < whiteBalanceViewList.size(); ++i )
        {
            View child = whiteBalanceViewList.get( i );

            // 화이트 밸런스 선택사항 표시
            if( currentType == whiteBalanceTypeValues[ i ] )
            {
                child.setSelected( true );
            }
            else
            {
                child.setSelected( false );
            }
        }
    }

    /**
     * Gives the strip's pixel size, with width equal to the display width, so a parent can place
     * it.
     */
    public JBSize<Integer> getWbLayoutSize() {
        return wbLayoutSize;
    }
}
