/*
 * Stand-in for the SMS billing service the game used to sell unlocks by text message. There is no
 * such service here, so every purchase answers unpaid.
 */
package sms;

public class SmsBilling {
    /** The service's answer. Only test code (package sms) sets it; nothing in the game does. */
    static boolean paid;

    /** Asks the billing service to charge for the item label under the offer title; true if paid. */
    public static boolean purchase(String title, String label) {
        return paid;
    }
}
