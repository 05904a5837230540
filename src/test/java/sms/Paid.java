package sms;

/** Test code only: makes the SMS billing stand-in answer as if the message had been paid. */
public class Paid {
    public static void set(boolean paid) {
        SmsBilling.paid = paid;
    }
}
