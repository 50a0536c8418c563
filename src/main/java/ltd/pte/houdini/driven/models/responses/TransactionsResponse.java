/*
 * Server reply that adds an array of transactions to the base status and message fields.
 */
package ltd.pte.houdini.driven.models.responses;

import ltd.pte.houdini.driven.models.pojo.Transaction;

public class TransactionsResponse extends BaseResponse {
    private Transaction[] transactions;

    public Transaction[] getTransactions() {
        return transactions;
    }
}
