/*
 * A mutable holder pairing a label with a price and an asGroup flag. Defaults are an empty label,
 * zero price and false, and the two-argument constructor leaves the flag false.
 */
package id.co.ai.awo.dev1.creditsim;

public class ItemPrice
{
	private String item = "";
	private double price = 0;
	private boolean asGroup = false;
	
	public ItemPrice(String item, double price){
		this.item = item;
		this.price = price ;
	}
	
	public ItemPrice(String item, double price, boolean asGroup){
		this.item = item;
		this.price = price ;
		this.asGroup = asGroup;
	}
	
	public boolean isAsGroup() {
		return asGroup;
	}
	public void setAsGroup(boolean asGroup) {
		this.asGroup = asGroup;
	}
	
	public String getItem() {
		return item;
	}
	public void setItem(String item) {
		this.item = item;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
}
