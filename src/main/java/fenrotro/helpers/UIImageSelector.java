/*
 * Drives a paged shelf of cover images built from a list of magazine entities. init binds up to
 * fifteen layout ImageViews to SliderItem slots in sliderItems. setDataSource turns each entity
 * into an off-screen SliderItem in sourceItems that holds its cover path, overlay state and
 * download progress. updateCovers then copies the current page's items into the on-screen slots
 * and redraws them. pageIndex is the shared state that paging, getItemId and progress updates use
 * to map a slot to a source position, and init must run before setDataSource because every drawing
 * step uses the activity and slots it sets.
 */
package fenrotro.helpers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Display;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import fenrotro.informationTechnology.InformationTechnologyApplication;
import fenrotro.informationTechnology.MainActivity;
import fenrotro.informationTechnology.R;
import fenrotro.model.MagazineEntity;

public class UIImageSelector {

    /**
     * Also the page size: a source offset is pageIndex times this value plus the slot index, so it
     * must match the number of cover views bound in init.
     */
    public static final int    C_MAX_CONTROLS 				= 15;  	//Maximo de controles ImageView  que puede tener la coleccion.
    public static final int	   C_SCROLL_LEFT   			    = -1;
    public static final int	   C_SCROLL_RIGHT   	        =  1;
    /**
     * Pixel height of the band at the bottom of the display where setScrollPosition treats a touch
     * as a left or right scroll.
     */
    public static final int	   C_SCROLL_HEIGHT_ZONE       = 200;

    public RelativeLayout ctrlBiblioteca;

    /**
     * Size that createCoverBitmap scales resource images to, both the placeholder and the
     * resources drawn by createControlImage(int); covers decoded from files keep their own size.
     */
    public int cover_width 	= 76;
    public int cover_height = 100;

    /**
     * Entries here are built with no ImageView, so they only carry data and never draw; only the
     * entries in sliderItems draw.
     */
    ArrayListEx 	sourceItems			    = null; //Magazines completos
    ArrayListEx 	sliderItems				= null; //Magazines que se muestran en pantalla (en el landing activity) los controles.
    /**
     * Slot index found by the last getItemId call, or -1 when no slot matched.
     */
    int   		lastIndexSelected			= -1;
    /**
     * Scaled placeholder, left null when init gets -1; it is also shown when a cover file fails to
     * decode.
     */
    Bitmap 		emptyCoverBackground		= null;
    int   		emptyCoverBackgroundResourceID = 0;
    /**
     * Result of the last setScrollPosition: 0, C_SCROLL_LEFT or C_SCROLL_RIGHT.
     */
    int  		scrollPosition		 	    = 0;
    /**
     * Zero-based page shown in the slots; setDataSource clamps it to the last existing page.
     */
    int   		pageIndex 				    = 0;
    Activity    parentActivity              = null;

    public UIImageSelector() {
        sliderItems = new ArrayListEx();
        sourceItems = new ArrayListEx();
    }

    /**
     * Passing -1 as the resource ID turns the placeholder off, and the gesture listener may be
     * null. Slots are appended in the order imgCover1 to imgCover15, so slot i is the i-th view
     * that exists in the layout.
     */
    public void init( Activity _parentActivity, int _emptyCoverBackgroundResourceID, MainActivity.Swep _gesture ) {
        parentActivity                  = _parentActivity;
        emptyCoverBackgroundResourceID  = _emptyCoverBackgroundResourceID;

        if ( _emptyCoverBackgroundResourceID != -1 ) {
            emptyCoverBackground = createCoverBitmap( _emptyCoverBackgroundResourceID);
        }

        addControl( R.id.imgCover1, emptyCoverBackground , _gesture );
        addControl( R.id.imgCover2, emptyCoverBackground , _gesture );
        addControl( R.id.imgCover3, emptyCoverBackground , _gesture );
        addControl( R.id.imgCover4, emptyCoverBackground , _gesture );
        addControl( R.id.imgCover5, emptyCoverBackground , _gesture );
        addControl( R.id.imgCover6, emptyCoverBackground , _gesture );
        addControl( R.id.imgCover7, emptyCoverBackground , _gesture );
        addControl( R.id.imgCover8, emptyCoverBackground , _gesture );
        addControl( R.id.imgCover9, emptyCoverBackground , _gesture );
        addControl( R.id.imgCover10, emptyCoverBackground , _gesture );
        addControl( R.id.imgCover11, emptyCoverBackground , _gesture );
        addControl( R.id.imgCover12, emptyCoverBackground , _gesture );
        addControl( R.id.imgCover13, emptyCoverBackground , _gesture );
        addControl( R.id.imgCover14, emptyCoverBackground , _gesture );
        addControl( R.id.imgCover15, emptyCoverBackground , _gesture );

        ctrlBiblioteca = (RelativeLayout)_parentActivity.findViewById( R.id.ctrlBiblioteca );
    }

    /**
     * Returns null for an index at or past the number of slots, and callers such as updateCovers
     * rely on this to skip missing slots.
     */
    public SliderItem getItem( int _index ) {
        return ( sliderItems != null && _index < sliderItems.size() ? (SliderItem)sliderItems.get( _index ) : null );
    }

    /**
     * No null check: an index past the last slot makes getItem return null and this throws a
     * NullPointerException.
     */
    public ImageView getItemImage( int _index ) {
        return getItem( _index ).imageViewControl;
    }

    //Obtiene el id del control.
    public int getItemId( int _controlId ) {
        // Converts a view ID into an absolute source index: on page 2, a view in slot 3 gives 3 +
        // 2 * 15 = 33. When no slot matches, the result is pageIndex * 15 - 1, for example 14 on
        // page 1.
        lastIndexSelected = -1;

        int count = getCount();

        for ( int i = 0 ; i < count ; i++ ) {
            if ( ((SliderItem)sliderItems.get(i)).imageViewControl.getId() == _controlId ) {
                lastIndexSelected = i;
                break;
            }
        }

        return lastIndexSelected + ( pageIndex * C_MAX_CONTROLS );
    }

    /**
     * Counts on-screen slots, not source items.
     */
    public int getCount() {
        int result = 0;

        if ( sliderItems != null ) {
            result = sliderItems.size();
        }

        return result;
    }

    //En este metodo vamos a crear un objeto SliderItem por cada Magazine. La dificultad de este metodo reside en
    //que no se asignan bitmaps directamente, sino que se le asigna un archivo a bitmapFilename, para que
    //luego este metodo sea llamado para cada SliderItem.
    public void setDataSource( ArrayListEx _array ) {
        // A null list leaves size at -1, so the loop adds nothing and the selector ends up empty.
        int size = -1;

        if (_array != null ) {
            size = _array.size();
        }

        lastIndexSelected = -1;

        // Draws the placeholder resource, if any, into every slot before the new covers are
        // laid out.
        resetCovers( );

        if ( sourceItems != null ) {
            sourceItems.clear();
        }

        //Por cada uno de los magazines completos que recibe estra. funcion
        for ( int i = 0 ; i < size ; i++ ) {
            // The path is relative to the app's media folder: an entity with key K gives
            // "K/cover.png", which createControlImage(String) later completes with
            // Helper.composeMediaFile.
            String filename = "";

            filename = filename + ((MagazineEntity)_array.get(i)).getIdKey();

            filename = filename + "/cover.png";

            // Source items carry no ImageView, and their overlay starts off.
            SliderItem sliderItem = new SliderItem( null , filename, ((MagazineEntity)_array.get(i)).getIdKey(), false );

            // The cover check runs first, so an entity that is both a cover and downloading gets
            // the dark overlay and no progress. An entity that is neither keeps the overlay off.
            if ( ((MagazineEntity)_array.get(i)).isCover() ) {
                sliderItem.showOverlayColor(true);
                sliderItem.setOverlayColor(SliderItem.C_OVERLAY_DARK_COLOR);
            }
            else {
                if ( ((MagazineEntity)_array.get(i)).isDownloading() ) {
                    sliderItem.showOverlayColor(true);
                    sliderItem.setOverlayColor(SliderItem.C_DOWNLOADING_PROGRESS_COLOR);
                    sliderItem.downloadingProgress = ((MagazineEntity) _array.get(i)).getDownloadingProgress();
                }
            }
            sourceItems.add( sliderItem );
        }

        // A shorter list may end before the page shown: its last page is shown instead.
        if ( pageIndex >= getPagesCount() ) {
            // Example: with 20 items there are ceil(20 / 15) = 2 pages, so a pageIndex of 3
            // becomes 1; an empty list gives 0 pages and max(0, -1) = 0.
            pageIndex = Math.max( 0, getPagesCount() - 1 );
        }

        updateCovers( );
    }

    public void clear() {
        // Removes the slots, not the source items: getItem then returns null and updateCovers
        // draws nothing until init binds the views again.
        sliderItems.clear();
    }

    /**
     * Classifies a touch in the bottom band of the display as left or right half and returns false
     * for any other point. Example: on a 1280 by 800 display, y must lie strictly between 600 and
     * 800, and x between 0 and 640 gives left while x between 640 and 1280 gives right. Points
     * exactly on x = 640 or x = 0 match neither half. The bounds come from the display size, while
     * the coordinates come from the event.
     */
    public boolean setScrollPosition( MotionEvent event ) {
        boolean	result = true;

        scrollPosition = 0;

            Display display = parentActivity.getWindowManager().getDefaultDisplay();

            int width  = display.getWidth();

            int height = display.getHeight();

        // Writes the touch coordinates through Helper.displayMessage.
        Helper.displayMessage( null, "coordenadas---------------" );
        Helper.displayMessage( null,  String.valueOf(event.getX()) );
        Helper.displayMessage( null,  String.valueOf(event.getY()) );

            if ( event.getY() > height - C_SCROLL_HEIGHT_ZONE &&
                    event.getY() < height &&
                    event.getX() > 0 &&
                    event.getX() < width/2 ) {

                scrollPosition = C_SCROLL_LEFT;
            }

            if ( event.getY() > height - C_SCROLL_HEIGHT_ZONE &&
                    event.getY() < height &&
                    event.getX() > width/2 &&
                    event.getX() < width ) {

                scrollPosition = C_SCROLL_RIGHT;
            }

        if ( scrollPosition == 0 ) {
            result = false;
        }

        return result;
    }

    public int getScrollPosition() {
        return scrollPosition;
    }

    /**
     * At page 0 this returns false and nothing is redrawn.
     */
    public boolean pageScrollLeft() {
        boolean result = false;

        if (( pageIndex - 1 ) >= 0  ) {

            pageIndex--;

            updateCovers( );

            result = true;
        }

        return result;
    }

    public boolean pageScrollRight() {
        boolean result = false;

        // Moves on only if the next page has at least one item: with 30 items on page 1, (1 + 1) *
        // 15 = 30 is not below 30, so it stays; with 31 items it moves to page 2.
        if ( ( pageIndex + 1 ) * C_MAX_CONTROLS < sourceItems.size() ) {
            pageIndex++;

            updateCovers( );

            result = true;
        }

        return result;
    }

    public int getPagesCount() {
        // Float division rounds partial pages up: 16 items give ceil(1.07) = 2 pages, and 0 items
        // give 0.
        return (int)Math.ceil( sourceItems.size() / (float)C_MAX_CONTROLS );
    }

    public int getCurrentPage() {
        return pageIndex;
    }

    /**
     * Stores the new progress on the first source item with that key, then redraws only the slot
     * that shows it on the current page. If the magazine is on another page, only the source item
     * changes, and the value appears when updateCovers shows that page.
     */
    public void updateMagazineProgressbyId( String _magazineId, int _progress) {
        int count = sourceItems.size();
        int offsetIndex = 0;

        for ( int index = 0 ; index < count ; index++ ) {
            if ( ((SliderItem)sourceItems.get(index)).magazineId.equals(_magazineId)) {
                ((SliderItem)sourceItems.get(index)).downloadingProgress = _progress;
                break;
            }
        }

        //Update sliderItems
        for ( int i = 0 ; i < C_MAX_CONTROLS ; i++ ) {
            offsetIndex = ( pageIndex * C_MAX_CONTROLS ) + i;

            SliderItem sliderItem = getItem( i );

            if ( sliderItem != null ) {
                if ( offsetIndex < count ) {
                    if ( sliderItem.magazineId.equals( _magazineId ) ) {
                        // Reads the value back from the source item at this slot's offset;
                        // updateCovers keeps that offset in line with the slot, so it is the same
                        // magazine.
                        sliderItem.downloadingProgress = ((SliderItem)sourceItems.get(offsetIndex)).downloadingProgress ;

                        sliderItem.createControlImage(sliderItem.bitmapFilename);
                        sliderItem.setControlImaVisibility( ImageView.VISIBLE );
                        break;
                    }
                }
            }
        }
    }

    /**
     * Each slot keeps its ImageView and copies the data of source index pageIndex * 15 + i.
     * Example: with 20 items on page 1, slots 0 to 4 show items 15 to 19, and slots 5 to 14 are
     * hidden.
     */
    private void updateCovers( ) {
        int count       = sourceItems.size();
        int offsetIndex = 0;

        //Update sliderItems
        for ( int i = 0 ; i < C_MAX_CONTROLS ; i++ ) {
            offsetIndex = ( pageIndex * C_MAX_CONTROLS ) + i;

            SliderItem sliderItem = getItem( i );

            if ( sliderItem != null ) {
                if ( offsetIndex < count ) {
                    sliderItem.bitmapFilename       = ((SliderItem)sourceItems.get(offsetIndex)).bitmapFilename;
                    sliderItem.showOverlayColor     = ((SliderItem)sourceItems.get(offsetIndex)).showOverlayColor;
                    sliderItem.overlayedColor       = ((SliderItem)sourceItems.get(offsetIndex)).overlayedColor;
                    sliderItem.magazineId           = ((SliderItem)sourceItems.get(offsetIndex)).magazineId;
                    sliderItem.downloadingProgress  = ((SliderItem)sourceItems.get(offsetIndex)).downloadingProgress;

                    // Redraws from the file with the overlay and progress just copied, and only
                    // then makes the slot visible.
                    sliderItem.createControlImage( sliderItem.bitmapFilename );
                    sliderItem.setControlImaVisibility( ImageView.VISIBLE );
                }
                else {
                    sliderItem.setControlImaVisibility( ImageView.INVISIBLE );
                }
            }
        }
    }

    /**
     * Decodes the resource and scales it to cover_width by cover_height without filtering. It is
     * used for the placeholder in init and by createControlImage(int).
     */
    private Bitmap createCoverBitmap( int _IDresource ) {
        Bitmap unaImagen = BitmapFactory.decodeResource( parentActivity.getResources(), _IDresource );
        return Bitmap.createScaledBitmap( unaImagen, this.cover_width, this.cover_height, false );
    }

    /**
     * A view ID not found in the layout is skipped, leaving fewer slots. Each slot starts
     * invisible until updateCovers shows it and has a click handler enabled.
     */
    private void addControl( int _controlId, Bitmap _bitmap, MainActivity.Swep _swepGesture ) {
        ImageView newImageView = (ImageView)parentActivity.findViewById( _controlId );
        if ( newImageView != null ) {

            if ( _swepGesture != null ) {
                newImageView.setOnTouchListener(_swepGesture);
            }

            if ( _bitmap != null ) {
                newImageView.setImageBitmap( _bitmap );
            }

            newImageView.setClickable( true );
            newImageView.setVisibility( ImageView.INVISIBLE );
            SliderItem item = new SliderItem( newImageView, 0 );
            sliderItems.add( item );
        }
    }

    private void resetCovers() {
        // -1 asks for no placeholder (see init).
        if ( emptyCoverBackgroundResourceID == -1 ) {
            return;
        }

        // Each slot redraws itself from the placeholder resource and records that resource ID.
        for ( int i = 0 ; i < sliderItems.size() ; i++ ) {
            SliderItem sliderItem = (SliderItem)sliderItems.get(i);

            sliderItem.createControlImage( emptyCoverBackgroundResourceID );
        }
    }

    /**
     * Pairs an ImageView, or null for source items, with what to draw on it: cover file path,
     * overlay flag and color, magazine key and download progress. As an inner class it uses the
     * selector's createCoverBitmap and emptyCoverBackground.
     */
    public class SliderItem {

        public ImageView imageViewControl 			   = null;
        public int      bitmapResourceID		       = -1;
        public String   bitmapFilename                 = "";  	   //bitmap nuevo
        boolean   		showOverlayColor		       = true;     //false = No mostrar color
        /**
         * bitmapFromFile is the decoded cover file, and converBitmap is the mutable copy that
         * overlays are painted on and that is shown. Both are recycled at the start of the next
         * file redraw.
         */
        Bitmap 			bitmapFromFile 			       = null;
        Bitmap 			converBitmap 			       = null;
        /**
         * Color painted over the cover when showOverlayColor is set; C_DOWNLOADING_PROGRESS_COLOR
         * also selects the progress drawing in createControlImage(String).
         */
        int 	        overlayedColor			       = 0x00000000;
        static final    int C_OVERLAY_DARK_COLOR       = 0x88000000;
        static final    int C_DOWNLOADING_PROGRESS_COLOR = 0xAA00FF00;
        public	String  magazineId                     = "";
        public int     downloadingProgress             = 0;

        public SliderItem( ) {

        }

        //Cuando se crea con bitmapResourceID
        public SliderItem( ImageView  _imageViewControl, int _bitmapResourceID ) {
            imageViewControl 		= _imageViewControl;
            bitmapResourceID   		= _bitmapResourceID;
            bitmapFilename          = ""; //cover.png or empty_cover.png
            // Slot items start with the overlay off; updateCovers later copies the overlay state
            // from a source item.
            showOverlayColor 		= false;
        }

        //Cuando es creada por setDataSource pasandole el nombre del archivo con la imagen.
        public SliderItem( ImageView _imageViewControl, String _bitmapFileName, String _magazineId, boolean _showOverlayColor ) {
            imageViewControl 		= _imageViewControl;
            bitmapResourceID   		= -1; //Solo se usa con empty_cover
            bitmapFilename          = _bitmapFileName; //Solo se usa con los covers
            showOverlayColor        = _showOverlayColor;
            magazineId              = _magazineId;
        }

        //Convierte el archivo resource en un bitmap
        //Crea el objeto bitmap y le setea la imagen al objeto imageViewControl
        public void createControlImage( int _bitmapResourceID ) {

            bitmapResourceID = _bitmapResourceID;

            // This local converBitmap is not the field, so the field and its recycling are left as
            // the file overload set them.
            Bitmap converBitmap = createCoverBitmap( bitmapResourceID );
            if ( converBitmap != null && imageViewControl != null ) {
                imageViewControl.setImageBitmap( converBitmap );
            }
        }

        public void showOverlayColor( boolean _showOverlayColor ) {
            this.showOverlayColor = _showOverlayColor;
        }

        /**
         * Sets the dark overlay and redraws at once from the current cover file.
         */
        public void showAsDark( boolean _showDark) {
            this.showOverlayColor  = _showDark;
            this.overlayedColor = C_OVERLAY_DARK_COLOR;
            createControlImage( bitmapFilename );
        }

        /**
         * Sets the progress color, so the redraw takes the progress path and paints a band as wide
         * as downloadingProgress.
         */
        public void showAsError( boolean _showDark) {
            this.showOverlayColor  = _showDark;
            this.overlayedColor = C_DOWNLOADING_PROGRESS_COLOR;
            createControlImage( bitmapFilename );
        }

        public void setOverlayColor( int _overlayedColor ) {
            overlayedColor = _overlayedColor;
        }

        //Convierte el archivo filename en un bitmap
        public void createControlImage( String _bitmapFilename ) {
            // Builds the full path from the application's package name and the relative cover
            // path.
            String filename       = Helper.composeMediaFile( InformationTechnologyApplication.class.getPackage().getName(), _bitmapFilename );

            // Both earlier bitmaps are recycled before decoding so repeated redraws do not hold
            // old images; if the new decode fails the ImageView shows the placeholder instead.
            if ( bitmapFromFile != null ) {
                bitmapFromFile.recycle();
            }
            if ( converBitmap != null ) {
                converBitmap.recycle();
                converBitmap = null;
            }

            //Archivo con la imagen
            bitmapFromFile 	= BitmapFactory.decodeFile( filename );

            if ( bitmapFromFile != null ) {
                // decodeFile may return an immutable bitmap, so a mutable copy is made for the
                // Canvas to draw on.
                converBitmap 	= bitmapFromFile.copy( Bitmap.Config.ARGB_8888 , true );
            }
            else if ( imageViewControl != null ) {
                imageViewControl.setImageBitmap( emptyCoverBackground );
            }

            // Source items have no ImageView, so they never reach the drawing steps.
            if ( converBitmap != null && imageViewControl != null ) {
                if ( showOverlayColor ) {
                    int overlayWidth = converBitmap.getWidth();
                    //Con que porcetange se se "PINTA"
                    if ( overlayedColor == C_DOWNLOADING_PROGRESS_COLOR ) {

                        // Progress at or below 5, negatives included, is raised to 5 and stored
                        // back so that a sliver always shows. After that, the range check only
                        // fails above 100.
                        if ( downloadingProgress <= 5) {
                            downloadingProgress = 5;
                        }
                        if ( downloadingProgress >= 0 && downloadingProgress <= 100 ) {
                            // First darkens the whole cover, then narrows the band: width 200 at
                            // 40% gives 200 * 0.40 = 80 pixels, and at the 5% floor it gives 10.
                            // Above 100 the darkening is skipped and the band covers the full
                            // width.
                            Rect r = new Rect(0, 0, overlayWidth, converBitmap.getHeight());
                            Canvas c = new Canvas(converBitmap);
                            Paint p = new Paint();
                            p.setColor(C_OVERLAY_DARK_COLOR);
                            c.drawRect(r, p);

                            overlayWidth = (int) ( overlayWidth * ( downloadingProgress /  100.00f ));
                        }
                    }
                    //Si esta completo: C_OVERLAY_DARK_COLOR
                    Rect r 		= new Rect( 0, 0, overlayWidth, converBitmap.getHeight() );
                    Canvas c 	= new Canvas( converBitmap );
                    Paint p 	= new Paint();
                    p.setColor( overlayedColor );
                    c.drawRect( r, p );
                }

                imageViewControl.setImageBitmap( converBitmap );
            }
        }

        /**
         * Does nothing for items without an ImageView.
         */
        public void setControlImaVisibility( int _visibility ) {
            if ( imageViewControl != null ) {
                imageViewControl.setVisibility( _visibility );
            }
        }
    }
}
