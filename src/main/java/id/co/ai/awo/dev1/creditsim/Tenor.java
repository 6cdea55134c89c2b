package id.co.ai.awo.dev1.creditsim;

/**
 * A tenor choice: its number and the label shown in the tenor lists.
 */
public class Tenor {

	private int value;
	private String label;

	public Tenor(int value, String label) {
		this.value = value;
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
