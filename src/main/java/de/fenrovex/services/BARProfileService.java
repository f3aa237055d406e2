package de.fenrovex.services;

/**
 * Service for user profile management.
 */
public class BARProfileService
{
    /**
     * Check if premium refund is allowed for this user.
     * @return true if allowed, else false
     */
    public static native boolean isPremiumRefundAllowed();

    /**
     * Get the premium refund term information for this user.
     *
     * @return Returns the premium refund term information
     */
    public static native String getPremiumRefundOrderTerm();

}
