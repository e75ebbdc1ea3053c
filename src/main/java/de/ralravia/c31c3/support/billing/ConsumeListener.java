/*
 * Callback told when BillingHelper has finished consuming a purchase.
 */
package de.ralravia.c31c3.support.billing;

public interface ConsumeListener
{

   void onConsumeFinished(BillingResult result);

}
