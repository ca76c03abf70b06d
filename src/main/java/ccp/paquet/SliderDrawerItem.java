package ccp.paquet;

/**
 * One row of the side menu (slider). tipo "SEPARADOR" is a header, "INFO_VENTANA" the info row of
 * the screen, and any other value the action key of the row. The counter is shown only when
 * counterVisible is true.
 */
public class SliderDrawerItem {

	private String tipo;
	private String title;
	private int icon;
	private boolean counterVisible = false;
	private String count = "0";

	public SliderDrawerItem(String tipo, String title, int icon) {
		this.tipo = tipo;
		this.title = title;
		this.icon = icon;
	}

	public SliderDrawerItem(String tipo, String title, int icon, boolean counterVisible, String count) {
		this.tipo = tipo;
		this.title = title;
		this.icon = icon;
		this.counterVisible = counterVisible;
		this.count = count;
	}

	public String getTipo() {
		return tipo;
	}

	public String getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}

	public boolean getCounterVisibility() {
		return counterVisible;
	}

	public String getCount() {
		return count;
	}
}
