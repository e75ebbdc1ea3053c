/*
 * Callback told when a purchase flow started by BillingHelper has finished; the purchase is null
 * unless the result is a success.
 */
package de.ralravia.c31c3.support.billing;

public interface PurchaseListener
{

   void onPurchaseFinished(BillingResult result, Purchase purchase);

}
