/*
 * The items a user owns, each as its Purchase keyed by SKU.
 */
package de.ralravia.c31c3.support.billing;

import java.util.Map;

/**
 * Represents the owned in-app items
 *
 */
public final class Inventory
{

   private final Map<String, Purchase> purchases;

   Inventory(Map<String, Purchase> purchases)
   {
      this.purchases = purchases;
   }

   /**
    * @param sku
    * @return the purchase of the item, or null when it is not owned
    */
   public final Purchase getPurchase(String sku)
   {
      return purchases.get(sku);
   }

}
