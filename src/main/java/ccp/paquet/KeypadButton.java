package ccp.paquet;

/**
 * Keys of the calculator keypad (KeypadAdapter builds one Button per key). mCategory picks the
 * key's colours; getText is the label shown on it.
 */
public enum KeypadButton {
	BACKSPACE("\u2190", KeypadButtonCategory.CLEAR),
	CE("CE", KeypadButtonCategory.CLEAR),
	C("C", KeypadButtonCategory.CLEAR),
	DUMMY("", KeypadButtonCategory.DUMMY),
	SEVEN("7", KeypadButtonCategory.NUMBER),
	EIGHT("8", KeypadButtonCategory.NUMBER),
	NINE("9", KeypadButtonCategory.NUMBER),
	DIV("\u00F7", KeypadButtonCategory.OPERATOR),
	MULTIPLY("\u00D7", KeypadButtonCategory.OPERATOR),
	FOUR("4", KeypadButtonCategory.NUMBER),
	FIVE("5", KeypadButtonCategory.NUMBER),
	SIX("6", KeypadButtonCategory.NUMBER),
	MINUS("-", KeypadButtonCategory.OPERATOR),
	PLUS("+", KeypadButtonCategory.OPERATOR),
	ONE("1", KeypadButtonCategory.NUMBER),
	TWO("2", KeypadButtonCategory.NUMBER),
	THREE("3", KeypadButtonCategory.NUMBER),
	// El separador decimal del idioma del telefono (, o .)
	DECIMAL_SEP(Mis_funciones.OBTENER_separador_decimal(), KeypadButtonCategory.NUMBER),
	SIGN("\u00B1", KeypadButtonCategory.OTHER),
	ZERO("0", KeypadButtonCategory.NUMBER),
	CALCULATE("=", KeypadButtonCategory.RESULT);

	CharSequence mText;
	KeypadButtonCategory mCategory;

	KeypadButton(CharSequence text, KeypadButtonCategory category) {
		mText = text;
		mCategory = category;
	}

	public CharSequence getText() {
		return mText;
	}
}
