/*
 * Holds one purchase as plain mutable fields that the order, WeChat pay and statistics code read.
 * Nothing is validated, and unset strings stay null.
 */
package cc.sylerel.framework.bean;

/** What the game pays for. */
public class AkPayParam {

	private String productId;
	private String productName;
	private String productDesc;
	/**
	 * Callers format this float with String.valueOf or + "", so 6 becomes "6.0".
	 */
	private float price;
	/**
	 * WXManager.pay sends this value as both the prepay id and the transaction of the WeChat
	 * request.
	 */
	private String orderID;
	private String extension;

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	@Override
	public String toString() {
		// Unset fields print as "null" rather than throwing.
		return "AkPayParam{productId=" + productId + ", productName=" + productName
				+ ", productDesc=" + productDesc + ", price=" + price + ", orderID=" + orderID
				+ ", extension=" + extension + "}";
	}
}
