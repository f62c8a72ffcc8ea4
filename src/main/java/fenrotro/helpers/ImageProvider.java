package fenrotro.helpers;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import fenrotro.informationTechnology.InformationTechnologyApplication;
import fenrotro.model.MagazineEntity;
import fenrotro.model.MagazinePageEntity;
import fenrotro.model.ResourcesEx;

/**
 * Entrega las paginas de la revista que se esta leyendo (Model.selectedMagazineEntity): cuantas
 * son, cual es la actual y su bitmap.
 */
public class ImageProvider {
	private Resources parentResource = null;
	private MagazineEntity currentMagazine = null;
	private int currentPageNumber = 0;

	public void setParentResource(Resources _resources) {
		parentResource = _resources;
	}

	/**
	 * Every public method goes through here first. A change of Model.selectedMagazineEntity
	 * therefore resets the page before that page is read or set.
	 */
	private MagazineEntity getMagazine() {
		MagazineEntity selected = InformationTechnologyApplication.getModel().selectedMagazineEntity;
		// Otra revista abierta empieza en su primera pagina.
		if (selected != currentMagazine) {
			currentMagazine = selected;
			currentPageNumber = 0;
		}
		return currentMagazine;
	}

	public int getPagesCount() {
		MagazineEntity magazine = getMagazine();
		return magazine == null ? 0 : magazine.getMagazinePages().size();
	}

	public int getCurrentPageNumber() {
		getMagazine();
		return currentPageNumber;
	}

	public void setCurrentPageNumber(int _pageNumber) {
		// The magazine is resolved first. Otherwise a pending magazine switch would reset the page
		// number this call just set.
		getMagazine();
		// There is no range check here. A number at or past the end makes getCurrentPageBitmap
		// return null.
		currentPageNumber = _pageNumber;
	}

	/**
	 * El bitmap de la pagina actual, del archivo descargado o del recurso de la pagina segun
	 * ResourcesEx.C_BITMAPS_SOURCE; null si no hay pagina.
	 */
	public Bitmap getCurrentPageBitmap() {
		MagazineEntity magazine = getMagazine();
		if (magazine == null || currentPageNumber >= magazine.getMagazinePages().size())
			return null;

		if (ResourcesEx.C_BITMAPS_SOURCE == ResourcesEx.C_BITMAPS_FROM_RESOURCE) {
			MagazinePageEntity page = (MagazinePageEntity) magazine.getMagazinePages().get(currentPageNumber);
			return BitmapFactory.decodeResource(parentResource, page.getIdResource());
		}
		// The downloaded file is named by the zero-based page index of the current magazine.
		return BitmapFactory.decodeFile(Helper.composeMagazineFile(magazine.getIdKey(), MagazinePageEntity.makePageNumber(currentPageNumber)));
	}
}
