/*
 * Holds the reader toolbar's buttons and applies one visibility value to eight of them. The
 * buttons are public fields that the caller must assign before init, because init applies the
 * stored visibility straight away.
 */
package fenrotro.helpers;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import fenrotro.informationTechnology.BaseActivity;

public class UIToolbarShowMagazine {
    public BaseActivity  parentActivity         = null;
    public Button btn_hidebar                   = null;
    public Button btn_portrait                  = null;
    public Button btn_landscape                 = null;
    public Button btn_zoomIn                    = null;
    public Button btn_zoomOut                   = null;
    public Button btn_previousPage              = null;
    public Button btn_nextPage                  = null;
    public Button btn_back                      = null;
    public LinearLayout ctrl_toolbarContainer   = null;

    /**
     * Initial value that init applies; setBarVisibility does not store its argument here.
     */
    public int visibility                           = View.VISIBLE;
    public final int C_MAX_CONTROLS         = 6;

    public void init( BaseActivity _baseActivityHandler ) {
        parentActivity              = _baseActivityHandler;
        setBarVisibility( visibility );
    }

    /**
     * Calls setVisibility on each button with no null check, so any unassigned button throws a
     * NullPointerException; ctrl_toolbarContainer is not changed.
     */
    public void setBarVisibility( int _visibility ) {
        btn_back.setVisibility( _visibility );
        btn_hidebar.setVisibility(_visibility);
        btn_landscape.setVisibility(_visibility);
        btn_portrait.setVisibility(_visibility);
        btn_zoomIn.setVisibility(_visibility);
        btn_zoomOut.setVisibility(_visibility);
        btn_previousPage.setVisibility(_visibility);
        btn_nextPage.setVisibility(_visibility);
    }
}
