/*
 * Builds the library screen from the shared Model: the cover slots of its UIImageSelector, a page
 * indicator and the options menu. onCreate wires the controls, clears the model's screen data and
 * then fills the version text and covers, in that order. Cover gestures reach Swep, which pages,
 * deletes a magazine on a long hold or calls selectMagazine; the indicator calls back into
 * pageChanged. Login, catalogue fetch and page download run as AsynchTaskEx subclasses whose
 * onPostExecute updates the session flag or calls updateCovers, the one refresh point after
 * Model.magazines changes.
 */
package fenrotro.informationTechnology;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fenrotro.helpers.AsynchTaskEx;
import fenrotro.helpers.ErrorEx;
import fenrotro.helpers.Helper;
import fenrotro.helpers.UIImageSelector;
import fenrotro.helpers.UIPageIndicator;
import fenrotro.model.MagazineEntity;
import fenrotro.model.Model;
import fenrotro.model.ResourcesEx;

/**
 * La biblioteca: las tapas de las revistas en paginas de UIImageSelector, el indicador de paginas
 * y el menu para ingresar, obtener los numeros disponibles y borrar la cache.
 */
public class MainActivity extends BaseActivity implements UIPageIndicator.IPageIndicatorChangePage {

	/**
	 * Minimum horizontal travel from down to up for a swipe over a cover.
	 */
	static final int C_SWIPE_MIN_DISTANCE = 100; // En pixeles.

	Model model = null;
	/**
	 * Owned by the Model rather than this activity, so it outlives the activity and must be
	 * cleared on each create.
	 */
	UIImageSelector imageSlector = null;
	UIPageIndicator pageIndicator = null;
	TextView txtVersion = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		handleControls();
		clearView();
		initView();
	}

	private void handleControls() {
		model = InformationTechnologyApplication.getModel();
		imageSlector = model.imageSlector;
		// Al crear otra vez la pantalla (volviendo del lector) se descartan los controles viejos.
		imageSlector.clear();
		// Gives the placeholder drawable and a new Swep; Swep looks a magazine up from the touched
		// view.
		imageSlector.init(this, R.drawable.empty_cover, new Swep());

		pageIndicator = new UIPageIndicator(this);
		// Taps on the bullets come back to pageChanged.
		pageIndicator.setPageChangeListener(this);
		((LinearLayout) findViewById(R.id.page_indicator)).addView(pageIndicator);

		txtVersion = (TextView) findViewById(R.id.txtVersion);
	}

	private void clearView() {
		model.clearData_MainActivity();
	}

	private void initView() {
		// trim removes the separating space when versionExtraInfo adds nothing, so the text is
		// then exactly VERSION_INFO.
		txtVersion.setText((ResourcesEx.VERSION_INFO + " " + InformationTechnologyApplication.getWSConsumer().versionExtraInfo()).trim());
		updateCovers();
	}

	/**
	 * Muestra las tapas de Model.magazines.
	 */
	public void updateCovers() {
		// The data source may change the page count, so the indicator is refreshed after it.
		imageSlector.setDataSource(model.magazines);
		updatePageIndicator();
	}

	private void updatePageIndicator() {
		// The maximum is set before the current bullet so the bullet index falls within it.
		pageIndicator.setMax(imageSlector.getPagesCount());
		pageIndicator.setCurrentBullet(imageSlector.getCurrentPage());
	}

	/**
	 * Only the sign counts: a positive value scrolls to the next page, zero or a negative one to
	 * the previous.
	 */
	public void pageChanged(int _page) {
		if (_page > 0)
			imageSlector.pageScrollRight();
		else
			imageSlector.pageScrollLeft();
		updatePageIndicator();
	}

	private MagazineEntity getMagazine(View _cover) {
		int index = imageSlector.getItemId(_cover.getId());
		// An index outside the list gives null, and Swep then ignores a tap or hold on that slot.
		return index >= 0 && index < model.magazines.size() ? (MagazineEntity) model.magazines.get(index) : null;
	}

	/**
	 * Toque en una tapa: abre la revista adquirida, retoma una descarga interrumpida, o adquiere
	 * la revista si es gratis o quedan numeros gratis.
	 */
	private void selectMagazine(MagazineEntity _magazine) {
		// Acquired is checked first and downloading second, so resuming an interrupted download
		// does not use another free number.
		if (_magazine.isAcquired()) {
			model.selectedMagazineEntity = _magazine;
			startActivity(new Intent(this, ShowMagazineExActivity.class));
		} else if (_magazine.isDownloading()) {
			new FetchAsychNumber(this, _magazine.getIdKey()).execute();
		} else if (_magazine.isFree() || model.freeMagazineAvailable() > 0) {
			// The downloading state is saved before the task starts, so a failure or restart still
			// finds it downloading and the next tap resumes it.
			_magazine.setStateDownloading();
			_magazine.save();
			if (!_magazine.isFree())
				Helper.displayMessage(this, ResourcesEx.getString(ResourcesEx.msgAvailableFreeNumbers) + model.freeMagazineAvailable());
			Helper.displayMessage(this, ResourcesEx.getString(ResourcesEx.msgDownloadingStarted) + _magazine.getTitle());
			// Refreshes the covers before the task runs so the new state shows at once.
			updateCovers();
			new FetchAsychNumber(this, _magazine.getIdKey()).execute();
		} else {
			// La compra no es parte de esta app: Model.billingSupported es false.
			Helper.displayMessage(this, ResourcesEx.getString(ResourcesEx.msgBillingNotSupported));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menuitem_login:
			new LoginAsynch(this).execute();
			break;
		case R.id.menuitem_get_numbers:
			// The catalogue can be fetched only after LoginAsynch has stored a completed login.
			if (InformationTechnologyApplication.getSessionData().getLogginCompleted())
				new FetchAsychMagazines(this).execute();
			else
				Helper.displayMessage(this, ResourcesEx.getString(ResourcesEx.msgNotLoged));
			break;
		case R.id.menuitem_clearCache:
			model.clearCache();
			updateCovers();
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Gestos sobre una tapa: deslizar cambia de pagina, mantenerla C_LONG_CLICK_DURATION la borra
	 * y un toque la selecciona.
	 */
	public class Swep implements View.OnTouchListener {
		float startX = 0;
		float startY = 0;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// getAction is not masked, so second-finger actions fall to default and are ignored.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startX = event.getX();
				startY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				float dx = event.getX() - startX;
				MagazineEntity magazine = getMagazine(v);
				// A swipe wins over a hold or a tap; example: dx -200 with little vertical travel
				// calls pageChanged(1).
				if (Math.abs(dx) > C_SWIPE_MIN_DISTANCE && Math.abs(dx) > Math.abs(event.getY() - startY)) {
					// Hacia la izquierda la pagina siguiente.
					pageChanged(dx < 0 ? 1 : -1);
				} else if (magazine != null && event.getEventTime() - event.getDownTime() >= ResourcesEx.C_LONG_CLICK_DURATION) {
					model.deleteMagazineFromDisk(magazine.getIdKey());
					updateCovers();
				} else if (magazine != null) {
					selectMagazine(magazine);
				}
				break;
			default:
				break;
			}
			return true;
		}
	}

	/**
	 * Descarga las paginas de una revista; al terminar queda adquirida, o sigue descargando para
	 * retomarla si algo fallo.
	 */
	public class FetchAsychNumber extends AsynchTaskEx {
		String magazineId;

		public FetchAsychNumber(Context _parentContext, String _magazineId) {
			super(_parentContext);
			magazineId = _magazineId;
		}

		@Override
		protected String doInBackground(String... params) {
			// Passes the task itself to the model, and onProgressUpdate forwards its progress
			// values to the cover's progress bar by id.
			return model.fetchMagazinePages(this, magazineId) ? C_ASYNCH_RESULT_OK : C_ASYNCH_RESULT_ERROR;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			imageSlector.updateMagazineProgressbyId(magazineId, values[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Looked up again by id because a long hold may have deleted the magazine during the
			// download.
			MagazineEntity magazine = model.getMagazineById(magazineId);
			if (magazine == null)
				return; // Se borro mientras bajaba.
			if (C_ASYNCH_RESULT_OK.equals(result)) {
				// Only success makes it acquired; after a failure it stays downloading, so the
				// next tap takes the resume branch.
				magazine.setStateAcquired();
				magazine.save();
				Helper.displayMessage(MainActivity.this, magazine.getTitle() + ResourcesEx.getString(ResourcesEx.msgNumberDownloadedComplete));
			} else {
				Helper.displayMessage(MainActivity.this, ErrorEx.getInstance().getFriendlyMessage());
			}
			updateCovers();
		}
	}

	class LoginAsynch extends AsynchTaskEx {
		LoginAsynch(Context _parentContext) {
			super(_parentContext);
			// The progress dialog is created in the constructor, before execute shows it.
			createProgress("", ResourcesEx.getString(ResourcesEx.msgLoging), ProgressDialog.STYLE_SPINNER);
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs off the UI thread; onPostExecute stores the result as the session flag that
			// gates the get-numbers menu item.
			return ((InformationTechnologyApplication) getApplication()).login() ? C_ASYNCH_RESULT_OK : C_ASYNCH_RESULT_FALSE;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			boolean logged = C_ASYNCH_RESULT_OK.equals(result);
			InformationTechnologyApplication.getSessionData().setLogginCompleted(logged);
			Helper.displayMessage(MainActivity.this, ResourcesEx.getString(logged ? ResourcesEx.msgLoginCompleted : ResourcesEx.msgNotLoged));
		}
	}

	class FetchAsychMagazines extends AsynchTaskEx {
		FetchAsychMagazines(Context _parentContext) {
			super(_parentContext);
			// The tests wait for this dialog to close to know the catalogue fetch has ended.
			createProgress("", ResourcesEx.getString(ResourcesEx.msgDownloadingMagazineDataAndCovers), ProgressDialog.STYLE_HORIZONTAL);
		}

		@Override
		protected String doInBackground(String... params) {
			model.fetchMagazinesDataAndCovers(this);
			// Always reports OK, so the covers are refreshed whatever the fetch did.
			return C_ASYNCH_RESULT_OK;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			updateCovers();
		}
	}
}
