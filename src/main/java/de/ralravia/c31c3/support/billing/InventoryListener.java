/*
 * Callback told when BillingHelper's inventory query has finished, with the items owned.
 */
package de.ralravia.c31c3.support.billing;

public interface InventoryListener
{

   void onQueryInventoryFinished(BillingResult result, Inventory inventory);

}
