/*
 * Stores one price for a product as an integer amount in hundredths plus a currency code, with an
 * optional last-updated time and validity window kept as epoch milliseconds. fromString builds a
 * USD price from US-formatted text, and getFormattedPrice turns the amount back into a string for
 * a given locale. A price links to either a user-owned or an affiliate-owned product through two
 * foreign-key columns. The setProduct overloads keep at most one of those links set, and
 * getProduct reads them back for getAncestor.
 */
package com.torletor.sentientproducts.android.shared.data;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Column.ForeignKeyAction;
import com.activeandroid.annotation.Table;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

@Table(id = "_id", name = "prices")
public class Price extends GaeIdedModel {

	/**
	 * Epoch milliseconds; stays null when the constructor is given a null date.
	 */
	@Column(name = "last_updated")
	protected Long lastUpdated = null;

	/**
	 * Validity window in epoch milliseconds. Product.getLowestValidPrice treats a price as current
	 * when both bounds are null, or when begin <= now < end.
	 */
	@Column(name = "valid_begin_date")
	protected Long validBegin = null;

	@Column(name = "valid_end_date")
	protected Long validEnd = null;

	@Column(name = "affiliate_owned_product", onDelete = ForeignKeyAction.CASCADE, onUpdate = ForeignKeyAction.CASCADE)
	protected AffiliateOwnedProduct affiliateOwnedProduct = null;

	@Column(name = "user_owned_product", onDelete = ForeignKeyAction.CASCADE, onUpdate = ForeignKeyAction.CASCADE)
	protected UserOwnedProduct userOwnedProduct = null;

	@Column(name = "currency")
	protected String currency;

	/**
	 * Amount in hundredths of the currency unit, e.g. 333 for $3.33.
	 */
	@Column(name = "amount")
	protected long amount;
	
	public Price() {}
	
	public Price(String currency, long amount, Date lastUpdated) {
		this.currency = currency;
		this.amount = amount;
		if (lastUpdated != null) this.lastUpdated = lastUpdated.getTime();
	}

	/**
	 * Returns null when the text doesn't parse as a US currency string. Otherwise "$3.33" becomes
	 * 3.33 * 100 = 333, and Math.round absorbs the binary floating-point error of that
	 * multiplication.
	 */
	public static Price fromString(String priceString) {
		Price price = null;

		// create formatter for strings like "$3.33"
		NumberFormat moneyFormat = NumberFormat.getCurrencyInstance(Locale.US);

		// first we try to parse the string
		// problems parsing? get out of here!
		Number money;
		try {
			money = moneyFormat.parse(priceString);
		} catch (ParseException e) {
			return price;
		}

		// The currency is fixed to USD because the parser is fixed to Locale.US.
		String curr = "USD";

		// amount is stored in cents
		long amount = Math.round(money.doubleValue() * 100);

		price = new Price(curr, amount, new Date());
		return price;
	}

	/**
	 * Returns "n/a" for a zero amount or a missing currency. Otherwise it divides by 100.0, so 333
	 * with "USD" under Locale.US gives "$3.33". Currency.getInstance throws
	 * IllegalArgumentException for an unknown code.
	 */
	public String getFormattedPrice(Locale locale) {
		if (getAmount() == 0 || currency == null) {
			return "n/a";
		}
		Currency curr = Currency.getInstance(currency);
		NumberFormat format = NumberFormat.getCurrencyInstance(locale);
		format.setCurrency(curr);
		return format.format(getAmount()/100.0);
	}

	public String getCurrency() {
		return currency;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public long getAmount() {
		return amount;
	}
	public void setAmount(long amount) {
		this.amount = amount;
	}

	public Long getLastUpdated() {
		return lastUpdated;
	}

	public Date getValidBeginDate() {
		return validBegin == null ? null : new Date(validBegin);
	}

	public Date getValidEndDate() {
		return validEnd == null ? null : new Date(validEnd);
	}

	public void setLastUpdated(Long lastUpdated) {
		this.lastUpdated = lastUpdated;
		
	}
	
	public void setValidBegin(Long validBegin) {
		this.validBegin = validBegin;
	}
	
	public void setValidEnd(Long validEnd) {
		this.validEnd = validEnd;
		
	}

	/**
	 * @return the product
	 */
	public Product getProduct() {
		// A user-owned link wins over an affiliate-owned one; with both null the result is null.
		return userOwnedProduct == null ? affiliateOwnedProduct : userOwnedProduct;
	}

	/**
	 * Dispatches on the runtime type. A null or any other Product subclass leaves both links
	 * unchanged.
	 */
	public void setProduct(Product product) {
		if (product != null && product instanceof UserOwnedProduct) {
			setProduct((UserOwnedProduct) product);
		}
		if (product != null && product instanceof AffiliateOwnedProduct) {
			setProduct((AffiliateOwnedProduct) product);
		}
	}
	
	/**
	 * Clearing the other link keeps the price attached to only one kind of product; the affiliate
	 * overload below mirrors this.
	 */
	public void setProduct(UserOwnedProduct product) {
		userOwnedProduct = product;
		affiliateOwnedProduct = null;
	}
	
	public void setProduct(AffiliateOwnedProduct product) {
		userOwnedProduct = null;
		affiliateOwnedProduct = product;
	}
	
	@Override
	public GaeModel getAncestor() {
		return getProduct();
	}

	@Override
	public String getGaeKind() {
		return "prices";
	}


}
