package id.co.ai.awo.dev1.service.bean;

/**
 * Item name with a price. asGroup stays false unless the three-argument constructor or setAsGroup
 * sets it.
 */
public class ItemPrice {
	private String item = "";
	private double price = 0;
	private boolean asGroup = false;
	
	/**
	 * Leaves asGroup at its false default.
	 */
	public ItemPrice(String item, double price)
	{
		super();
		this.item = item;
		this.price = price;
	}

	public ItemPrice(String item, double price, boolean asGroup) {
		super();
		this.item = item;
		this.price = price;
		this.asGroup = asGroup;
	}
	/**
	 * @return the asGroup
	 */
	public boolean isAsGroup() {
		return asGroup;
	}
	/**
	 * @param asGroup the asGroup to set
	 */
	public void setAsGroup(boolean asGroup) {
		this.asGroup = asGroup;
	}
	/**
	 * @return the item
	 */
	public String getItem() {
		return item;
	}
	/**
	 * @param item the item to set
	 */
	public void setItem(String item) {
		this.item = item;
	}
	/**
	 * @return the price
	 */
	public double getPrice() {
		return price;
	}
	/**
	 * @param price the price to set
	 */
	public void setPrice(double price) {
		this.price = price;
	}
	
}
