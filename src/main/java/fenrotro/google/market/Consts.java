package fenrotro.google.market;

/**
 * Constantes compartidas: la etiqueta y los niveles del log, y los estados de una compra.
 */
public class Consts {
	public static final String TAG = "InformationTechnology";

	// Niveles de log que Helper.displayMessage escribe cuando no hay contexto.
	public static final boolean LL_ERROR = true;
	public static final boolean LL_WARN = true;
	public static final boolean LL_INFO = true;
	public static final boolean LL_DEBUG = false;
	public static final boolean LL_VERBOSE = false;

	/**
	 * Estado de una orden; PurchaseDatabase guarda su ordinal, asi que el orden no cambia.
	 */
	public enum PurchaseState {
		PURCHASED,
		CANCELED,
		REFUNDED;

		/**
		 * Only 0..2 are valid. Any other index throws ArrayIndexOutOfBoundsException, because
		 * values() has three entries.
		 */
		public static PurchaseState valueOf(int _index) {
			return values()[_index];
		}
	}
}
