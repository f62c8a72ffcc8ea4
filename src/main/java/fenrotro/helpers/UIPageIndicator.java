/*
 * Custom ImageView that draws a centered row of page bullets into a fixed 400 by 60 bitmap and
 * turns taps into page-change requests. On ACTION_UP, a tap on the right half asks the listener
 * for page 1 (next), a tap on the left half asks for -1 (previous), and any other point becomes
 * performClick. setMax sets the bullet count and visibility, and setCurrentBullet redraws, so
 * setMax must come first: nothing is drawn while maxBullets is 0. The indicator keeps no page
 * number of its own; the listener decides what a change means.
 */
package fenrotro.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class UIPageIndicator extends ImageView {
    /**
     * Fraction of width on each side: with width 400, right is x > 200 and left is x < 200, so x =
     * 200 exactly falls through to performClick.
     */
    final float C_MARGIN_CLICKABLE_AREA_PERCENT  = 0.50f; // 50%
    /**
     * Size of the drawing bitmap; width and height used for hit testing take these values, not the
     * view's laid-out size.
     */
    final int	C_INDICATOR_WIDTH				 = 400;
    final int	C_INDICATOR_HEIGHT				 = 60;
    final int	C_BULLET_SIZE					 = 10;
    final int	C_BULLET_SEPARATOR				 = 3;
    final int	C_COLOR_BULLET_SELECTED		 = 0xFFFFFFFF;
    final int	C_COLOR_BULLET_UNSELECTED			 = 0xFF000000;

    Bitmap  bitmapBackground		= null;
    Rect    rectBackground			= null;
    Canvas  canvasBackground		= null;
    Paint   paintBackground			= null;
    Bitmap  bitmapBulletBlack		= null;
    Bitmap  bitmapBulletWhite		= null;
    /**
     * Zero-based index of the highlighted bullet; an index outside 0 to maxBullets - 1 highlights
     * none.
     */
    int 	currentBullet			= 0;
    int 	maxBullets				= 0;
    float   width 					;
    float   height		    		;
    Context context		    		;

    IPageIndicatorChangePage mPageChangeListener = null;

    public UIPageIndicator(final Context context) {
        super(context);


        super.setClickable( true );

        this.context = context;

        width 	= C_INDICATOR_WIDTH;
        height 	= C_INDICATOR_HEIGHT;

        rectBackground		= new Rect( 0, 0, C_INDICATOR_WIDTH, C_INDICATOR_HEIGHT );
        // Starts fully transparent, so nothing shows until updateImage draws bullets.
        bitmapBackground	= Bitmap.createBitmap( rectBackground.width(), rectBackground.height(), Bitmap.Config.ARGB_8888 );
        bitmapBackground.eraseColor( 0x00000000 );
        canvasBackground	= new Canvas( bitmapBackground );

        // Stays hidden until setMax or updateImage is given a non-zero count.
        setVisibility( ImageView.INVISIBLE ); //Hide the control at the begining.

        super.setImageBitmap( bitmapBackground );

        // Returns true for every event, so ACTION_DOWN is consumed and ACTION_UP reaches this
        // listener.
        this.setOnTouchListener( new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                PointF curr = new PointF( event.getX(), event.getY() );

                switch ( event.getAction()) {

                    case MotionEvent.ACTION_UP:
                        if ( checkClickOnRightSide( curr.x , curr.y ) ) {
                                nextPage();
                        }
                        else {
                            if ( checkClickOnLeftSide( curr.x , curr.y ) )
                                prevPage();
                            else
                                performClick();

                        }
                        break;

                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        break;
                }
                return true;
            }
        });
    }

    public boolean checkClickOnRightSide( float _mouseX, float _mouseY ) { //coordenadas del mouse.

        boolean bResult = false;

        if (_mouseX > width - (width * C_MARGIN_CLICKABLE_AREA_PERCENT) ) {
            bResult = true;
        }

        return bResult;
    }

    public boolean checkClickOnLeftSide( float _mouseX, float _mouseY ) {

        boolean bResult = false;

        if (_mouseX < width * C_MARGIN_CLICKABLE_AREA_PERCENT) {
            bResult = true;
        }

        return bResult;
    }

    @Override
    public void setImageBitmap( Bitmap bm ) {
        super.setImageBitmap( bm );
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Each bullet takes a 16-pixel cell (10 + 3 * 2), and the row is centered. Example: 5 bullets
     * give an offset of 200 - 5 * 16 / 2 = 160, and adding half a cell (8) puts the centers at x =
     * 168, 184, 200, 216 and 232, at y = 30 with radius 10 / 2 = 5.
     */
    private void updateImage() {
        if ( maxBullets > 0 ) {
            setVisibility( ImageView.VISIBLE );
            // Clears the previous row, so a smaller count or a moved highlight leaves no old
            // bullets behind.
            bitmapBackground.eraseColor(0x00000000);

            int tmpBulletWidth	= C_BULLET_SIZE + C_BULLET_SEPARATOR * 2;
            int tmpOffsetX 		= ( rectBackground.width() / 2 ) - ( maxBullets * tmpBulletWidth / 2 );
            int tmpOffsetY 		= ( rectBackground.height() / 2 );

            Paint fillColor = new Paint();

            for (int i = 0; i < maxBullets; i++) {
                if (i == currentBullet) {
                    fillColor.setColor( C_COLOR_BULLET_SELECTED );

                } else {
                    fillColor.setColor( C_COLOR_BULLET_UNSELECTED );
                }

                float px = (i * tmpBulletWidth) + tmpOffsetX;
                px += 8;
                float py = tmpOffsetY;

                canvasBackground.drawCircle(px, py, C_BULLET_SIZE / 2, fillColor);
            }

            // Hands the redrawn bitmap to the ImageView again.
            super.setImageBitmap( bitmapBackground );
        }
    }


    /**
     * Without a listener, a tap does nothing visible; the method returns true in both cases.
     */
    private boolean nextPage() {

        if ( mPageChangeListener != null ) {
            mPageChangeListener.pageChanged( 1 );
        }

        return true;
    }

    private boolean prevPage() {

        if ( mPageChangeListener != null ) {
            mPageChangeListener.pageChanged( -1 );
        }

        return true;
    }

    /**
     * Changes visibility only and does not redraw; a new count appears on the next
     * setCurrentBullet.
     */
    public void setMax( int _maxBullets ) {
        maxBullets = _maxBullets;

        if ( maxBullets == 0 ) {
            setVisibility( ImageView.INVISIBLE );
        }
        else {
            setVisibility( ImageView.VISIBLE );
        }

    }

    public void setCurrentBullet( int _currentBullet ) {
        currentBullet = _currentBullet;
        updateImage();
    }

    public void setPageChangeListener( IPageIndicatorChangePage _IPageIndicatorChangePage ) {
        mPageChangeListener = _IPageIndicatorChangePage;
    }


    public interface IPageIndicatorChangePage {
        // Called when the page changes - -1 means previous page, 1 means next page
        void pageChanged(int page);
    }
}
