/*
 * Callback told when BillingHelper's in-app billing setup has finished.
 */
package de.ralravia.c31c3.support.billing;

public interface SetupListener
{

   void onSetupFinished(BillingResult result);

}
