/*
 * Keypad calculator that treats each key press as a step in a small state machine. That state is
 * the number being typed (always with "."), a pending left operand and operator, and a flag saying
 * whether the next digit starts a new number. Grid clicks reach PULSAR_TECLA as the KeypadButton
 * in the view tag, and every press ends in MOSTRAR, which redraws both lines with the phone's
 * separator. BigDecimal does the arithmetic and TEXTO caps results at 10 decimals.
 */
package ccp.paquet;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * Calculator opened from the amount fields. "Establecer" finishes the pending operation and puts
 * the result, with the phone's decimal separator, in DATOS_COMPTES CALCULADORA_VALOR, which the
 * calling screen copies into its amount on resume. "Cancelar" just closes.
 */
public class Calculadora extends Activity {

	String TAG = "Calculadora";

	Context contexto_general;
	DatabaseClass bd = null;

	GridView grdButtons;
	TextView txtStack;
	TextView txtInput;
	Button boton_establecer;
	Button boton_cancelar;

	String separador_decimal = ".";

	// Numero que se esta tecleando, siempre con "." como separador
	String entrada = "0";
	// true cuando la siguiente cifra empieza un numero nuevo (tras un operador o un resultado)
	boolean nueva_entrada = true;
	// Operando izquierdo y operacion pendiente
	BigDecimal acumulado = null;
	KeypadButton operador = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			bd = new DatabaseClass(this);
			// The theme is set before super.onCreate and setContentView so the layout inflates
			// with it.
			Mis_funciones.APLICAR_TEMA_ANDROID(bd, this);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.calculadora);

			contexto_general = getApplicationContext();
			// The separator is only used for display through VISUAL; entrada keeps "." internally.
			separador_decimal = Mis_funciones.OBTENER_separador_decimal();

			grdButtons = (GridView) findViewById(R.id.grdButtons);
			txtStack = (TextView) findViewById(R.id.txtStack);
			txtInput = (TextView) findViewById(R.id.txtInput);
			boton_establecer = (Button) findViewById(R.id.calculadora_button_establecer);
			boton_cancelar = (Button) findViewById(R.id.calculadora_button_cancelar);

			// El listener se pone antes de que el adapter cree los botones
			KeypadAdapter adapter = new KeypadAdapter(this);
			adapter.setOnButtonClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PULSAR_TECLA((KeypadButton) v.getTag());
				}
			});
			grdButtons.setAdapter(adapter);

			boton_establecer.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						// The pending operation is resolved first, so "12 + 3" then Establecer
						// stores 15, not 3; a division by zero here resets entrada and stores "0".
						if (operador != null) PULSAR_TECLA(KeypadButton.CALCULATE);
						SharedPreferences settings = getSharedPreferences("DATOS_COMPTES", 0);
						SharedPreferences.Editor editor = settings.edit();
						// The VALOR/TEXTO round trip normalises the text: entrada "2.50" is saved
						// as "2.5", or "2,5" with a comma separator.
						editor.putString("CALCULADORA_VALOR", VISUAL(TEXTO(VALOR(entrada))));
						editor.commit();
						finish();
					} catch (Exception e) {Mis_funciones.Registrar_error(TAG, e, "Boton establecer", contexto_general);}
				}
			});

			boton_cancelar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});

			MOSTRAR();
		} catch (Exception e) {
			Mis_funciones.Registrar_error(TAG, e, "OnCreate", contexto_general);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bd != null) bd.close();
	}

	/**
	 * Applies one key. A division by zero shows a message and clears everything.
	 */
	void PULSAR_TECLA(KeypadButton tecla) {
		try {
			switch (tecla) {
				case ZERO: case ONE: case TWO: case THREE: case FOUR:
				case FIVE: case SIX: case SEVEN: case EIGHT: case NINE:
					String cifra = tecla.getText().toString();
					// Replacing a lone "0" avoids leading zeros, and "-0" keeps its sign: "-0"
					// then 7 gives "-7".
					if (nueva_entrada || entrada.equals("0")) entrada = cifra;
					else if (entrada.equals("-0")) entrada = "-" + cifra;
					else entrada = entrada + cifra;
					nueva_entrada = false;
					break;
				case DECIMAL_SEP:
					// After an operator or result, "." starts "0."; a second "." in the same
					// number is ignored.
					if (nueva_entrada) entrada = "0.";
					else if (!entrada.contains(".")) entrada = entrada + ".";
					nueva_entrada = false;
					break;
				case PLUS: case MINUS: case MULTIPLY: case DIV:
					// Chained operators evaluate left to right: "2 + 3 ×" computes 5, shows it and
					// leaves × pending. Pressing an operator with no new digits only swaps it: "2
					// + ×" becomes "2 ×".
					if (operador == null) acumulado = VALOR(entrada);
					else if (!nueva_entrada) {
						acumulado = CALCULAR(acumulado, operador, VALOR(entrada));
						entrada = TEXTO(acumulado);
					}
					operador = tecla;
					nueva_entrada = true;
					break;
				case CALCULATE:
					if (operador != null) {
						// Without a pending operation, "=" only ends the entry, so repeating "="
						// changes nothing.
						entrada = TEXTO(CALCULAR(acumulado, operador, VALOR(entrada)));
						operador = null;
						acumulado = null;
					}
					nueva_entrada = true;
					break;
				case SIGN:
					// Only nonzero values get a minus sign, so "0" never turns into "-0".
					if (entrada.startsWith("-")) entrada = entrada.substring(1);
					else if (VALOR(entrada).signum() != 0) entrada = "-" + entrada;
					break;
				case BACKSPACE:
					// Backspace is ignored after an operator or result; trimming "-5" leaves "-",
					// which becomes "0".
					if (!nueva_entrada) {
						entrada = entrada.substring(0, entrada.length() - 1);
						if (entrada.equals("") || entrada.equals("-")) entrada = "0";
					}
					break;
				case CE:
					// CE keeps the pending operation and clears nueva_entrada, so "8 + CE +" uses
					// 0 as the right operand.
					entrada = "0";
					nueva_entrada = false;
					break;
				case C:
					entrada = "0";
					nueva_entrada = true;
					acumulado = null;
					operador = null;
					break;
				default:
					break;
			}
		} catch (ArithmeticException e) {
			Toast.makeText(contexto_general, R.string.Calculadora_division_por_cero, Toast.LENGTH_SHORT).show();
			entrada = "0";
			nueva_entrada = true;
			acumulado = null;
			operador = null;
		}
		// The display is redrawn after the catch as well, so the reset shows.
		MOSTRAR();
	}

	private BigDecimal CALCULAR(BigDecimal a, KeypadButton op, BigDecimal b) {
		switch (op) {
			case PLUS: return a.add(b);
			case MINUS: return a.subtract(b);
			case MULTIPLY: return a.multiply(b);
			// DECIMAL64 gives 16 significant digits so non-terminating quotients such as 1÷3 do
			// not throw; TEXTO then trims the result to 0.3333333333.
			default: return a.divide(b, MathContext.DECIMAL64); // ArithmeticException si b es 0
		}
	}

	// Acepta "," y "." como separador decimal
	private BigDecimal VALOR(String texto) {
		return new BigDecimal(texto.replace(",", "."));
	}

	// Como mucho 10 decimales y sin ceros al final
	private String TEXTO(BigDecimal valor) {
		// Rounds to 10 decimals first, so 2÷3 becomes 0.6666666667. Zero is special-cased so a
		// value like 0.0 prints "0". toPlainString keeps 100 from showing as 1E+2.
		if (valor.scale() > 10) valor = valor.setScale(10, RoundingMode.HALF_UP);
		if (valor.signum() == 0) return "0";
		return valor.stripTrailingZeros().toPlainString();
	}

	private String VISUAL(String texto) {
		return texto.replace(".", separador_decimal);
	}

	private void MOSTRAR() {
		txtInput.setText(VISUAL(entrada));
		if (operador != null) txtStack.setText(VISUAL(TEXTO(acumulado)) + " " + operador.getText());
		else txtStack.setText("");
	}
}
