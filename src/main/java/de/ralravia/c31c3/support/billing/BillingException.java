/*
 * Checked exception for in-app billing errors, with or without a message.
 */
package de.ralravia.c31c3.support.billing;

/**
 * Represents an in-app billing exception
 *
 */
public final class BillingException extends Exception
{

   public BillingException()
   {
      super();
   }

   /**
    * @param message
    */
   public BillingException(String message)
   {
      super(message);
   }

}
