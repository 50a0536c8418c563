/*
 * A payment transaction as read back: its id, a payment id, a whole-number amount held as a long,
 * a status string, and the transaction date as text.
 */
package ltd.pte.houdini.driven.models.pojo;

public class Transaction {
    private long id;
    private String paymentId;
    private long amount;
    private String status;
    private String transactionDate;

    public long getId() {
        return id;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public long getAmount() {
        return amount;
    }

    public String getStatus() {
        return status;
    }

    public String getTransactionDate() {
        return transactionDate;
    }
}
