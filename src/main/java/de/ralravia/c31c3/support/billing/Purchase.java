/*
 * One in-app purchase of an item, named by its SKU.
 */
package de.ralravia.c31c3.support.billing;

/**
 * Represents an in-app purchase
 *
 */
public final class Purchase
{

   private final String sku;

   Purchase(String sku)
   {
      this.sku = sku;
   }

   public final String getSku()
   {
      return sku;
   }

}
