package fenrotro.helpers;

/**
 * Un par clave:valor, una linea de los archivos de XMLHelper.
 */
public class KeyValue {
	private String key;
	private String value;

	public KeyValue(String _key, String _value) {
		key = _key;
		value = _value;
	}

	/**
	 * Key, a colon, then the value. The value may itself contain colons, as in "title:IT: 2012".
	 */
	public String toStringFileFormat() {
		return key + ":" + value;
	}
}
