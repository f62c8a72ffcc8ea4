/*
 * Shows magazine pages in a zoomable TouchImageView, fed by the model's image provider, that fills
 * the main container; tapping the image toggles the top and bottom toolbars. A seek bar's 0-based
 * progress maps to pages: while dragging, an indicator shows the 1-based page and the total, and
 * on release the viewer jumps to that page. onCreate must wire controls before clearing model
 * state and initializing the view, since initView uses touchCentral and seekPageBar set up in
 * handleControls. A help dialog is built once, shown from the help button and cancelled on
 * destroy.
 */
package fenrotro.informationTechnology;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import fenrotro.helpers.Helper;
import fenrotro.helpers.TouchImageView;

public class ShowMagazineExActivity extends BaseActivity {

	public final int DIALOG_HELP = 1;
	LinearLayout topToolbar = null;
	LinearLayout bottomToolbar = null;
	ImageView backButton = null;
	ImageView helpButton = null;
	SeekBar seekPageBar = null;
	TextView txtPageIndicator = null;
	TouchImageView touchCentral = null; //para hacerle zoom

	Dialog helpDialog = null;
	/**
	 * Flipped by each tap on the image; it starts true, so the first tap hides both toolbars.
	 */
	boolean toolbarVisible = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_magazine_ex);

		handleControls();
		clearView();
		initView();
	}

	private void handleControls() {
		// Created in code rather than taken from the layout, and attached to the main container
		// later in fillSliderControl.
		touchCentral = new TouchImageView(this);
		touchCentral.setImageProvider(InformationTechnologyApplication.getModel().m_ImageProvider);
		touchCentral.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               updateToolbarsVisibility();
            }
        });

		txtPageIndicator = (TextView)findViewById(R.id.txtPageIndicator);

		seekPageBar = (SeekBar)findViewById(R.id.seekPageBar);
		if (seekPageBar!=null){
		  seekPageBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					updatePageIndicator(progress);
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					// The indicator is visible only while the user drags the thumb.
					txtPageIndicator.setVisibility(TextView.VISIBLE);
					
				}
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					txtPageIndicator.setVisibility(TextView.INVISIBLE);
					// The page changes once, when dragging stops, not on every progress step.
					changePage(seekBar.getProgress());
				}
			});
		}
		
		backButton = (ImageView) findViewById(R.id.btnBack);
		if (backButton != null) {
			backButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ShowMagazineExActivity.this.onBackPressed();
				}
			});
		}
		helpButton = (ImageView)findViewById(R.id.btnHelp);
		if (helpButton!=null){
			helpButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(helpDialog != null){
						helpDialog.show();
					}
				}
			});
		}

		bottomToolbar = (LinearLayout) findViewById(R.id.bottomToolbar);
		topToolbar = (LinearLayout) findViewById(R.id.topToolbar);


		if (helpDialog == null) {
			// Built once per activity; createDialog takes its content from a custom layout rather
			// than these empty strings.
			helpDialog = createDialog("", "");
		}

	}

	private void clearView() {
		// Resets the model's state for this screen before the view is filled from the image
		// provider.
		InformationTechnologyApplication.getModel().clearData_ShowMagazineActivity();
	}

	private void initView() {
		fillSliderControl();
		if (seekPageBar!=null){
			touchCentral.setSeekBar(seekPageBar);
			// Progress runs from 0 to count-1, so for 20 pages the max is 19 and progress equals a
			// 0-based page index.
			seekPageBar.setMax(InformationTechnologyApplication.getModel().m_ImageProvider.getPagesCount()-1);
			seekPageBar.setProgress(InformationTechnologyApplication.getModel().m_ImageProvider.getCurrentPageNumber());
			updatePageIndicator(InformationTechnologyApplication.getModel().m_ImageProvider.getCurrentPageNumber());
		}
	}

	private void fillSliderControl() {
		// Loads the current page image before the view is attached, and caps zoom at four times.
		touchCentral.updateImage();
		touchCentral.setMaxZoom(4f);
		
		LinearLayout lnc = (LinearLayout)findViewById(R.id.show_magazine_main_container);
		// Requires the layout to contain this container, since the result is used without a null
		// check.
		lnc.addView(touchCentral);
	}

	// //////////////////////
	// HANDLER BOTONES
	// //////////////////////
	public void btn_backFromShowMagazine_click(View v) {
		// Runs three gated steps (check mandatory main-screen data, save it to the session, open
		// MainActivity); any failing step shows the model's last friendly error and skips the
		// remaining steps.
		boolean validationOk = true;
		if (validationOk) { // valido que los datos obligatorios esten cargados
			if (!InformationTechnologyApplication.getModel().isMandatoryValid_MainActivity()) {
				Helper.displayMessage(this, InformationTechnologyApplication.getModel()
						.getLastErrorFriendlyDescription());
				validationOk = false;
			}
		}
		if (validationOk) { // Guardo los datos del formulario en la sesion
			if (!InformationTechnologyApplication.getModel().saveDataToSession_MainActivity()) {
				Helper.displayMessage(this, InformationTechnologyApplication.getModel()
						.getLastErrorFriendlyDescription());
				validationOk = false;
			}
		}

		if (validationOk) { // vuelvo a la actividad principal
			try {
				Intent intent = new Intent(this, MainActivity.class);
				// Exceptions from starting MainActivity are caught and ignored, leaving the user
				// on this screen.
				startActivity(intent);
			} catch (Exception e){}
		}
	}

	public void ctrl_toolbar_container(View v){

	}

	public void updateToolbarsVisibility(){
		toolbarVisible = !toolbarVisible;
		// INVISIBLE rather than GONE keeps the toolbars' space reserved in the layout while they
		// are hidden.
		int visibility = toolbarVisible ? View.VISIBLE : View.INVISIBLE;
		topToolbar.setVisibility(visibility);
		bottomToolbar.setVisibility(visibility);
	}
	
	public void updatePageIndicator(int progress){
	  if (txtPageIndicator!=null){
	    // Shows a 1-based page over the total, so progress 0 with 12 pages reads "1 / 12".
	    txtPageIndicator.setText(String.valueOf(progress+1)+" / "+InformationTechnologyApplication.getModel().m_ImageProvider.getPagesCount());
	  }
	}
	
	public void changePage(int pageNumber){
		if (seekPageBar!=null){
			Helper.displayMessage(null, "Progress:"+seekPageBar.getProgress());
			// Jumps to the seek bar's current progress, which is a 0-based page index.
			touchCentral.gotoPage(seekPageBar.getProgress());
		}
	}

	public boolean recoveryDatafromSession() {
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Cancels the dialog while it is showing, so its window does not outlive the activity.
		if ((helpDialog != null) && helpDialog.isShowing()) {
			// Only a dialog that is currently showing is cancelled; a hidden one needs no action.
			helpDialog.cancel();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_show_magazine, menu);
		return true;
	}

	/**
	 * The switch has only a default branch, so every item is reported as handled.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		default:
			break;
		}
		return true;
	}

	/**
	 * Inflates the help layout, attaching it under layout_root looked up in this activity, and
	 * sets the help image; pressing OK clears the model's mShowHelp flag.
	 */
	private Dialog createDialog(String titleId, String messageId) {

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.custom_layout,
				(ViewGroup) findViewById(R.id.layout_root));

		ImageView image = (ImageView) layout.findViewById(R.id.image);
		image.setImageResource(R.drawable.help_aplicacion);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						InformationTechnologyApplication.getModel().mShowHelp = false;
					}
				});
		// Back presses and outside touches cannot close it, so the user has to press OK to dismiss
		// it.
		builder.setCancelable(false);
		AlertDialog alertDialog = builder.create();
		return alertDialog;
	}
}
