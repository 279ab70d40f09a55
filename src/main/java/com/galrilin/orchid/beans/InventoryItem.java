/*
 * Models an inventory item as a Gson-mapped bean. Scalar fields are stored as strings, pricing
 * arrives as a list of InventoryItemPricingRecord entries, and the vendor and parent arrive as
 * NetsuiteRecordRef references. Derived getters read through these nested objects: the base price
 * comes from the first quantity of the first pricing record, and the distinct currencies and
 * quantity breaks are merged across all records. The parent and child InventoryItem links are
 * transient, so callers build the hierarchy in memory after parsing. Items sort by item id,
 * ignoring case.
 */
package com.galrilin.orchid.beans;

import com.galrilin.orchid.utilities.AppLog;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class InventoryItem extends NetsuiteObject implements Comparable<InventoryItem> {

	private static final long serialVersionUID = 4322842737497001570L;

	private String itemId;
	private boolean isInactive;
	private String UPCCode;
	private String storeDisplayName;
	private String vendorName;
	private String purchaseDescription;
	private String salesDescription;
	private String currency;
	private String shippingCost;
	private String handlingCost;
	private String weight;
	private String weightUnit;
	private String costingMethodDisplay;
	private boolean isDropShipItem;
	private boolean isSpecialOrderItem;
	private String manufacturer;
	/**
	 * Gson fills this from the JSON key "cost", so renaming the field does not change the wire
	 * name.
	 */
	@SerializedName("cost")
	private String purchasePrice;
	private String reorderMultiple;
	private String quantityOnHand;
	private String totalValue;
	private String averageCost;
	private String reorderPoint;
	private String preferredStockLevel;
	private String quantityOnOrder;
	private String quantityCommitted;
	private String quantityAvailable;
	private String quantityBackOrdered;
	/**
	 * Stays null until setInventoryItemPricingList or addInventoryItemPricing is called; several
	 * getters below treat null and empty the same way.
	 */
	private ArrayList<InventoryItemPricingRecord> inventoryItemPricingList;
	private NetsuiteRecordRef vendor;
	/**
	 * Read from the JSON key "parent"; the parent getters and setters below work on this
	 * reference, not on parentInventoryItem.
	 */
	@SerializedName("parent")
	private NetsuiteRecordRef parentRecordRef;
	/**
	 * Transient, so Gson and Java serialization skip it; it must be set again after an item is
	 * parsed or deserialized.
	 */
	private transient InventoryItem parentInventoryItem;
	/**
	 * Created lazily by addChildInventoryItem, and stays null until a first non-null child is
	 * added.
	 */
	private transient ArrayList<InventoryItem> childInventoryItems;


	/**
	 * Gives every string field an empty value, so getters return "" rather than null for values
	 * never set. Gson also runs this no-argument constructor, so keys missing from the JSON keep
	 * these defaults.
	 */
	public InventoryItem() {
		itemId = "";
		isInactive = false;
		UPCCode = "";
		storeDisplayName = "";
		vendorName = "";
		purchaseDescription = "";
		salesDescription = "";
		currency = "";
		shippingCost = "";
		handlingCost = "";
		weight = "";
		weightUnit = "";
		costingMethodDisplay = "";
		isDropShipItem = false;
		isSpecialOrderItem = false;
		manufacturer = "";
		purchasePrice = "";
		reorderMultiple = "";
		quantityOnHand = "";
		totalValue = "";
		averageCost = "";
		reorderPoint = "";
		preferredStockLevel = "";
		quantityOnOrder = "";
		quantityCommitted = "";
		quantityAvailable = "";
		quantityBackOrdered = "";
	}

	/**
	 * Ignores a null child. Nothing links the child back, so callers must set its parent
	 * separately with setParentInventoryItem.
	 */
	public void addChildInventoryItem(InventoryItem childInventoryItem) {
		if (childInventoryItem != null) {
			if (childInventoryItems == null) {
				childInventoryItems = new ArrayList<InventoryItem>();
			}
			childInventoryItems.add(childInventoryItem);
		}
	}

	/**
	 * Unlike addChildInventoryItem, this appends a null record as is.
	 */
	public void addInventoryItemPricing(InventoryItemPricingRecord inventoryItemPricingRecord) {
		if (this.inventoryItemPricingList == null) {
			this.inventoryItemPricingList = new ArrayList<InventoryItemPricingRecord>();
		}
		this.inventoryItemPricingList.add(inventoryItemPricingRecord);
	}

	/**
	 * Compares item ids ignoring case, so "abc-1" and "ABC-1" compare equal; a null item id on
	 * either side throws NullPointerException.
	 */
	@Override
	public int compareTo(InventoryItem itemCompare) {
		/* For Ascending order */
		return this.getItemId().compareToIgnoreCase(itemCompare.getItemId());
	}

	public String getAverageCost() {
		return averageCost;
	}

	/**
	 * Returns "0" when there is no pricing record or the first record has no quantities; otherwise
	 * returns the value of the first quantity in the first record. Example: if the first record's
	 * quantities are (quantity "0", value "12.50") then (quantity "10", value "11.00"), the result
	 * is "12.50". Later records are never read.
	 */
	public String getBasePrice() {
		String basePrice = "0";
		if (inventoryItemPricingList != null && inventoryItemPricingList.size() > 0) {
			InventoryItemPricingRecord inventoryItemPricing = inventoryItemPricingList.get(0);
			ArrayList<InventoryQuantity> inventoryItemQuantities = inventoryItemPricing.getQuantities();
			if (inventoryItemQuantities != null && inventoryItemQuantities.size() > 0) {
				InventoryQuantity inventoryQuantity = inventoryItemQuantities.get(0);
				basePrice = inventoryQuantity.getValue();
			}
		}

		return basePrice;
	}

	public String getCostingMethodDisplay() {
		return costingMethodDisplay;
	}

	public String getCurrency() {
		return currency;
	}

	public String getHandlingCost() {
		return handlingCost;
	}

	/**
	 * Throws NullPointerException if no pricing list was set, and IndexOutOfBoundsException for an
	 * index outside 0 to size minus 1.
	 */
	public InventoryItemPricingRecord getInventoryItemPricing(int index) {
		return inventoryItemPricingList.get(index);
	}

	public ArrayList<InventoryItemPricingRecord> getInventoryItemPricingList() {
		return inventoryItemPricingList;
	}

	public String getItemId() {
		return itemId;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	/**
	 * Returns "" rather than null when there is no parent reference or it has no internal id, so
	 * callers compare the result against "".
	 */
	public String getParentInternalId() {
		String parentInternalId = "";

		if (parentRecordRef != null && parentRecordRef.getInternalId() != null) {
			parentInternalId = parentRecordRef.getInternalId().toString();
		}

		return parentInternalId;
	}

	public InventoryItem getParentInventoryItem() {
		return this.parentInventoryItem;
	}

	/**
	 * Uses the same empty-string fallback as getParentInternalId, applied to the parent
	 * reference's name.
	 */
	public String getParentName() {
		String parentName = "";

		if (parentRecordRef != null && parentRecordRef.getName() != null) {
			parentName = parentRecordRef.getName();
		}

		return parentName;
	}

	public NetsuiteRecordRef getParentRecordRef() {
		return parentRecordRef;
	}

	public String getPreferredStockLevel() {
		return preferredStockLevel;
	}

	/**
	 * Reads the name from the vendor reference, not from the vendorName field; the two are set
	 * independently, through setPreferredVendor and setVendorName.
	 */
	public String getPreferredVendor() {
		String preferredVendor = "";

		if (vendor != null && vendor.getName() != null) {
			preferredVendor = vendor.getName();
		}

		return preferredVendor;
	}

	public String getPurchaseDescription() {
		return purchaseDescription;
	}

	public String getPurchasePrice() {
		return purchasePrice;
	}

	public String getQuantityAvailable() {
		return quantityAvailable;
	}

	public String getQuantityBackOrdered() {
		return quantityBackOrdered;
	}

	public String getQuantityCommitted() {
		return quantityCommitted;
	}

	public String getQuantityOnHand() {
		return quantityOnHand;
	}

	public String getQuantityOnOrder() {
		return quantityOnOrder;
	}

	public String getReorderMultiple() {
		return reorderMultiple;
	}

	public String getReorderPoint() {
		return reorderPoint;
	}

	public String getSalesDescription() {
		return salesDescription;
	}

	public String getShippingCost() {
		return shippingCost;
	}

	public String getStoreDisplayName() {
		return storeDisplayName;
	}

	public String getTotalValue() {
		return totalValue;
	}

	public String getUPCCode() {
		return UPCCode;
	}

	/**
	 * Returns null when the pricing list is null or empty; otherwise returns the distinct non-null
	 * currency names in first-seen order. That list can be empty if no record carries a currency
	 * name. Example: records in USD, EUR, USD give [USD, EUR].
	 */
	public ArrayList<String> getUniqueCurrencies() {
		ArrayList<String> uniqueCurrencyList = null;

		if (inventoryItemPricingList != null && inventoryItemPricingList.size() > 0) {
			uniqueCurrencyList = new ArrayList<String>();
			for (InventoryItemPricingRecord inventoryItemPricing : inventoryItemPricingList) {
				String currency = inventoryItemPricing.getCurrencyName();
				if (currency != null && !uniqueCurrencyList.contains(currency)) {
					uniqueCurrencyList.add(currency);
				}
			}
		}

		return uniqueCurrencyList;
	}

	/**
	 * Merges each record's own unique quantities into one list in first-seen order, skipping
	 * duplicates with a linear contains check. Example: records giving [0, 5, 10] and [0, 10, 20]
	 * produce [0, 5, 10, 20]. Returns null when there are no pricing records; a record whose
	 * quantities are all missing or unparsable adds nothing.
	 */
	public ArrayList<Integer> getUniqueQuantities() {
		ArrayList<Integer> uniqueQtyList = null;

		if (inventoryItemPricingList != null && inventoryItemPricingList.size() > 0) {
			uniqueQtyList = new ArrayList<Integer>();
			for (InventoryItemPricingRecord inventoryItemPricing : inventoryItemPricingList) {
				ArrayList<Integer> unqQtyList = inventoryItemPricing.getUniqueQuantities();
				if (unqQtyList != null && unqQtyList.size() > 0) {
					for (Integer qty : unqQtyList) {
						if (!uniqueQtyList.contains(qty)) {
							uniqueQtyList.add(qty);
						}
					}
				}
			}
			AppLog.debug("InventoryItem", "unique qtys:" + uniqueQtyList.toString());
			AppLog.debug("InventoryItem", "unique qtys:" + uniqueQtyList.size());
		}
		return uniqueQtyList;
	}

	public NetsuiteRecordRef getVendor() {
		return vendor;
	}

	public String getVendorName() {
		return vendorName;
	}

	public String getWeight() {
		return weight;
	}

	public String getWeightUnit() {
		return weightUnit;
	}

	public boolean isDropShipItem() {
		return isDropShipItem;
	}

	public boolean isInactive() {
		return isInactive;
	}

	public boolean isSpecialOrderItem() {
		return isSpecialOrderItem;
	}

	public void setAverageCost(String averageCost) {
		this.averageCost = averageCost;
	};

	public void setCostingMethodDisplay(String costingMethodDisplay) {
		this.costingMethodDisplay = costingMethodDisplay;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setDropShipItem(boolean isDropShipItem) {
		this.isDropShipItem = isDropShipItem;
	};

	public void setHandlingCost(String handlingCost) {
		this.handlingCost = handlingCost;
	}

	public void setInactive(boolean isInactive) {
		this.isInactive = isInactive;
	}

	public void setInventoryItemPricingList(ArrayList<InventoryItemPricingRecord> inventoryItemPricingList) {
		this.inventoryItemPricingList = inventoryItemPricingList;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	};

	/**
	 * Creates the parent reference even when the id is null or empty, so getParentRecordRef is
	 * non-null afterwards. Any other value must be a plain integer string: "42" is stored as 42,
	 * while "4.2" or "42a" makes Integer.parseInt throw NumberFormatException.
	 */
	public void setParentInternalId(String parentInternalId) {
		if (parentRecordRef == null) {
			parentRecordRef = new NetsuiteRecordRef();
		}

		if (parentInternalId != null && !parentInternalId.equals("")) {
			parentRecordRef.setInternalId(Integer.parseInt(parentInternalId));
		}
	}

	public void setParentInventoryItem(InventoryItem parentInventoryItem) {
		this.parentInventoryItem = parentInventoryItem;
	}

	/**
	 * Creates the parent reference if needed and stores the name as given, including null.
	 */
	public void setParentName(String parentName) {
		if (parentRecordRef == null) {
			parentRecordRef = new NetsuiteRecordRef();
		}
		parentRecordRef.setName(parentName);
	}

	public void setParentRecordRef(NetsuiteRecordRef parentRecordRef) {
		this.parentRecordRef = parentRecordRef;
	}

	public void setPreferredStockLevel(String preferredStockLevel) {
		this.preferredStockLevel = preferredStockLevel;
	}

	/**
	 * Writes into the vendor reference that getPreferredVendor reads, creating it if needed;
	 * vendorName is left untouched.
	 */
	public void setPreferredVendor(String preferredVendor) {
		if (vendor == null) {
			vendor = new NetsuiteRecordRef();
		}
		vendor.setName(preferredVendor);
	}

	public void setPurchaseDescription(String purchaseDescription) {
		this.purchaseDescription = purchaseDescription;
	}

	public void setPurchasePrice(String purchasePrice) {
		this.purchasePrice = purchasePrice;
	}

	public void setQuantityAvailable(String quantityAvailable) {
		this.quantityAvailable = quantityAvailable;
	}

	public void setQuantityBackOrdered(String quantityBackOrdered) {
		this.quantityBackOrdered = quantityBackOrdered;
	}

	public void setQuantityCommitted(String quantityCommitted) {
		this.quantityCommitted = quantityCommitted;
	}

	public void setQuantityOnHand(String quantityOnHand) {
		this.quantityOnHand = quantityOnHand;
	}

	public void setQuantityOnOrder(String quantityOnOrder) {
		this.quantityOnOrder = quantityOnOrder;
	}

	public void setReorderMultiple(String reorderMultiple) {
		this.reorderMultiple = reorderMultiple;
	}

	public void setReorderPoint(String reorderPoint) {
		this.reorderPoint = reorderPoint;
	}

	public void setSalesDescription(String salesDescription) {
		this.salesDescription = salesDescription;
	}

	public void setShippingCost(String shippingCost) {
		this.shippingCost = shippingCost;
	}

	public void setSpecialOrderItem(boolean isSpecialOrderItem) {
		this.isSpecialOrderItem = isSpecialOrderItem;
	};

	public void setStoreDisplayName(String storeDisplayName) {
		this.storeDisplayName = storeDisplayName;
	}

	public void setTotalValue(String totalValue) {
		this.totalValue = totalValue;
	}

	public void setUPCCode(String UPCCode) {
		this.UPCCode = UPCCode;
	}

	public void setVendor(NetsuiteRecordRef vendor) {
		this.vendor = vendor;
	}

	public void setVendorName(String vendorName) {
		this.vendorName = vendorName;
	};

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public void setWeightUnit(String weightUnit) {
		this.weightUnit = weightUnit;
	}

}
